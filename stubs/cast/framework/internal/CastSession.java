/*
 * Stand-in for the Cast framework's Session: the members its binders call.
 */
package cast.framework.internal;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Every member is abstract, so this stub has no session state or logic of its own.
 */
public abstract class CastSession {
    public abstract IObjectWrapper getObjectWrapper();

    public abstract void updateMetadata(Bundle bundle);

    public abstract void onMessage(Bundle bundle);

    public abstract void updateStatus(Bundle bundle);

    public abstract void setMuted(boolean muted);

    public abstract void end(Bundle bundle);

    public abstract void resume(Bundle bundle);

    public abstract long getPosition();
}
