/*
 * Adapts stub callbacks onto one CastSession. Each incoming metadata, message, status, mute, end
 * and resume event goes to the matching session method with its bundle or flag unchanged, and
 * getWrapper and getPosition read back from the same session. The session is fixed at
 * construction, so one adapter serves exactly one session.
 */
package cast.framework.internal;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

final class SessionCallbackAdapter extends SessionStub {
    
    final CastSession session;

    SessionCallbackAdapter(CastSession session, ListenerHandle listenerHandle) {
        this.session = session;
    }
    
    @Override
    public final IObjectWrapper getWrapper() {
        // Wraps the session itself, so the receiving side can unwrap it back to this CastSession.
        return ObjectWrapper.wrap(session);
    }
    
    @Override
    public final void onSessionMetadata(Bundle bundle) {
        session.updateMetadata(bundle);
    }
    
    @Override
    public final void onMessageReceived(Bundle bundle) {
        session.onMessage(bundle);
    }
    
    @Override
    public final void onApplicationStatus(Bundle bundle) {
        session.updateStatus(bundle);
    }
    
    @Override
    public final void onMuteChanged(boolean muted) {
        session.setMuted(muted);
    }
    
    @Override
    public final void onSessionEnded(Bundle bundle) {
        session.end(bundle);
    }
    
    @Override
    public final void onSessionResumed(Bundle bundle) {
        session.resume(bundle);
    }
    
    @Override
    public final long getPosition() {
        return session.getPosition();
    }
}
