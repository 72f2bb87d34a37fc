// Stand-in for the Remote Config backend: answers a fetch with the values published for the project.
package com.google.firebase.remoteconfig

object ConfigBackend {
    private val templates = HashMap<String, Map<String, String>>()

    fun publish(projectId: String, values: Map<String, String>) = synchronized(templates) { templates[projectId] = HashMap(values) }

    fun fetch(projectId: String) = synchronized(templates) { templates[projectId].orEmpty() }
}
