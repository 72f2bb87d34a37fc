/*
 * Upload kinds coded by ordinal; inserting or reordering constants shifts codes.
 */
package measurement;

public enum UploadType {
    UNKNOWN, GOOGLE_ANALYTICS, SGTM, GOOGLE_SIGNAL, GOOGLE_SIGNAL_PENDING;

    public int code() {
        return ordinal();
    }
}
