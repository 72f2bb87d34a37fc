/*
 * Writes each reported throwable as a JSON file under root/sessionId. CrashController owns the
 * reporter and the current session id, which is null until assigned.
 */
package crash

import events.EventMetadata
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class CrashCore(val controller: CrashController)

class ExceptionHandler {
    val handlingException = AtomicBoolean()
}

class CrashController(root: File) {
    var exceptionHandler: ExceptionHandler? = null
    var sessionId: String? = null
    val reporter = EventReporter(root)

    fun currentSessionId() = sessionId
}

class EventReporter(private val root: File) {
    // Each event is a numbered JSON file in its session's folder.
    fun persistEvent(e: Throwable, thread: Thread, type: String, metadata: EventMetadata, fatal: Boolean) {
        val dir = File(root, metadata.sessionId).apply { mkdirs() }
        // The file number is the folder's current file count, so with event0 and event1 present
        // the next file is event2. writeText replaces any file with that name.
        File(dir, "event" + dir.list()!!.size).writeText(
            JSONObject().put("type", type).put("fatal", fatal).put("timestamp", metadata.timestamp)
                .put("thread", thread.name).put("exception", e.toString()).put("extras", JSONObject(metadata.extras)).toString()
        )
    }
}
