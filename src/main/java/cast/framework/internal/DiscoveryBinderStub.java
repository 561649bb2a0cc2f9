/*
 * Binder-side stub that answers remote queries by forwarding each call to the DiscoveryProvider it
 * was built with, so every answer reflects the provider's state at the moment of the call.
 */
package cast.framework.internal;

import com.google.android.gms.dynamic.IObjectWrapper;

final class DiscoveryBinderStub extends ProviderBinderBase {
    
    final DiscoveryProvider provider;
    
    DiscoveryBinderStub(DiscoveryProvider provider, ProviderHandle providerHandle) {
        this.provider = provider;
    }
    
    @Override
    public final String getSessionId() {
        return provider.getSessionId();
    }
    
    @Override
    public final boolean isReady() {
        return provider.isReady();
    }
    
    @Override
    public final IObjectWrapper getSessionWrapper(String sessionId) {
        // The session is looked up by id, and the result is null when the provider knows no
        // session for that id.
        CastSession session = provider.findSession(sessionId);
        if (session == null) {
            return null;
        } else {
            return session.getObjectWrapper();
        }
    }
}
