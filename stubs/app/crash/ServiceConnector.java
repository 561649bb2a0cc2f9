/*
 * Stand-in for the Firebase measurement service connection that ResetDataTask runs on.
 */
package app.crash;

abstract class ServiceConnector {
    RemoteService service;

    abstract MeasurementContext.Logger getLogger();

    abstract void onResetFinished();
}
