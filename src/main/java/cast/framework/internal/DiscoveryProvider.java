/*
 * Base class for discovery providers. It keeps an application context and a required session id,
 * and exposes a binder stub that routes remote calls back to the subclass's findSession and
 * isReady.
 */
package cast.framework.internal;

import android.content.Context;
import android.os.IBinder;

import com.google.android.gms.common.internal.Preconditions;

public abstract class DiscoveryProvider {
    
    /**
     * The stub is built during field initialization with this, before the constructor body assigns
     * sessionId, so getSessionId reached through it before construction finishes would return
     * null.
     */
    private final DiscoveryBinderStub binder = new DiscoveryBinderStub(this, null);
    private final String sessionId;
    private final Context appContext;
    
    protected DiscoveryProvider(Context context, String sessionId) {
        // Stores the application context rather than the context passed in, and fails at once on a
        // null context.
        this.appContext = Preconditions.checkNotNull(context).getApplicationContext();
        // checkNotEmpty rejects null or empty ids, so after construction getSessionId never
        // returns either.
        this.sessionId = Preconditions.checkNotEmpty(sessionId);
    }
    
    public abstract CastSession findSession(String sessionId);
    
    public final String getSessionId() {
        return sessionId;
    }
    
    public final Context getAppContext() {
        return appContext;
    }
    
    public abstract boolean isReady();
    
    public final IBinder getBinder() {
        return binder;
    }
}
