/*
 * Stand-in for the Firebase measurement log formatter of an app id.
 */
package app.crash;

final class LogFormat {
    static Object format(String appId) {
        return appId;
    }
}
