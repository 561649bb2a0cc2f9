/*
 * Bridges stub notifications to a typed SessionListener. Each notify method unwraps the
 * IObjectWrapper to a CastSession, checks it against sessionClass, and only then casts it and
 * calls the listener method it maps to, passing status, mute or error values through. Sessions of
 * another class are dropped without a callback, and so are null sessions, because isInstance(null)
 * is false. All events are dropped when the listener is null.
 */
package cast.framework.internal;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class SessionListenerAdapter<T extends CastSession> extends SessionListenerStub {
    
    @NotOnlyInitialized
    private final SessionListener<T> listener;
    /**
     * The runtime class is kept because T is erased, and isInstance and cast need it to filter and
     * convert sessions.
     */
    private final Class<T> sessionClass;
    
    public SessionListenerAdapter(SessionListener<T> listener, Class<T> sessionClass) {
        this.listener = listener;
        this.sessionClass = sessionClass;
    }
    
    @Override
    public final void notifyConnecting(IObjectWrapper wrapper) {
        // This cast fails with ClassCastException if the wrapper holds something that is not a
        // CastSession; a session of the wrong subclass only fails the check below.
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        // For example, with sessionClass set to a subclass, a plain CastSession passes the cast
        // above but fails this test, so the listener is not called.
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onSessionConnecting(sessionClass.cast(session));
            }
        }
    }

    @Override
    public final void notifySessionMessage(IObjectWrapper wrapper, String status) {
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onSessionUpdated(sessionClass.cast(session), status);
            }
        }
    }

    @Override
    public final void notifyMuteChanged(IObjectWrapper wrapper, boolean muted) {
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onRemoteMuteChanged(sessionClass.cast(session), muted);
            }
        }
    }

    @Override
    public final void notifySuspended(IObjectWrapper wrapper, int reason) {
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onSessionSuspended(sessionClass.cast(session), reason);
            }
        }
    }

    @Override
    public final void notifyStatusChanged(IObjectWrapper wrapper, int status) {
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onSessionResumeFailed(sessionClass.cast(session), status);
            }
        }
    }

    @Override
    public final void notifyEnded(IObjectWrapper wrapper) {
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                // This notification carries no error code, so 0 is passed as the error.
                listener.onSessionEnded(sessionClass.cast(session), 0);
            }
        }
    }

    @Override
    public final void notifyMetadataChanged(IObjectWrapper wrapper, String status) {
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onApplicationStatusChanged(sessionClass.cast(session), status);
            }
        }
    }

    @Override
    public final void notifyStartFailed(IObjectWrapper wrapper, int errorCode) {
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onSessionStartFailed(sessionClass.cast(session), errorCode);
            }
        }
    }

    @Override
    public final void notifyResumeFailed(IObjectWrapper wrapper, int errorCode) {
        CastSession session = (CastSession) ObjectWrapper.unwrap(wrapper);
        if (sessionClass.isInstance(session)) {
            if (listener != null) {
                listener.onSessionResumeFailed(sessionClass.cast(session), errorCode);
            }
        }
    }
    
    @Override
    public final IObjectWrapper getSessionWrapper() {
        // Wraps the listener, not a session, so the receiving side gets the listener object back
        // when it unwraps.
        return ObjectWrapper.wrap(listener);
    }
}
