/*
 * Another name for the method result type; the two are interchangeable.
 */
package replies

typealias PendingReply = channel.MethodResult
