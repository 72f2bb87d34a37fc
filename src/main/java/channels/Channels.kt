/*
 * Shorter names for the channel call and result types; both aliases refer to the same classes.
 */
package channels

typealias MethodInvocation = channel.ChannelCall
typealias Reply = channel.MethodResult
