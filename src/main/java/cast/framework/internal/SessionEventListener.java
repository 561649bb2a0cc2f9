/*
 * Base listener whose onEvent does nothing, so subclasses override it only when they need session
 * events.
 */
package cast.framework.internal;

import castapi.SessionEvent;

public abstract class SessionEventListener {
    
    public void onEvent(int eventType, SessionEvent event) {}
}
