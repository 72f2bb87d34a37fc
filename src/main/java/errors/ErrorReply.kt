/*
 * A ResultPost that carries the exception to report along with the pending reply and its kind.
 */
package errors

import posting.ResultPost
import replies.PendingReply

class ErrorReply(reply: PendingReply, e: Exception, kind: Int) : ResultPost(kind, reply, e)
