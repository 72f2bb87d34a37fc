/*
 * Holds a queued upload's destination, set once by a constructor visible only within this package.
 */
package measurement;

/** A row of upload_queue, as far as the upload result needs it. */
public final class QueuedBatch {
    // The server of the upload URI; backoff is kept per destination.
    public final String destination;

    QueuedBatch(String destination) {
        this.destination = destination;
    }
}
