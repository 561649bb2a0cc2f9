/*
 * Singleton with a private constructor and no members other than the shared instance.
 */
package cast.framework.internal;

public final class SessionUtils {
    
    public static final SessionUtils instance = new SessionUtils();
    
    private SessionUtils() {
    }
}
