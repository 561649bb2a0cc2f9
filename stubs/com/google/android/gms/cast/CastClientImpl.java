/*
 * Stand-in for play-services-cast's (R8-renamed) Cast client implementation.
 */
package com.google.android.gms.cast;

public class CastClientImpl {
}
