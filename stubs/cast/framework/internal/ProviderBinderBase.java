/*
 * Stand-in for the Cast framework's internal SessionProvider binder base: the members
 * DiscoveryBinderStub implements.
 */
package cast.framework.internal;

import android.os.Binder;

import com.google.android.gms.dynamic.IObjectWrapper;

abstract class ProviderBinderBase extends Binder {
    public abstract String getSessionId();

    public abstract boolean isReady();

    public abstract IObjectWrapper getSessionWrapper(String sessionId);
}
