/*
 * Keeps in-flight requests in a synchronized list, so single adds and removes from several threads
 * do not clash. Iterating the list still needs a lock on it.
 */
package app.tasks

import requests.TrackedRequest
import java.util.Collections

class RequestMonitor {
    // Requests stay here until their listener is done.
    val activeRequests: MutableList<TrackedRequest> = Collections.synchronizedList(ArrayList())
}

// Handed in by the caller: listens to one tracked request.
interface RequestListener
