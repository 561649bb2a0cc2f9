/*
 * Stand-in for play-services-cast's internal Cast log-event message.
 */
package com.google.android.gms.internal.cast;

public abstract class LogEvent extends MessageLite {
}
