/*
 * Dispatches, by the integer type, to one of twenty-one small jobs, casting the three untyped
 * slots thiz, param1 and param2 to whatever that case expects. A caller must pair each type with
 * slot values of matching classes, since a mismatch only fails with ClassCastException when run
 * executes. Most cases hand their outcome back across threads, either by completing a
 * TaskCompletionSource held in a slot or by posting a reply object to a handler. Case 3 stores a
 * block's result in a shared Ref and counts down a latch that the caller waits on. The jobs cover
 * Firebase core, Auth, Crashlytics, Remote Config and Messaging, plus view transitions, camera
 * surfaces, app icons, certificate checks and emoji font loading.
 */
package app.tasks

import analytics.AnalyticsConnector
import analytics.ConnectorImpl

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCaptureSession
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup

import auth.AuthResult
import auth.AuthUsers
import auth.PigeonApp

import blocks.DefaultBlock

import boot.Startup

import bridge.Callbacks

import builders.SignalsBuilder

import camera.SessionCallbacks

import channels.MethodInvocation
import channels.Reply

import codec.StringCodec

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging

import components.ComponentLoader

import config.ConfigComponent
import config.Personalization
import config.RemoteConfig

import core.CorePlugin
import core.PigeonInitResponse

import crash.CrashCore

import crashlytics.CrashlyticsPlugin

import dispatch.ReplyTask

import effects.TransitionEffect

import emoji.FontLoader

import emojicompat.LoadCallback

import errors.ErrorReply

import events.EventMetadata

import filters.ProfileFilter

import fonts.FontConfigs

import icons.AppIconLoader

import identity.IdService

import ids.FallbackId
import ids.PrimaryId
import ids.SecondaryId

import intents.IntentWorker
import intents.TaskCall

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor

import kotlin.jvm.internal.Ref

import maps.ResultMap

import personalize.ConfigContainer

import pinning.CertificatePinner

import posting.ResultPost

import remoteconfig.RemoteConfigPlugin

import replies.PendingReply

import requests.TrackedRequest

import runtime.RunSwitch

import settings.Profile

import setup.Initializer

import signals.CustomSignals

import sourcing.IdSource

import sources.IdSources

import support.EntryTarget
import support.RunGate

import users.UserRecord

import versions.ApiVersion
import versions.IdResult

/**
 * type selects the branch in run, and any value outside 0 to 19 falls through to the emoji font
 * branch, so an unknown type is never rejected.
 */
