/*
 * A queued media command. When execute runs on a connected client, it builds a
 * MediaLoadRequestData from the stored media, autoplay flag, start position, active tracks and
 * custom data. It then sends that on the controller's media channel with this request's callback.
 * The controller is kept here as well as given to MediaRequest, because execute needs its lock and
 * its channel.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class LoadRequest extends MediaRequest {
    final boolean autoplay;
    final MediaInfo mediaInfo;
    final long playPosition;
    final long[] activeTrackIds;
    final JSONObject customData;
    final MediaPlayerController controller;

    /**
     * Stores the track id array and JSON references as given, so changes made to them before execute
     * runs reach the sent request.
     */
    LoadRequest(MediaPlayerController controller, GoogleApiClient apiClient, MediaInfo mediaInfo, boolean autoplay, long playPosition, long[] activeTrackIds, JSONObject customData) {
        super(controller, apiClient);
        this.controller = controller;
        this.mediaInfo = mediaInfo;
        this.autoplay = autoplay;
        this.playPosition = playPosition;
        this.activeTrackIds = activeTrackIds;
        this.customData = customData;
    }

    @Override
    protected final void execute(CastClientImpl connection) {
        // The load request is built and sent while holding the controller's lock
        synchronized(this.controller.getLock()) {
            // Read inside the lock, so it is the channel the controller holds at send time, not at
            // construction.
            MediaControlChannel channel = this.controller.getChannel();
            RequestCallback callback = getCallback();
            MediaLoadRequestData.Builder builder = new MediaLoadRequestData.Builder();
            builder.setMediaInfo(this.mediaInfo);
            builder.setAutoplay(this.autoplay);
            // The stored play position becomes the request's current time, the point where
            // playback starts.
            builder.setCurrentTime(this.playPosition);
            builder.setActiveTrackIds(this.activeTrackIds);
            builder.setCustomData(this.customData);
            // Sent while still holding the lock, after all five fields are set on the builder.
            channel.load(callback, builder.build());
        }
    }
}
