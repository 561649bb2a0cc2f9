/*
 * Volume command: it stores a level and custom data. On execute it passes both, with this
 * request's callback, straight to the channel's setStreamVolume, with no builder and no controller
 * lock.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

final class VolumeRequest extends MediaRequest {
    final double volume;
    final JSONObject customData;
    final MediaPlayerController controller;

    /**
     * Volume is passed through unchecked; no clamping happens here, so out-of-range or NaN values
     * reach the channel.
     */
    VolumeRequest(MediaPlayerController controller, GoogleApiClient apiClient, double volume, JSONObject customData) {
        super(controller, apiClient);
        this.controller = controller;
        this.volume = volume;
        this.customData = customData;
    }

    @Override
    protected final void execute(CastClientImpl connection) {
        // The channel is looked up at execute time, not at construction.
        MediaControlChannel channel = controller.getChannel();
        RequestCallback callback = getCallback();
        channel.setStreamVolume(callback, volume, customData);
    }
}
