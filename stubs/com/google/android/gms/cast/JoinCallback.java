/*
 * Stand-in for play-services-cast's (R8-renamed) JoinOptions-like callback type.
 */
package com.google.android.gms.cast;

public class JoinCallback {
}
