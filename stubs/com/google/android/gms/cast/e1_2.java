/*
 * Stand-in for play-services-cast's (R8-renamed) abstract RemoteMediaPlayer operation: runs z on
 * the Cast client with the request callback A().
 */
package com.google.android.gms.cast;

abstract class e1_2 {
    private final a6.t_2 callback = new a6.t_2();

    e1_2(l_2 controller, e6.f_2 apiClient) {
    }

    final a6.t_2 A() {
        return callback;
    }

    abstract void z(a6.p0_2 connection);
}
