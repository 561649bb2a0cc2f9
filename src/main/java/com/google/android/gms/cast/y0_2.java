package com.google.android.gms.cast;

import a6.t_2;

import org.json.JSONObject;

final class y0_2 extends e1_2 {
    final long u;
    final int v;
    final JSONObject w;
    final l_2 x;

    /**
     * No range check is made here on position or resumeState; both reach the builder as given.
     */
    y0_2(l_2 controller, e6.f_2 apiClient, long position, int resumeState, JSONObject customData) {
        super(controller, apiClient);
        x = controller;
        u = position;
        v = resumeState;
        w = customData;
    }

    @Override
    protected final void z(a6.p0_2 connection) {
        a6.r_2 channel = l_2.r(x);
        t_2 callback = A();
        long position = this.u;
        int resumeState = this.v;
        JSONObject customData = this.w;
        j_2.a_2 builder = new j_2.a_2();
        builder.d(position);
        builder.e(resumeState);
        builder.b(customData);
        // Sent without taking the controller lock.
        channel.k(callback, builder.a());
    }
}
