/*
 * Stand-in for the Firebase owner of the event bridge that ReportRunnable dispatches to.
 */
package app.crash;

final class EventSink {
    Service service;

    interface Service {
        EventBridge getEventBridge();
    }

    interface EventBridge {
        void dispatch(String eventName, EventPayload payload);
    }
}
