/*
 * Stand-in for the Cast framework's internal holder of the session whose joinApplication task
 * JoinApplicationCallback completes.
 */
package cast.framework.internal;

public final class CastClientHolder {
    public CastSession helper;
}
