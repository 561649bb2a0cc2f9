/*
 * Stand-in for play-services-cast's (R8-renamed) media control channel; each request is handed to
 * its callback, as no receiver is connected here.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaControlChannel {
    /**
     * Records the name only; the library sends each request to the receiver.
     */
    public void load(RequestCallback callback, MediaLoadRequestData loadRequest) { callback.sent = "load"; }
    public void pause(RequestCallback callback, JSONObject customData) { callback.sent = "pause"; }
    public void play(RequestCallback callback, JSONObject customData) { callback.sent = "play"; }
    public void seek(RequestCallback callback, MediaSeekOptions seekOptions) { callback.sent = "seek"; }
    public void setStreamVolume(RequestCallback callback, double volume, JSONObject customData) { callback.sent = "volume"; }
}
