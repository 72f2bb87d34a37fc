/*
 * Turns config settings and config values into plain maps. Each config value becomes a map of its
 * value and its source under its own key.
 */
package remoteconfig

import config.ConfigValue
import config.RemoteConfig

object RemoteConfigPlugin {
    fun properties(c: RemoteConfig): Map<String, Any?> = mapOf(
        "fetchTimeout" to c.fetchTimeout, "minimumFetchInterval" to c.minimumFetchInterval,
        "lastFetchTime" to c.lastFetchTime, "lastFetchStatus" to c.lastFetchStatus
    )

    fun parameters(values: Map<String, ConfigValue>): Map<String, Any?> =
        values.mapValues { mapOf("value" to it.value.value, "source" to it.value.source) }
}
