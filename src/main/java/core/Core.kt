/*
 * Copies only apiKey, appId and projectId out of Firebase options into a plain map.
 * PigeonInitResponse fields stay null until set.
 */
package core

import com.google.firebase.FirebaseOptions

object CorePlugin {
    fun toPigeonOptions(o: FirebaseOptions): Map<String, Any?> = mapOf("apiKey" to o.apiKey, "appId" to o.appId, "projectId" to o.projectId)
}

class PigeonInitResponse {
    var name: String? = null
    var options: Map<String, Any?>? = null
    var dataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<String, Any?>? = null
}
