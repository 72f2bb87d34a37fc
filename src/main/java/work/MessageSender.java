/*
 * A one-method receiver, so a lambda can implement it.
 */
package work;

/**
 * Receives a posted result, handed in by the caller.
 */
public interface MessageSender {
    void sendMessage(Object message);
}
