/*
 * Stand-in for play-services-cast's (R8-renamed) ICastDeviceController proxy: registers the
 * listener (code 18) and asks for the status (code 17).
 */
package a6;

public class g_2 {
    Object listener;
    boolean statusRequested;

    public void K2(Object listener) { this.listener = listener; }
    public void H2() { statusRequested = true; }
}
