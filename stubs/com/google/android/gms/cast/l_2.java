/*
 * Stand-in for play-services-cast's (R8-renamed) RemoteMediaPlayer internals: its media channel
 * and its lock.
 */
package com.google.android.gms.cast;

final class l_2 {
    private final a6.r_2 channel = new a6.r_2();
    private final Object lock = new Object();

    static a6.r_2 r(l_2 player) {
        return player.channel;
    }

    static Object s(l_2 player) {
        return player.lock;
    }
}
