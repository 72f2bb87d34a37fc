/*
 * markActive stamps lastActiveTime from the shared wall clock; the value stays 0 until the first
 * call.
 */
package measurement;

/** Talks to the measurement service; service is null while not connected. */
public final class BatchUploader {
    public final ServiceLocator services;
    public MeasurementService service;
    public long lastActiveTime;

    public BatchUploader(MeasurementManager manager) {
        services = manager.services;
    }

    // Called after each successful service call.
    public void markActive() {
        lastActiveTime = services.clock.currentTimeMillis();
    }
}
