/*
 * Play command: execute reads the controller's current media channel and passes this request's
 * callback and the stored payload to its play call. The payload is sent as given.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class PlayRequest extends MediaRequest {
    final JSONObject payload;
    final MediaPlayerController controller;

    PlayRequest(MediaPlayerController controller, GoogleApiClient apiClient, JSONObject payload) {
        super(controller, apiClient);
        this.controller = controller;
        this.payload = payload;
    }

    @Override
    protected final void execute(CastClientImpl connection) {
        // The channel is looked up at execute time, not at construction.
        MediaControlChannel channel = controller.getChannel();
        RequestCallback callback = getCallback();
        // Same as PauseRequest except the payload goes to the channel's play instead of pause.
        channel.play(callback, payload);
    }
}
