/*
 * Stand-in for play-services-cast's (R8-renamed) GmsClient of the Cast client: getService() gives
 * its device controller.
 */
package com.google.android.gms.cast;

public class CastGmsClient {
    private final CastDeviceController service = new CastDeviceController();

    public CastDeviceController getService() {
        return service;
    }
}
