/*
 * Seek command: it holds a target position, a resume state and custom data. On execute it copies
 * them into a MediaSeekOptions and sends that with this request's callback on the controller's
 * current channel.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class SeekRequest extends MediaRequest {
    final long position;
    final int resumeState;
    final JSONObject customData;
    final MediaPlayerController controller;

    /**
     * No range check is made here on position or resumeState; both reach the builder as given.
     */
    SeekRequest(MediaPlayerController controller, GoogleApiClient apiClient, long position, int resumeState, JSONObject customData) {
        super(controller, apiClient);
        this.controller = controller;
        this.position = position;
        this.resumeState = resumeState;
        this.customData = customData;
    }

    @Override
    protected final void execute(CastClientImpl connection) {
        MediaControlChannel channel = controller.getChannel();
        RequestCallback callback = getCallback();
        // A new builder on every execute, so no options are shared between requests.
        MediaSeekOptions.Builder builder = new MediaSeekOptions.Builder();
        builder.setPosition(position);
        builder.setResumeState(resumeState);
        builder.setCustomData(customData);
        // Sent without taking the controller lock.
        channel.seek(callback, builder.build());
    }
}
