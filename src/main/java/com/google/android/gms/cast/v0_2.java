package com.google.android.gms.cast;

import a6.t_2;

import org.json.JSONObject;

final class v0_2 extends e1_2 {
    final boolean v;
    final MediaInfo u;
    final long w;
    final long[] x;
    final JSONObject y;
    final l_2 z;

    /**
     * Stores the track id array and JSON references as given, so changes made to them before z
     * runs reach the sent request.
     */
    v0_2(l_2 controller, e6.f_2 apiClient, MediaInfo mediaInfo, boolean autoplay, long playPosition, long[] activeTrackIds, JSONObject customData) {
        super(controller, apiClient);
        this.z = controller;
        this.u = mediaInfo;
        this.v = autoplay;
        this.w = playPosition;
        this.x = activeTrackIds;
        this.y = customData;
    }

    @Override // com.google.android.gms.cast.e1_2
    protected final void z(a6.p0_2 connection) {
        // The load request is built and sent while holding the controller's lock
        synchronized(l_2.s(this.z)) {
            a6.r_2 channel = l_2.r(this.z);
            t_2 callback = A();
            f_2.a_2 builder = new f_2.a_2();
            builder.j(this.u);
            builder.e(this.v);
            builder.h(this.w);
            builder.b(this.x);
            builder.i(this.y);
            // Sent while still holding the lock, after all five fields are set on the builder.
            channel.O(callback, builder.a());
        }
    }
}
