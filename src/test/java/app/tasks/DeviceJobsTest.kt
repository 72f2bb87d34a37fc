/*
 * Checks a TaskRunner, made from up to three objects and an int type, that selects a device job by
 * that type. The jobs covered are: dropping a tracked request (0), ending a view transition (1),
 * picking a device id (2), putting a map entry (5) and choosing between two runnables (4, 6). The
 * rest are loading an app icon (14), a pinned-certificate check over a channel call (16), startup
 * profile setup (17), a camera surface callback (19) and an emoji font load (20). Jobs that reply
 * on the main looper are drained with idle before asserting, and Rec collects channel replies in
 * call order.
 */
package app.tasks

import android.content.pm.*
import android.graphics.*
import android.graphics.drawable.*
import android.hardware.camera2.CameraCaptureSession
import android.net.Uri
import android.os.*
import android.provider.Settings
import android.util.Base64
import android.view.*
import android.widget.FrameLayout
import blocks.DefaultBlock
import bridge.Callbacks
import camera.SessionCallbacks
import channel.*
import com.sun.net.httpserver.*
import effects.*
import emoji.FontLoader
import fonts.FontConfigs
import icons.AppIconLoader
import identity.IdService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import pinning.CertificatePinner
import requests.TrackedRequest
import runtime.RunSwitch
import settings.Profile
import setup.*
import support.*
import versions.*
import boot.Startup
import java.io.File
import java.net.InetSocketAddress
import java.security.*
import java.util.concurrent.*
import javax.net.ssl.*
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Successes add their value and errors add only their code, both to one list, so several runs
     * can be compared in one assertion; notImplemented adds nothing.
     */
    class Rec : MethodResult {
        val values = ArrayList<Any?>()
        override fun success(result: Any?) { values.add(result) }
        override fun error(code: String, message: String?, details: Any?) { values.add(code) }
        override fun notImplemented() = Unit
    }

    @Test fun dropRequest() {
        val m = RequestMonitor()
        val r = TrackedRequest("u").also { m.activeRequests.add(it) }
        // Type 0 removes the request from the monitor's active set; the listener keeps its default
        // methods.
        TaskRunner(m, object : RequestListener {}, r, 0).run()
        assertTrue(m.activeRequests.isEmpty())
    }

    @Test fun endTransition() {
        val container = FrameLayout(ctx)
        val view = View(ctx).also { container.addView(it) }
        // Starting a transition before removeView keeps the removed view as a disappearing child,
        // so its parent stays set until the transition ends.
        container.startViewTransition(view)
        container.removeView(view)
        val controller = EffectController()
        val effect = TransitionEffect(EffectInfo(controller))
        var after: Any? = null
        // The completion callback captures view.parent at that moment, so after == null shows the
        // transition was ended before the effect completed.
        controller.whenComplete(effect) { after = view.parent }
        TaskRunner(container, view, effect, 1).run()
        assertTrue(effect in controller.done && after == null && view.parent == null)
    }

    @Test fun pickIdAndApplyEntry() {
        // An empty ANDROID_ID makes V1 fall back, while V3 gives the secondary id.
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "")
        val got = ArrayList<IdResult>()
        val listener = { r: IdResult -> got.add(r); Unit }
        for (v in listOf(ApiVersion.V1, ApiVersion.V3)) TaskRunner(listener, IdService(ctx), v, 2).run()
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "dev1")
        TaskRunner(listener, IdService(ctx), ApiVersion.V1, 2).run()
        assertEquals(listOf("fallback", "secondary", "primary"), got.map { it.label })
        // The third result matches the first apart from label and primary, so fallback and
        // secondary stay the same across IdService instances.
        assertEquals(got[0].copy(label = "primary", primary = "dev1"), got[2])
        assertTrue(got[0].fallback.isNotEmpty() && got[0].secondary != got[0].fallback)
        val target = EntryTarget()
        // Type 5 puts the entry's key and value into the target.
        TaskRunner(IdService(ctx), target, mapOf("k" to "v").entries.first(), 5).run()
        assertEquals(mapOf("k" to "v"), target.values)
    }

    @Test fun runBlock() {
        val res = Ref.ObjectRef<Any?>()
        // The two-argument form stores DefaultBlock's instance in the Ref holder and counts the
        // latch down, both before run returns.
        val latch = CountDownLatch(1).also { TaskRunner(res, it).run() }
        assertEquals(DefaultBlock.instance(), res.element)
        assertEquals(0, latch.count)
    }

    @Test fun gates() {
        val ran = ArrayList<String>()
        val a = Runnable { ran.add("a") }
        val b = Runnable { ran.add("b") }
        for (on in listOf(true, false)) {
            // Types 4 and 6 run a when their gate is on and b when it is off, so the two passes
            // give a, a, b, b.
            TaskRunner(RunGate(on), a, b, 4).run()
            TaskRunner(RunSwitch(on), a, b, 6).run()
        }
        assertEquals(listOf("a", "a", "b", "b"), ran)
    }

    @Test fun appIcon() {
        val got = Rec()
        val app = "some.app"
        // The package needs an application info for the icon lookup to find it; it is given a
        // solid red icon.
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply { packageName = app; applicationInfo = ApplicationInfo().apply { packageName = app } })
        shadowOf(ctx.packageManager).setApplicationIcon(app, ColorDrawable(Color.RED))
        for (pkg in listOf(app, "no.such.app")) TaskRunner(AppIconLoader(ctx, main), pkg, got, 14).run()
        TaskRunner(AppIconLoader(null, main), app, got, 14).run()
        // Replies are posted to the main handler, so got stays empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // The reply is Base64; bytes 1 to 3 of a PNG file are the ASCII letters PNG, so this shows
        // the icon was encoded as PNG.
        assertEquals("PNG", String(Base64.decode(got.values[0] as String, 0), 1, 3))
        // An unknown package and a loader without a context both reply success with null.
        assertEquals(listOf(null), got.values.drop(1))
    }

    @Test fun pinning() {
        val ks = File(ctx.cacheDir, "ks.p12")
        val pass = "secret".toCharArray()
        // keytool from the running JDK writes a self-signed RSA key pair for CN=localhost, valid
        // one day, into a PKCS12 file; waitFor makes sure the file exists before loading.
        ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.path,
            "-storepass", "secret", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1").inheritIO().start().waitFor()
        val store = KeyStore.getInstance("PKCS12").apply { ks.inputStream().use { load(it, pass) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, pass) }
        // Port 0 lets the system pick a free port, read back later from server.address.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
        // Every request gets 204; -1 means no response body follows.
        server.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        server.start()
        // The fingerprint is the SHA-256 of the DER certificate as colon-joined uppercase hex
        // pairs, such as 0A:FF.
        val fp = MessageDigest.getInstance("SHA-256").digest(store.getCertificate("s").encoded).joinToString(":") { "%02X".format(it) }
        val url = "https://127.0.0.1:${server.address.port}/"
        val got = Rec()
        // Type 16 with the method name check; args is copied into a mutable HashMap.
        fun check(args: Map<String, Any>) = TaskRunner(CertificatePinner(main), ChannelCall("check", HashMap(args)), got, 16).run()
        val args = mapOf("url" to url, "fingerprints" to listOf(fp), "headers" to mapOf("A" to "b"), "timeout" to 5, "type" to "SHA256")
        try {
            check(args)
            // A fingerprint that does not match the server's gives CONNECTION_NOT_SECURE.
            check(args + ("fingerprints" to listOf("00")))
            // The empty label is refused before any DNS query.
            check(args + ("url" to "https://unknown..invalid/"))
        } finally {
            server.stop(0)
        }
        // Without headers the call throws straight out of run instead of replying.
        assertThrows(NullPointerException::class.java) { check(args - "headers") }
        shadowOf(Looper.getMainLooper()).idle()
        // The three replies arrive only after the idle, in call order.
        assertEquals(listOf("CONNECTION_SECURE", "CONNECTION_NOT_SECURE", "UNKNOWN_HOST"), got.values)
    }

    @Test fun profile() {
        // Three stored components: net.a and ui.b carry prefixes, and the plain key c has the
        // value on.
        ctx.getSharedPreferences("components", 0).edit().putString("net.a", "1").putString("ui.b", "2").putString("c", "on").commit()
        val store = Store()
        val init = Initializer(Components("components", store))
        // With an empty third list, startup records the context but no loader is made.
        TaskRunner(init, ctx, Profile(null, null, emptyList(), null), 17).run()
        assertSame(ctx, Startup.instance.context)
        assertNull(init.components.loader)
        // This profile loads net.a and c and leaves ui.b out.
        TaskRunner(init, ctx, Profile(null, listOf("on"), listOf("net"), null), 17).run()
        val loader = init.components.loader
        assertEquals(mapOf("net.a" to "1", "c" to "on"), store.loaded)
        store.loaded.clear()
        // An all-null profile reuses the loader built above and loads two entries again.
        TaskRunner(init, ctx, Profile(null, null, null, null), 17).run()
        assertSame(loader, init.components.loader)
        assertEquals(2, store.loaded.size)
    }

    @Test fun surfacePrepared() {
        val got = ArrayList<Any>()
        val callback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) = Unit
            override fun onConfigureFailed(s: CameraCaptureSession) = Unit
            override fun onSurfacePrepared(s: CameraCaptureSession, surface: Surface) { got.addAll(listOf(s, surface)) }
        }
        // The session class is hidden, so Robolectric creates it; the Surface is built on a
        // SurfaceTexture.
        val s = listOf(Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl"), Surface(SurfaceTexture(0)))
        // Type 19 hands the session and surface, in that order, to onSurfacePrepared.
        TaskRunner(SessionCallbacks(callback), s[0], s[1], 19).run()
        assertEquals(s, got)
    }

    @Test fun emojiFont() {
        val events = ArrayList<Any?>()
        val callbacks = object : Callbacks {
            override fun onLoaded(font: ByteArray) { events.add(String(font)) }
            override fun onFailed(t: Throwable?) { events.add(t?.message) }
        }
        // awaitTermination can only return true after shutdown, so each load relies on the job
        // shutting the executor down once it has called back.
        fun load() = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()).also {
            TaskRunner(FontLoader(ctx), callbacks, it, 20).run()
            assertTrue(it.awaitTermination(5, TimeUnit.SECONDS))
        }
        // With no font provider installed, the load fails with the message shown in the expected
        // list.
        load()
        shadowOf(ctx.packageManager).addOrUpdateProvider(ProviderInfo().apply { authority = FontConfigs.AUTHORITY; packageName = "fonts"; name = "fonts.Provider" })
        // The provider and its emoji stream make the second load deliver the bytes of "font".
        shadowOf(ctx.contentResolver).registerInputStream(Uri.parse("content://${FontConfigs.AUTHORITY}/emoji"), "font".byteInputStream())
        load()
        assertEquals(listOf("EmojiCompat font provider not available on this device.", "font"), events)
    }
}
