/*
 * A checked exception that carries a numeric code beside its message and cause.
 */
package security;

public final class KeyStoreFailure extends Exception {
    public final int code;

    public KeyStoreFailure(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
