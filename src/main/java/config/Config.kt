/*
 * Keeps one app's remote config: locally set defaults and custom signals, the values from the last
 * fetch, and fetch bookkeeping. ConfigComponent creates RemoteConfig on the first defaultConfig
 * call and returns that same instance afterwards. all merges the defaults with the active values
 * and tags each value with its source.
 */
package config

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.ConfigBackend
import providers.ValueProvider
import signals.CustomSignals
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ConfigComponent(app: FirebaseApp) {
    private val config by lazy { RemoteConfig(app) }

    fun defaultConfig() = config
}

class ConfigValue(val value: String, val source: String)

class RemoteConfig(private val app: FirebaseApp) {
    var executor: Executor = Executors.newSingleThreadExecutor()
    val defaults = HashMap<String, String>()
    val customSignals = HashMap<String, String>()
    var fetchTimeout = 60L
    var minimumFetchInterval = 43200L
    /**
     * Stays -1 until the first successful fetchAndActivate.
     */
    var lastFetchTime = -1L
    var lastFetchStatus = "noFetchYet"
    private var active: Map<String, String> = emptyMap()

    // Fetched values are active at once.
    fun fetchAndActivate() {
        // The fetch runs on the calling thread and replaces the active map whole, so keys missing
        // from the new fetch disappear. If fetch throws, the time and status keep their old
        // values.
        active = ConfigBackend.fetch(app.options.projectId)
        lastFetchTime = System.currentTimeMillis()
        lastFetchStatus = "success"
    }

    // Fetched values win over defaults.
    fun all() = defaults.mapValues { ConfigValue(it.value, "default") } + active.mapValues { ConfigValue(it.value, "remote") }

    // A null value removes its key.
    fun setCustomSignals(signals: CustomSignals) = synchronized(customSignals) {
        // Signals are applied in their map's iteration order, under the lock, so concurrent calls
        // do not interleave.
        for ((k, v) in signals.values) if (v == null) customSignals.remove(k) else customSignals[k] = v
    }
}

class AssignmentTracker(val connectorProvider: ValueProvider) {
    val assignments = HashMap<String, String>()
}

class Personalization(val tracker: AssignmentTracker)
