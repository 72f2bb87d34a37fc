package measurement;

/** A row of upload_queue. */
public final class QueuedBatch {
    public final String appId;
    public final long rowId;
    public final byte[] batch;
    public final String uploadUri;
    public final int uploadType;
    public final int retryCount;
    // The server of the upload URI; backoff is kept per destination.
    public final String destination;

    QueuedBatch(String appId, long rowId, byte[] batch, String uploadUri, int uploadType, int retryCount, String destination) {
        this.appId = appId;
        this.rowId = rowId;
        this.batch = batch;
        this.uploadUri = uploadUri;
        this.uploadType = uploadType;
        this.retryCount = retryCount;
        this.destination = destination;
    }
}
