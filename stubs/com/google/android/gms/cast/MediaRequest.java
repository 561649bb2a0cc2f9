/*
 * Stand-in for play-services-cast's (R8-renamed) abstract RemoteMediaPlayer operation: runs execute
 * on the Cast client with the request callback getCallback().
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;

abstract class MediaRequest {
    private final RequestCallback callback = new RequestCallback();

    MediaRequest(MediaPlayerController controller, GoogleApiClient apiClient) {
    }

    final RequestCallback getCallback() {
        return callback;
    }

    abstract void execute(CastClientImpl connection);
}
