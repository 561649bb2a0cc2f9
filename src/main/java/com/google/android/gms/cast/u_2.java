package com.google.android.gms.cast;

public final class u_2 implements f6.i_2 {

    public final k0_2 a;
    public u_2(k0_2 client) {
        this.a = client;
    }

    @Override // f6.i_2
    public final void accept(Object obj, Object obj2) {
        h6.c_2 connection = (a6.q0_2) obj;
        g7.i_2 completion = (g7.i_2) obj2;
        ((a6.g_2) connection.I()).K2(this.a.k);
        ((a6.g_2) connection.I()).H2();
        completion.c(null);
    }
}
