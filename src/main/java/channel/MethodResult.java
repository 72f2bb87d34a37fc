/*
 * Three outcomes: a value; an error with code, message and details; or notImplemented.
 */
package channel;

/**
 * The answer to one channel call, handed in by the caller. Exactly one method is called.
 */
public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
