/*
 * Stand-in for the Cast framework's internal SessionManagerListener binder stub: the members
 * SessionListenerAdapter implements.
 */
package cast.framework.internal;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Unlike a binder stub, this class extends no Binder, so nothing here dispatches incoming calls;
 * every member is abstract.
 */
public abstract class SessionListenerStub {
    public abstract void notifyConnecting(IObjectWrapper session);

    public abstract void notifySessionMessage(IObjectWrapper session, String status);

    public abstract void notifyMuteChanged(IObjectWrapper session, boolean muted);

    public abstract void notifySuspended(IObjectWrapper session, int reason);

    public abstract void notifyStatusChanged(IObjectWrapper session, int status);

    public abstract void notifyEnded(IObjectWrapper session);

    public abstract void notifyMetadataChanged(IObjectWrapper session, String status);

    public abstract void notifyStartFailed(IObjectWrapper session, int error);

    public abstract void notifyResumeFailed(IObjectWrapper session, int error);

    public abstract IObjectWrapper getSessionWrapper();
}
