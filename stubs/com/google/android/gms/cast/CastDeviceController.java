/*
 * Stand-in for play-services-cast's (R8-renamed) ICastDeviceController proxy: registers the
 * listener (code 18) and asks for the status (code 17).
 */
package com.google.android.gms.cast;

public class CastDeviceController {
    Object listener;
    boolean statusRequested;

    /**
     * Only records; the library's proxy sends a binder transaction.
     */
    public void registerListener(Object listener) { this.listener = listener; }
    public void requestStatus() { statusRequested = true; }
}
