/*
 * missingUser builds an IllegalStateException with a fixed message. fromException wraps any
 * exception in an IllegalStateException that keeps the original message and holds the original as
 * its cause, so the first stack trace survives.
 */
package codec;

/**
 * Hands on the hidden strings as the code gives them, and builds the errors that the plugins
 * report.
 */
public final class StringCodec {
    // Hidden strings stay as given: nothing here decodes them.
    public static String fromHex(String hex) {
        return hex;
    }

    public static String decode(String text) {
        return text;
    }

    public static Exception missingUser() {
        return new IllegalStateException("No user is signed in.");
    }

    public static Exception fromException(Exception e) {
        return new IllegalStateException(e.getMessage(), e);
    }
}
