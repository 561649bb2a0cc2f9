package com.google.android.gms.cast;

import org.json.JSONObject;

final class x0_2 extends e1_2 {
    final JSONObject u;
    final l_2 v;

    x0_2(l_2 controller, e6.f_2 apiClient, JSONObject payload) {
        super(controller, apiClient);
        v = controller;
        u = payload;
    }

    @Override
    protected final void z(a6.p0_2 connection) {
        a6.r_2 channel = l_2.r(v);
        a6.t_2 callback = A();
        // Same as w0_2 except the payload goes to channel method Q instead of P.
        channel.Q(callback, u);
    }
}
