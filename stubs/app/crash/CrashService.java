/*
 * Stand-in for the Firebase Crash service that TimeoutTask notifies.
 */
package app.crash;

interface CrashService {
    void onTimeout(long timestamp);
}
