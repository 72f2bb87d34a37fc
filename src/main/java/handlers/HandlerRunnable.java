/*
 * Only passes kind, sender and result on to ContextTask, which does the work.
 */
package handlers;

import runnables.ContextTask;
import work.MessageSender;

/**
 * Kind 20 hands a result to the sender on the thread that runs it.
 */
public final class HandlerRunnable extends ContextTask {
    public HandlerRunnable(int kind, MessageSender sender, Object result) {
        super(kind, sender, result);
    }
}
