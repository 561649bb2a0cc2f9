package com.google.android.gms.cast;

public final class z_2 implements f6.i_2 {

    public final k0_2 a;
    public final String b;
    public final String c;
    public z_2(k0_2 client, String sessionId, String namespace, v5.z_2 callback) {
        this.a = client;
        this.b = sessionId;
        this.c = namespace;
    }

    @Override // f6.i_2
    public final void accept(Object obj, Object obj2) {
        // Delegates to the client with session id and namespace, and null as the third argument.
        this.a.F(this.b, this.c, null, (a6.q0_2) obj, (g7.i_2) obj2);
    }
}
