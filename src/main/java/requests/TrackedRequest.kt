/*
 * A request holding just its URL, fixed at construction.
 */
package requests

class TrackedRequest(val url: String)
