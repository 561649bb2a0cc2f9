/*
 * Stand-in for play-services-cast's (R8-renamed) GoogleApi Cast client: its listener stub k and
 * its joinApplication call F.
 */
package com.google.android.gms.cast;

public class k0_2 {
    public final Object k = new Object();

    public void F(String applicationId, String sessionId, Object joinOptions, a6.q0_2 client, g7.i_2 completion) {
        completion.c(null);
    }
}
