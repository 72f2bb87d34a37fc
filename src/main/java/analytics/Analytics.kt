/*
 * Wraps each analytics call in an EventParcel and posts it to the measurement scheduler inside a
 * TaskDispatcher of kind 6 that carries the connector's app id. The timestamp is taken when
 * logEvent is called, not when the worker reaches the event.
 */
package analytics

import android.os.Bundle
import app.task.dispatch.TaskDispatcher
import measurement.EventParams
import measurement.EventParcel
import measurement.EventProcessor

interface AnalyticsConnector {
    fun logEvent(origin: String, name: String, params: Bundle)
}

// Hands each event to the measurement thread, which stores it for upload.
class ConnectorImpl(private val processor: EventProcessor, private val appId: String) : AnalyticsConnector {
    override fun logEvent(origin: String, name: String, params: Bundle) {
        val event = EventParcel(name, EventParams(params), origin, System.currentTimeMillis())
        processor.manager.scheduler().post(TaskDispatcher(event, appId, processor, 6))
    }
}
