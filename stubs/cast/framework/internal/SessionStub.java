/*
 * Stand-in for the Cast framework's internal Session binder stub: the members
 * SessionCallbackAdapter implements.
 */
package cast.framework.internal;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

abstract class SessionStub {
    public abstract IObjectWrapper getWrapper();

    public abstract void onSessionMetadata(Bundle bundle);

    public abstract void onMessageReceived(Bundle bundle);

    public abstract void onApplicationStatus(Bundle bundle);

    public abstract void onMuteChanged(boolean muted);

    public abstract void onSessionEnded(Bundle bundle);

    public abstract void onSessionResumed(Bundle bundle);

    public abstract long getPosition();
}
