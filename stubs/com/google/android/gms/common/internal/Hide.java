/*
 * Stand-in for play-services' old @Hide annotation (absent from the served jars).
 */
package com.google.android.gms.common.internal;

public @interface Hide {
}
