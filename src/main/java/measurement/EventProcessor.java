/*
 * dispatchEvent first asserts it is on the worker thread, then stores the event under the
 * request's app id.
 */
package measurement;

public final class EventProcessor {
    public final MeasurementManager manager;

    public EventProcessor(MeasurementManager manager) {
        this.manager = manager;
    }

    public void dispatchEvent(EventParcel event, AppRequest request) {
        manager.checkOnWorkerThread();
        manager.handleEvent(event, request.appId);
    }
}
