/*
 * A ResultPost with no exception, pairing a pending reply with its kind.
 */
package dispatch

import posting.ResultPost
import replies.PendingReply

class ReplyTask(reply: PendingReply, kind: Int) : ResultPost(kind, reply, null)
