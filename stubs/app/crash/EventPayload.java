/*
 * Stand-in for the Firebase event payload that ReportRunnable dispatches.
 */
package app.crash;

final class EventPayload {
    String origin;
    String packageName;
    long timestamp;
}
