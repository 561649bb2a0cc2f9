/*
 * Stand-in for play-services-cast's (R8-renamed) RemoteMediaPlayer internals: its media channel
 * and its lock.
 */
package com.google.android.gms.cast;

final class MediaPlayerController {
    private final MediaControlChannel channel = new MediaControlChannel();
    private final Object lock = new Object();

    MediaControlChannel getChannel() {
        return channel;
    }

    Object getLock() {
        return lock;
    }
}
