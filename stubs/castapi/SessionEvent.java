/*
 * Stand-in for play-services-cast's SessionState (absent from the served 18.1.0), the type that
 * SessionEventListener hands on.
 */
package castapi;

public class SessionEvent {
}
