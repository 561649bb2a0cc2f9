/*
 * Stand-in for an old play-services name (zzda) of StatusExceptionMapper, which ApiClient hands
 * to GoogleApi.
 */
package com.google.android.gms.common.api.internal;

public interface zzda extends StatusExceptionMapper {
}
