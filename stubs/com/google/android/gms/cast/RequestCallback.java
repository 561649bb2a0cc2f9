/*
 * Stand-in for play-services-cast's (R8-renamed) request callback: keeps the last request sent.
 */
package com.google.android.gms.cast;

public final class RequestCallback {
    String sent;
}
