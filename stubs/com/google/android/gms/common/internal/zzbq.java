/*
 * Stand-in for an old play-services name (zzbq) of Preconditions: hands on to the served one.
 */
package com.google.android.gms.common.internal;

public final class zzbq {
    public static <T> T checkNotNull(T reference) {
        return Preconditions.checkNotNull(reference);
    }

    public static String zzgv(String string) {
        return Preconditions.checkNotEmpty(string);
    }

    public static void checkArgument(boolean expression) {
        Preconditions.checkArgument(expression);
    }
}
