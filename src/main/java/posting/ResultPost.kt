/*
 * Turns a kind code into exactly one call on the reply. The error kinds forward the Throwable's
 * message, and an unknown kind throws instead of answering.
 */
package posting

import replies.PendingReply

// Answers the reply on the thread that runs it: kind 20 a value; 4/5 a pin check; 2, 25, 26, 27 a failure.
open class ResultPost(val kind: Int, val reply: PendingReply, val value: Any?) : Runnable {
    override fun run() {
        // Null unless value is a Throwable carrying a message; kinds 20, 4 and 5 ignore it.
        val message = (value as? Throwable)?.message
        when (kind) {
            20 -> reply.success(value)
            4 -> reply.success("CONNECTION_SECURE")
            5 -> reply.error("CONNECTION_NOT_SECURE", "Connection is not secure", null)
            25 -> reply.error("UNKNOWN_HOST", message, null)
            26 -> reply.error("TIMEOUT", message, null)
            27 -> reply.error("IO_ERROR", message, null)
            2 -> reply.error("ERROR", message, null)
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
