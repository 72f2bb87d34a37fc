/*
 * TaskCall runs one keyed action as a Callable: kind 2 applies custom signals to a RemoteConfig,
 * and any other kind throws. IntentWorker passes an intent's extras to the deliver function.
 */
package intents

import android.content.Intent
import android.os.Bundle
import config.RemoteConfig
import signals.CustomSignals
import java.util.concurrent.Callable

class TaskCall(val kind: Int, val first: Any?, val second: Any?) : Callable<Any?> {
    override fun call(): Any? = when (kind) {
        2 -> (first as RemoteConfig).setCustomSignals(second as CustomSignals)
        else -> throw IllegalArgumentException("kind $kind")
    }
}

// Delivers the message that an intent carries; an intent without one is refused.
class IntentWorker(private val deliver: (Bundle) -> Unit) {
    /**
     * Missing extras and empty extras both make requireNotNull throw IllegalArgumentException.
     */
    fun handleIntent(intent: Intent) = deliver(requireNotNull(intent.extras?.takeIf { !it.isEmpty }) { "No message in $intent" })
}
