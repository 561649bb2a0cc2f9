/*
 * Typed listener for session lifecycle events. The type parameter lets callers receive their own
 * CastSession subclass, and SessionListenerAdapter delivers only sessions of that type.
 */
package cast.framework.internal;

public interface SessionListener<T extends CastSession> {
    
    void onSessionResumeFailed(T session, int error);
    
    void onSessionSuspended(T session, int error);
    
    void onApplicationStatusChanged(T session, String status);
    
    void onRemoteMuteChanged(T session, boolean muted);
    
    void onSessionStarting(T session);
    
    void onSessionUpdated(T session, String message);
    
    void onSessionEnded(T session, int error);
    
    void onSessionStartFailed(T session, int error);
    
    void onSessionConnecting(T session);
}
