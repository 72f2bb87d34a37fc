/*
 * Runs two jobs under Robolectric and prints their outcomes, asserting nothing. A secure-storage
 * write and then a read go through TaskDispatcher, each with a fresh MethodResult that prints its
 * outcome. Then a default FirebaseApp is set up, its ConfigComponent supplies the config, and
 * TaskRunner fills that config with signals on a joined thread. Last, the config and the
 * completion source are read back.
 */
package example

import app.task.dispatch.TaskDispatcher
import app.tasks.TaskRunner
import channel.ChannelCall
import channel.MethodResult
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import config.ConfigComponent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import securestorage.SecureStorageHandler

// The README's example: two jobs built from the library's classes, with Robolectric as the Android host.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()

        // TaskDispatcher kind 2: a secure-storage write, then a read of the same key.
        val handler = SecureStorageHandler(context)
        val options = mapOf("sharedPreferencesName" to "example")
        // The pairs run in list order, so the write reaches the handler before the read of the
        // same key.
        for ((method, arguments) in listOf("write" to mapOf("key" to "pin", "value" to "1234"), "read" to mapOf("key" to "pin"))) {
            val result = object : MethodResult {
                override fun success(result: Any?) = println("secure storage $method: success $result")
                override fun error(code: String?, message: String?, details: Any?) = println("secure storage $method: error $message")
                override fun notImplemented() = println("secure storage $method: not implemented")
            }
            TaskDispatcher(ChannelCall(method, arguments + ("options" to options)), result, handler, 2).run()
        }

        // TaskRunner type 12: custom signals on the app's RemoteConfig, off the main thread as it waits.
        val app = FirebaseApp.initializeApp(context, FirebaseOptions("key", "1:1:android:1", "example"))
        val config = app.get(ConfigComponent::class.java).defaultConfig()
        val source = TaskCompletionSource<Any?>()
        // join() holds back the print below until the runner's run() has returned, so it sees
        // whatever the runner left.
        Thread(TaskRunner(mapOf("tier" to "gold", "visits" to 3, "beta" to true), config, source, 12)).apply { start(); join() }
        println("custom signals: ${config.customSignals}, task successful: ${source.task.isSuccessful}")
    }
}
