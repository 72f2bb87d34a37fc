/*
 * Upload outcomes coded by ordinal, so reordering them changes codes.
 */
package measurement;

public enum UploadStatus {
    UNKNOWN, SUCCESS, BACKOFF, FAILURE;

    public int code() {
        return ordinal();
    }
}
