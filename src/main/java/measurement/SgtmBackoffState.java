/*
 * Keeps the attempt count and the next retry time of one destination, reading the time from the
 * manager's clock.
 */
package measurement;

/** Backoff of one sGTM destination. */
public final class SgtmBackoffState {
    final MeasurementManager manager;
    public int attempts = 1;
    public long nextRetryTime;

    public SgtmBackoffState(MeasurementManager manager) {
        this.manager = manager;
        nextRetryTime = computeNextRetryTime();
    }

    // The delay doubles with each attempt from 30 s, up to a day.
    public long computeNextRetryTime() {
        // At attempts 1 this adds 30000 ms; from attempts 13 the shifted value passes 86400000 and
        // the cap holds.
        return manager.clock().currentTimeMillis() + Math.min(15000L << Math.min(attempts, 20), 86400000L);
    }
}
