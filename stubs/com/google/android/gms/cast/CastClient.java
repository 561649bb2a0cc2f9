/*
 * Stand-in for play-services-cast's (R8-renamed) GoogleApi Cast client: its listener stub and its
 * joinApplication call.
 */
package com.google.android.gms.cast;

import com.google.android.gms.tasks.TaskCompletionSource;

public class CastClient {
    public final Object listenerStub = new Object();

    public void joinApplication(String applicationId, String sessionId, Object joinOptions, CastGmsClient client, TaskCompletionSource<Void> completion) {
        // Succeeds at once; the library awaits the device's answer.
        completion.setResult(null);
    }
}
