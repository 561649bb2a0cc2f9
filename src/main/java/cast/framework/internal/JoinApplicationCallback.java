/*
 * Completion listener for the join-application task. When the task finishes, whether it succeeded
 * or failed, the listener passes it to RequestHelper.handleTaskResult along with the owner's
 * helper and the label "joinApplication".
 */
package cast.framework.internal;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class JoinApplicationCallback implements OnCompleteListener {
    
    public final CastClientHolder owner;
    
    public JoinApplicationCallback(CastClientHolder owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onComplete(Task task) {
        RequestHelper.handleTaskResult(owner.helper, "joinApplication", task);
    }
}
