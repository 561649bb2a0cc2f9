/*
 * Pause command: execute reads the controller's current media channel and passes this request's
 * callback and the stored JSON payload to its pause call. No null check is made on the payload
 * here.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class PauseRequest extends MediaRequest {
    final JSONObject payload;
    final MediaPlayerController controller;

    PauseRequest(MediaPlayerController controller, GoogleApiClient apiClient, JSONObject payload) {
        super(controller, apiClient);
        this.controller = controller;
        this.payload = payload;
    }

    @Override
    final void execute(CastClientImpl connection) {
        // The channel is looked up when execute runs, not when the request is built.
        MediaControlChannel channel = controller.getChannel();
        RequestCallback callback = getCallback();
        // Sends the stored payload unchanged; unlike the load request, no controller lock is
        // taken.
        channel.pause(callback, payload);
    }
}
