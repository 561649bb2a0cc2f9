package com.google.android.gms.cast;

import org.json.JSONObject;

final class z0_2 extends e1_2 {
    final double u;
    final JSONObject v;
    final l_2 w;

    /**
     * Volume is passed through unchecked; no clamping happens here, so out-of-range or NaN values
     * reach the channel.
     */
    z0_2(l_2 controller, e6.f_2 apiClient, double volume, JSONObject customData) {
        super(controller, apiClient);
        w = controller;
        u = volume;
        v = customData;
    }

    @Override // com.google.android.gms.cast.e1_2
    protected final void z(a6.p0_2 connection) {
        a6.r_2 channel = l_2.r(w);
        a6.t_2 callback = A();
        double volume = this.u;
        JSONObject customData = this.v;
        channel.m(callback, volume, customData);
    }
}
