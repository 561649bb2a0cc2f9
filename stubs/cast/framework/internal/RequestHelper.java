/*
 * Stand-in for the Cast framework's handler of a session's task result (CastSession's own in the
 * library): it logs the outcome of the named request.
 */
package cast.framework.internal;

import android.util.Log;

import com.google.android.gms.tasks.Task;

final class RequestHelper {
    static void handleTaskResult(CastSession session, String request, Task task) {
        Log.d("CastSession", request + (task.isSuccessful() ? " succeeded" : " failed"));
    }
}
