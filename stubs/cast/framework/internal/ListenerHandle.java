/*
 * Stand-in for the marker type of a synthetic accessor of the Cast framework (always passed null).
 */
package cast.framework.internal;

final class ListenerHandle {
}
