/*
 * Checks TaskRunner types that drive Firebase and plugin work. These are recording a non-fatal
 * exception (7), reading an auth id token (8), describing an app (9), reading the Crashlytics
 * collection flag (10) and listing Remote Config values (11). The rest are setting custom signals
 * (12), auto-init (13), handling an intent (15) and logging personalization assignments (18). Most
 * results come back through a TaskCompletionSource, and run executes the job on a separate thread
 * before returning its task. Every test starts the default app with the same options.
 */
package app.tasks

import analytics.ConnectorImpl
import auth.AuthResult
import auth.PigeonApp
import com.google.android.gms.tasks.*
import com.google.firebase.*
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.ConfigBackend
import config.*
import core.PigeonInitResponse
import crash.*
import crashlytics.CrashlyticsPlugin
import intents.IntentWorker
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import measurement.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import personalize.ConfigContainer
import users.UserRecord
import android.content.*
import android.os.*
import java.io.File
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class FirebaseJobsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val opts = FirebaseOptions("key", "1:2:android:3", "proj")
    private val app = FirebaseApp.initializeApp(ctx, opts)

    // Tasks.await refuses the main thread.
    private fun bg(r: Runnable) = Thread(r).run { start(); join() }

    /**
     * The task is returned only after the worker thread has ended, so a job that finishes on that
     * thread has already completed it.
     */
    private fun run(a: Any?, b: Any?, type: Int, c: TaskCompletionSource<Any?> = TaskCompletionSource()): Task<Any?> {
        bg { TaskRunner(a, b, c, type).run() }
        return c.task
    }

    @Test fun nonFatal() {
        val dir = File(ctx.filesDir, "crash")
        val c = CrashController(dir)
        val handler = ExceptionHandler().apply { handlingException.set(true) }
        val record = { TaskRunner(CrashCore(c), RuntimeException("x"), mapOf("k" to "v"), 7).run() }
        // No session id is set yet, so nothing is written.
        record()
        c.sessionId = "s1"
        c.exceptionHandler = handler
        // With the handler marked as already handling an exception, this record is skipped too, so
        // no directory exists yet.
        record()
        assertFalse(dir.exists())
        handler.handlingException.set(false)
        // Now the event is saved as s1/event0, holding the extras and a timestamp in seconds.
        record()
        val json = JSONObject(File(dir, "s1/event0").readText())
        assertEquals("v", json.getJSONObject("extras").getString("k"))
        assertTrue(System.currentTimeMillis() / 1000 - json.getLong("timestamp") < 5)
    }

    @Test fun idToken() {
        val got = ArrayList<Any?>()
        val result = object : AuthResult {
            override fun success(result: Any?) { got.add((result as Map<*, *>)["token"]) }
            override fun error(error: Exception) { got.add(error) }
        }
        val pa = PigeonApp(app.name)
        // No user is signed in, so the first call reports that error.
        bg { TaskRunner(pa, result, false, 8).run() }
        FirebaseAuth.getInstance(app).currentUser = UserRecord("u1", app.name)
        // Two unforced calls return the same token, forcing yields a new one, and a null force
        // ends in an exception.
        for (force in listOf(false, false, true, null)) bg { TaskRunner(pa, result, force, 8).run() }
        assertEquals("No user is signed in.", (got[0] as Exception).message)
        assertTrue(got[1] is String && got[1] == got[2] && got[2] != got[3])
        assertTrue(got[4] is Exception)
    }

    @Test fun describeApp() {
        FlutterFirebasePluginRegistry.registerPlugin("x") { a -> Tasks.forResult(mapOf("app" to a.name)) }
        // Type 9 with the default app returns its name, project id and data collection flag, plus
        // each registered plugin's constants under the plugin's name.
        val r = run(null, app, 9).result as PigeonInitResponse
        assertEquals("[DEFAULT]", r.name)
        assertEquals("proj", r.options!!["projectId"])
        assertEquals(true, r.dataCollectionEnabled)
        assertEquals(mapOf("app" to "[DEFAULT]"), r.pluginConstants!!["x"])
    }

    @Test fun crashlyticsFlag() {
        val plugin = CrashlyticsPlugin(ctx)
        // Type 10 runs on the test thread here, so the task is complete when run returns.
        fun flag(a: FirebaseApp) = TaskCompletionSource<Any?>().also { TaskRunner(plugin, it, a, 10).run() }.task.result
        app.isDataCollectionDefaultEnabled = false
        assertEquals(mapOf("isCrashlyticsCollectionEnabled" to false), flag(app))
        // A value saved under CrashlyticsPlugin.KEY overrides the app's default of false.
        plugin.prefs.edit().putBoolean(CrashlyticsPlugin.KEY, true).commit()
        assertEquals(mapOf("isCrashlyticsCollectionEnabled" to true), flag(app))
        // For an app other than the default, the reply is an empty map.
        assertEquals(emptyMap<String, Any>(), flag(FirebaseApp.initializeApp(ctx, opts, "other")))
    }

    @Test fun remoteConfigValues() {
        ConfigBackend.publish("proj", mapOf("color" to "red"))
        // The default config gets a local default for size, then fetches and activates the
        // published color.
        app.get(ConfigComponent::class.java).defaultConfig().apply { defaults["size"] = "1"; fetchAndActivate() }
        val r = run(null, app, 11).result as Map<*, *>
        assertEquals("success", r["lastFetchStatus"])
        val remote = mapOf("value" to "red", "source" to "remote")
        // Each parameter maps to its value and source: remote for fetched keys, default for local
        // ones.
        assertEquals(mapOf("color" to remote, "size" to mapOf("value" to "1", "source" to "default")), r["parameters"])
    }

    @Test fun customSignals() {
        val config = app.get(ConfigComponent::class.java).defaultConfig()
        val ran = ArrayList<Runnable>()
        // The executor records each job and runs it inline, so the count shows all updates were
        // applied in one job.
        config.executor = Executor { ran.add(it); it.run() }
        config.customSignals["gone"] = "x"
        // Numbers are stored as strings, 5L as "5" and 1.5 as "1.5". The null for gone removes
        // that key, and only s, l, i and d remain.
        val values = mapOf("s" to "a", "l" to 5L, "i" to 7, "d" to 1.5, "gone" to null, "b" to true)
        assertTrue(run(values, config, 12).isSuccessful)
        assertEquals(1, ran.size)
        assertEquals(mapOf("s" to "a", "l" to "5", "i" to "7", "d" to "1.5"), config.customSignals)
    }

    @Test fun autoInit() {
        // Type 13 echoes the requested setting back as isAutoInitEnabled.
        assertEquals(mapOf("isAutoInitEnabled" to false), run(null, mapOf("enabled" to false), 13).result)
        // Without the enabled key, the task fails with NullPointerException rather than run
        // throwing.
        assertTrue(run(null, emptyMap<String, Any>(), 13).exception is NullPointerException)
    }

    @Test fun handleIntent() {
        val got = ArrayList<Bundle>()
        val worker = IntentWorker { got.add(it) }
        // Type 15 passes the intent's extras as a Bundle to the worker.
        assertTrue(run(worker, Intent().putExtra("message_id", "m1"), 15).isComplete)
        assertEquals("m1", got[0].getString("message_id"))
        val s = TaskCompletionSource<Any?>()
        // An intent with no extras throws from run, but the source has still been completed.
        assertThrows(IllegalArgumentException::class.java) { TaskRunner(worker, Intent(), s, 15).run() }
        assertTrue(s.task.isComplete)
    }

    @Test fun personalization() {
        val manager = MeasurementManager(ctx)
        var connector: Any? = null
        // The tracker reads connector through the lambda on every use, so setting connector later
        // takes effect.
        val p = Personalization(AssignmentTracker { connector })
        // Builds a container whose metadata gives key k the given choiceId.
        fun c(choice: String) = ConfigContainer(JSONObject("{\"k\":\"v\"}"), JSONObject("{\"k\":{\"choiceId\":\"$choice\"}}"))
        // With no connector yet, nothing is logged.
        TaskRunner(p, "k", c("c1"), 18).run()
        connector = ConnectorImpl(EventProcessor(manager), "app1")
        // Repeating choice c1 logs once and switching to c2 logs again, each time a
        // personalization_assignment then an _fpc event.
        for (choice in listOf("c1", "c1", "c2")) TaskRunner(p, "k", c(choice), 18).run()
        // Key other has no metadata in the container, so no event is logged.
        TaskRunner(p, "other", c("c3"), 18).run()
        // Events are written on the manager's scheduler looper, so it is idled before the table is
        // read.
        shadowOf(manager.scheduler().looper).idle()
        val names = manager.database.getDatabase().rawQuery("select name from events order by rowid", null).use { q ->
            generateSequence { if (q.moveToNext()) q.getString(0) else null }.toList()
        }
        assertEquals(listOf("personalization_assignment", "_fpc", "personalization_assignment", "_fpc"), names)
    }
}
