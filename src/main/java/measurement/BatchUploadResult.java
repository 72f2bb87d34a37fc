/*
 * The outcome of uploading one queued batch: its queue row id, a status code and the linked signal
 * row.
 */
package measurement;

public final class BatchUploadResult {
    public final long rowId;
    public final int status;
    // The GOOGLE_SIGNAL_PENDING row sent with this batch, or 0 for none.
    public final long signalRowId;

    public BatchUploadResult(long rowId, int status, long signalRowId) {
        this.rowId = rowId;
        this.status = status;
        this.signalRowId = signalRowId;
    }
}
