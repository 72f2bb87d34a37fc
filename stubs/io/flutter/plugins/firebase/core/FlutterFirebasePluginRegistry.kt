// Stand-in for the Flutter Firebase plugin registry: plugins by channel name and their constants per app.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.concurrent.Executors

fun interface FlutterFirebasePlugin {
    fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Task<Map<String, Any?>>
}

object FlutterFirebasePluginRegistry {
    private val plugins = HashMap<String, FlutterFirebasePlugin>()
    private val executor = Executors.newCachedThreadPool()

    fun registerPlugin(channelName: String, plugin: FlutterFirebasePlugin) = synchronized(plugins) { plugins[channelName] = plugin }

    fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Task<Map<String, Any?>> = Tasks.call(executor) {
        synchronized(plugins) { HashMap(plugins) }.mapValues { Tasks.await(it.value.getPluginConstantsForFirebaseApp(app)) }
    }
}