class TaskRunner(
    @JvmField val thiz: Any?,
    @JvmField val param1: Any?,
    @JvmField val param2: Any?,
    @JvmField val type: Int
) : Runnable {

    /**
     * Builds a type-3 task: the Ref receives the result, DefaultBlock.instance goes into param1 as
     * the block that case 3 invokes, and the latch moves into param2.
     */
    constructor(thiz: Ref.ObjectRef<Any?>, param1: CountDownLatch) : this(thiz, DefaultBlock.instance, param1, 3)

    /**
     * No branch returns a value, so results reach the caller only through the objects held in the
     * slots.
     */
    override fun run() {
        when (type) {
            0 -> { // a listener has finished: drop its request from the monitor
                val monitor = thiz as RequestMonitor

                val listener = param1 as RequestListener
                Log.d("RequestMonitor", "RequestListener $listener done $monitor")
                // The TrackedRequest in param2 is what gets removed; the listener in param1 only
                // appears in the log line.
                monitor.activeRequests.remove(param2 as TrackedRequest)
            }
            1 -> { // end the view transition, then complete the effect
                val container = thiz as ViewGroup
                val view = param1 as View
                val effect = param2 as TransitionEffect

                // The container ends the view's transition before the controller is told the
                // effect is complete, so the controller runs after the view has left its
                // transitioning state.
                container.endViewTransition(view)
                effect.info.controller.complete(effect)
            }
            2 -> { // pick the id source by version and report all ids
                val listener = thiz as (IdResult) -> Unit
                val service = param1 as IdService
                val version = param2 as ApiVersion
                val sources = service.sources as IdSources
                val lowest = ApiVersion.V1
                val comparison = version.compareTo(ApiVersion.V2)
                val secondary = sources.secondary as Lazy<*>
                val fallback = sources.fallback as Lazy<*>
                val primary = sources.primary as Lazy<*>
                // For versions from V1 up to V2 by ApiVersion.compareTo, the secondary source is
                // skipped: primary is used if its value is non-empty, otherwise fallback. Other
                // versions try primary, then secondary, then fallback. For example, at V2 with an
                // empty primary and a non-empty secondary, fallback is chosen, while above V2
                // secondary would be chosen.
                val source: IdSource = if (comparison <= 0 && version.compareTo(lowest) >= 0) {
                    (primary.value as PrimaryId).takeIf { it.value.isNotEmpty() } ?: (fallback.value as FallbackId)
                } else (primary.value as PrimaryId).takeIf { it.value.isNotEmpty() } ?: (secondary.value as SecondaryId).takeIf { it.value.isNotEmpty() } ?: (fallback.value as FallbackId)
                val label = source.label()
                // All three lazy sources are read here whatever was chosen, so each is initialized
                // and reported even when it was not the selected source.
                val primaryValue = (primary.value as PrimaryId).value
                val fallbackValue = (fallback.value as FallbackId).value
                val secondaryValue = (secondary.value as SecondaryId).value
                listener.invoke(IdResult(label, primaryValue, fallbackValue, secondaryValue))
            }
            3 -> { // run the block, store its result and release the waiting thread
                val res = thiz as Ref.ObjectRef<Any?>
                val block = param1 as () -> Any?
                val countDownLatch = param2 as CountDownLatch

                // The result is stored before countDown, so a thread released from await sees it;
                // if the block throws, the latch is never counted down and the waiter stays
                // blocked.
                res.element = block.invoke()
                countDownLatch.countDown()
            }
            // Exactly one of the two runnables runs: param1 when the gate is active, param2
            // otherwise.
            4 -> {
                val gate = thiz as RunGate

                ((if (gate.active) param1 else param2) as Runnable).run()
            }
            5 -> {
                val service = thiz as IdService
                val target = param1 as EntryTarget
                val entry = param2 as Map.Entry<*, *>
                // Key and value types of the entry are not checked here; applyEntry receives them
                // as they are.
                service.applyEntry(target, entry)
            }
            6 -> {
                val switch = thiz as RunSwitch

                ((if (switch.active) param1 else param2) as Runnable).run()
            }
            7 -> { // record a non-fatal exception for the open session
                val controller = (thiz as CrashCore).controller
                val thread = Thread.currentThread()
                // Thread and time are captured when the task runs, so they describe the executing
                // thread and that moment, not when the exception was raised.
                val currentTimeMillis = System.currentTimeMillis()

                val handler = controller.exceptionHandler
                // The non-fatal is dropped while the handler reports it is already handling an
                // exception, and a null handler counts as not handling.
                if (handler?.handlingException?.get() == true) {
                    return
                }
                // Converts milliseconds to whole seconds by integer division, so 12,345 ms becomes
                // 12.
                val timestamp = currentTimeMillis / 1000L
                val sessionId = controller.currentSessionId()
                if (sessionId == null) {
                    Log.w(
                        "FirebaseCrashlytics",
                        "Tried to write a non-fatal exception while no session was open.",
                        null
                    )
                } else {
                    // param2 supplies the string map stored with the event, and param1 supplies
                    // the Throwable passed to persistEvent below.
                    val metadata = EventMetadata(sessionId, timestamp, param2 as Map<String, String>)
                    val reporter = controller.reporter
                    val message = "Persisting non-fatal event for session $sessionId"
                    if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                        Log.v("FirebaseCrashlytics", message, null)
                    }
                    reporter.persistEvent(param1 as Throwable, thread, "error", metadata, false)
                }
            }
            8 -> { // fetch the id token of the current user
                // forceRefresh may be null here but is forced with !! inside the try below, so a
                // null becomes a NullPointerException that the catch turns into an error reply.
                val forceRefresh = param2 as Boolean?
                val user = AuthUsers.currentUser(thiz as PigeonApp)
                val result = param1 as AuthResult
                // error is built only for failures: a missing user gives missingUser and a thrown
                // exception gives fromException, while success returns before result.error is
                // reached.
                val error = if (user == null) {
                    StringCodec.missingUser()
                } else {
                    try {
                        // Tasks.await blocks until the token task finishes and throws if called on
                        // the main thread, so this branch must run on a background thread.
                        result.success(
                            Callbacks.tokenResult(
                                Tasks.await(
                                    FirebaseAuth.getInstance(FirebaseApp.getInstance((user as UserRecord).appName))
                                        .h(user, forceRefresh!!)
                                )
                            )
                        )
                        return
                    } catch (e: Exception) {
                        StringCodec.fromException(e)
                    }
                }
                result.error(error)
            }
            9 -> { // describe a Firebase app for the plugin
                val app = param1 as FirebaseApp
                val source = param2 as TaskCompletionSource<Any?>

                try {
                    val name = app.name
                    val options = CorePlugin.toPigeonOptions(app.options)
                    val dataCollectionEnabled = app.isDataCollectionDefaultEnabled
                    // Blocks until the plugin constants for this app are available, so, like every
                    // Tasks.await here, it needs a background thread.
                    val constants = Tasks.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app))
                    val response = PigeonInitResponse()
                    // The null checks throw inside the try, so a missing name or constants
                    // completes the source with an exception rather than a partly filled response.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    response.name = name
                    response.options = options
                    response.dataCollectionEnabled = dataCollectionEnabled
                    if (constants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    response.pluginConstants = constants
                    source.setResult(response)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            10 -> {
                val source = param1 as TaskCompletionSource<Any?>
                val app = param2 as FirebaseApp
                val plugin = thiz as CrashlyticsPlugin
                try {
                    val map = ResultMap(0)
                    // Only an app named "[DEFAULT]" gets the flag, and the value is read from
                    // FirebaseApp.getInstance(), the default app, not from param2; any other app
                    // yields an empty map.
                    if (app.name == "[DEFAULT]") {
                        map.put("isCrashlyticsCollectionEnabled", CrashlyticsPlugin.isCollectionEnabled(plugin, FirebaseApp.getInstance()))
                    }
                    source.setResult(map)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            11 -> {
                val app = param1 as FirebaseApp
                val source = param2 as TaskCompletionSource<Any?>
                try {
                    val config = app.get(ConfigComponent::class.java).defaultConfig()
                    val properties = RemoteConfigPlugin.properties(config)
                    // The properties are copied into a new HashMap before "parameters" is added,
                    // so the map returned by properties is left unmodified.
                    val result = HashMap(properties)
                    result.put("parameters", RemoteConfigPlugin.parameters(config.all()))
                    source.setResult(result)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            12 -> { // convert the values to strings and apply them as custom signals
                val values = thiz as Map<*, *>
                val config = param1 as RemoteConfig
                val source = param2 as TaskCompletionSource<Any?>
                try {
                    val builder = SignalsBuilder(0)
                    // The builder's values are set to a new mutable HashMap, which the loop below
                    // fills.
                    builder.values = HashMap<String, String?>()
                    // Only String, Long, Int, Double and null values are kept, and any other type
                    // such as Boolean is skipped without error. An Int goes through Long, so 7
                    // becomes "7", and a Double 2.0 becomes "2.0".
                    for (entry in values.entries) {
                        val value = entry.value
                        if (value is String) {
                            (builder.values as MutableMap<String, String?>)[entry.key as String] = value
                        } else if (value is Long) {
                            (builder.values as MutableMap<String, String?>)[entry.key as String] =
                                value.toString()
                        } else if (value is Int) {
                            (builder.values as MutableMap<String, String?>)[entry.key as String] =
                                value
                                    .toLong()
                                    .toString()
                        } else if (value is Double) {
                            (builder.values as MutableMap<String, String?>)[entry.key as String] =
                                value.toString()
                        } else if (value == null) {
                            (builder.values as MutableMap<String, String?>)[entry.key as String] = null
                        }
                    }
                    val signals = CustomSignals(builder)
                    val call = TaskCall(2, config, signals)
                    // The signals are applied on the config's own executor and awaited here, so
                    // the source completes only after that call finishes or fails.
                    Tasks.await(Tasks.call(config.executor, call))
                    source.setResult(null)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            13 -> {
                val arguments = param1 as Map<*, *>
                val source = param2 as TaskCompletionSource<Any?>
                try {
                    val messaging = FirebaseMessaging.getInstance()
                    val enabled = arguments["enabled"]
                    // A missing or null "enabled" argument throws NullPointerException and a
                    // non-Boolean fails the cast, and both reach setException through the catch.
                    Objects.requireNonNull(enabled)
                    messaging.setAutoInitEnabled(enabled as Boolean)
                    val map = ResultMap(0)
                    // The result reports the flag read back from messaging, not the argument that
                    // was passed in.
                    map.put("isAutoInitEnabled", messaging.isAutoInitEnabled)
                    source.setResult(map)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            14 -> { // load an app icon as a Base64 PNG and post it back
                val loader = thiz as AppIconLoader
                val context = loader.context
                // Without a context this task returns before posting, so the pending reply
                // receives nothing from it.
                if (context == null) {
                    return
                }
                val pkg = param1 as String
                // Any failure, such as getApplicationIcon throwing for a package that is not
                // installed, makes runCatching yield null, so the reply gets a null icon rather
                // than an error.
                val icon: String? = runCatching {
                    context.packageManager.getApplicationIcon(pkg).let { drawable ->
                        val bitmap = if (drawable is BitmapDrawable) {
                            // A BitmapDrawable's own bitmap is encoded as is, at its own size.
                            drawable.bitmap
                        } else {
                            // Drawables without an intrinsic size, which report -1 or 0, are drawn
                            // into a 1 by 1 bitmap because createBitmap rejects sizes below 1.
                            val mutableBitmap = Bitmap.createBitmap(
                                if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1,
                                if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1,
                                Bitmap.Config.ARGB_8888
                            )
                            val canvas = Canvas(mutableBitmap)
                            drawable.setBounds(0, 0, canvas.width, canvas.height)
                            drawable.draw(canvas)
                            mutableBitmap
                        }
                        val outputStream = ByteArrayOutputStream()
                        // PNG is lossless, so the quality value does not change the output.
                        // NO_WRAP keeps the string on one line.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, outputStream)
                        Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
                    }
                }.getOrNull()
                // The result is posted to the loader's handler, so the reply is delivered on that
                // handler's thread rather than on this one.
                val handler = loader.handler
                val reply = param2 as PendingReply
                handler.post(ResultPost(20, reply, icon))
            }
            15 -> {
                val intent = param1 as Intent
                val source = param2 as TaskCompletionSource<Any?>
                val worker = thiz as IntentWorker
                try {
                    worker.handleIntent(intent)
                } finally {
                    // The source is completed with null in finally, so a waiter is released even
                    // when handleIntent throws; that exception still leaves run and is never set
                    // on the source.
                    source.setResult(null)
                }
            }
            16 -> { // check the certificate fingerprints of a URL and post the outcome
                val reply = param2 as Reply
                // handler is nullable, and when it is null every post below is skipped, so no
                // reply is sent.
                val handler = (thiz as CertificatePinner).handler
                // The argument casts sit outside the try, so a missing or mistyped url,
                // fingerprints, headers, timeout or type throws out of run before any reply is
                // posted.
                val arguments = (param1 as MethodInvocation).arguments as HashMap<String, Any>
                val url = arguments["url"] as String
                val fingerprints = arguments["fingerprints"] as List<String>
                val headers = arguments["headers"] as Map<String, String>
                val timeout = arguments["timeout"] as Int
                val requestType = arguments["type"] as String

                // Catch order matters: UnknownHostException and SocketTimeoutException are both
                // IOExceptions, so they must precede the IOException clause or it would take them;
                // anything else goes to ErrorReply.
                try {
                    if (CertificatePinner.check(
                            url, fingerprints,
                            headers, timeout, requestType
                        )
                    ) {
                        handler?.post(ReplyTask(reply as PendingReply, 4))
                        return
                    }
                    handler?.post(ReplyTask(reply as PendingReply, 5))
                } catch (e: UnknownHostException) {
                    handler?.post(ResultPost(25, reply as PendingReply, e))
                } catch (e: SocketTimeoutException) {
                    handler?.post(ResultPost(26, reply as PendingReply, e))
                } catch (e: IOException) {
                    handler?.post(ResultPost(27, reply as PendingReply, e))
                } catch (e: Exception) {
                    handler?.post(ErrorReply(reply as PendingReply, e, 2))
                }
            }
            17 -> {
                val initializer = thiz as Initializer
                val context = param1 as Context

                // Startup is attached to the context first, whether or not a loader ends up being
                // created.
                Startup.instance.attach(context)

                val profile = param2 as Profile

                // Any of the four collections may be null, and a null collection counts the same
                // as an empty one.
                val entries = arrayOf(profile.keys, profile.values, profile.groups, profile.extras)

                // A filter is only built when at least one entry is non-empty
                val hasData = entries.any { each -> each?.isNotEmpty() == true }
                val filter: ProfileFilter? = if (hasData) {
                    ProfileFilter(profile)
                } else null

                val componentBundle = initializer.components
                // Create the loader once, and only when there is a filter
                if (componentBundle.loader == null && filter != null) {
                    componentBundle.loader = ComponentLoader(componentBundle.source, componentBundle.store, filter)
                }

                // An existing loader is reused even when this profile has no data, so a later
                // empty profile still loads with the filter built from the first profile.
                val loader = componentBundle.loader
                // If no loader was ever created, this run loads nothing.
                loader?.load(context)
            }
            18 -> { // log a personalization assignment once per choice
                val personalization = thiz as Personalization
                val key = param1 as String
                val container = param2 as ConfigContainer

                val tracker = personalization.tracker
                // Without an analytics connector, the task returns before the choice is recorded,
                // so the same assignment can still be logged on a later run.
                val connector = tracker.connectorProvider.get() as AnalyticsConnector? ?: return
                val metadata = container.personalizationMetadata
                // Empty metadata, empty configs or no metadata object for this key all end the
                // task without logging.
                if (metadata.length() < 1) return
                val configs = container.configs
                if (configs.length() < 1) return

                val choice = metadata.optJSONObject(key) ?: return
                val choiceId = choice.optString("choiceId")
                // A missing choiceId reads as empty from optString and logs nothing.
                if (choiceId.isNotEmpty()) {
                    val assignments = tracker.assignments

                    // The check and the put happen under one lock, so concurrent tasks log a given
                    // choice for a key at most once. For example, a second run with key "k" and
                    // choice "c1" returns here, while a change to "c2" replaces the stored value
                    // and logs again.
                    synchronized(assignments) {
                        if (choiceId == assignments[key]) {
                            return
                        }
                        assignments.put(key, choiceId)
                    }
                    val bundle = Bundle().apply {
                        putString("arm_key", key)
                        putString("arm_value", configs.optString(key))
                        putString("personalization_id", choice.optString("personalizationId"))
                        // armIndex is -1 when the choice has no armIndex.
                        putInt("arm_index", choice.optInt("armIndex", -1))
                        putString("group", choice.optString("group"))
                    }
                    (connector as ConnectorImpl).logEvent("fp", "personalization_assignment", bundle)
                    connector.logEvent("fp", "_fpc", Bundle().apply {
                        putString("_fpid", choiceId)
                    })
                }
            }
            19 -> {
                val callbacks = thiz as SessionCallbacks
                val cameraCaptureSession = param1 as CameraCaptureSession
                val surface = param2 as Surface
                callbacks.callback.onSurfacePrepared(cameraCaptureSession, surface)
            }
            else -> { // load the EmojiCompat font on the given executor
                val loader = thiz as FontLoader
                val callback = param1 as Callbacks
                val executor = param2 as ThreadPoolExecutor
                try {
                    // create returns null when no font provider is available, and that case is
                    // thrown so the same catch handles it like any other failure.
                    val config = FontConfigs.create(loader.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    } else {
                        val impl = config.loader
                        // The executor is assigned under the loader's lock, so code that reads it
                        // under the same lock sees this value.
                        synchronized(impl.lock) {
                            impl.executor = executor
                        }
                        config.loader.load(LoadCallback(callback, executor))
                    }
                } catch (e: Throwable) {
                    // On failure the callback is told first and the executor is then shut down, so
                    // it takes no further work; on success the executor keeps running.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
        }
    }
}
