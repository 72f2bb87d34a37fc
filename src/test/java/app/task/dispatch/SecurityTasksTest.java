/*
 * Checks three jobs a TaskDispatcher runs. Kind 1 sends a crash report through a RetryPolicy after
 * a delay derived from the rate and queue, and completes a TaskCompletionSource with the report or
 * a failure. The two-argument form sets up a ComponentBundle for a context, including its package
 * scan and the AndroidKeyStore key behind secure storage. Kind 16 forwards a message-handled
 * notice and counts down a latch. Log output is read back through ShadowLog.
 */
package app.task.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import keystore.AndroidKeyStoreStandIn;
import messaging.InstanceIdManager;
import messaging.PushTask;
import messaging.ServiceIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import reports.CrashReport;
import security.ComponentBundle;
import security.ContextComponent;
import sending.ReportTransport;
import sending.RetryPolicy;

@RunWith(RobolectricTestRunner.class)
public class SecurityTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sendsCrashReportAtLimitedRate() throws Exception {
        // Marks debug output for this tag as loggable, so the delay message shows up in ShadowLog.
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.DEBUG);
        File sent = new File(context.getCacheDir(), "sent.txt");
        CrashReport first = new CrashReport("r1");
        ArrayBlockingQueue<CrashReport> queue = new ArrayBlockingQueue<>(4, false, List.of(first, new CrashReport("r2")));
        // 6000 a minute is 10 ms a report; one report left in the queue doubles it.
        RetryPolicy policy = new RetryPolicy(6000, 2, queue, new ReportTransport(sent));
        // The counter starts at 5 so that its reset to 0 after a successful send is visible.
        policy.counter.value.set(5);
        TaskCompletionSource<CrashReport> source = new TaskCompletionSource<>();
        // The send runs on the test thread, so the source is complete when run returns, and the
        // file holds the report id followed by a newline.
        new TaskDispatcher(first, source, policy, 1).run();
        assertEquals(first, source.getTask().getResult());
        assertEquals("r1\n", Files.readString(sent.toPath()));
        assertEquals(0, policy.counter.value.get());
        assertEquals("Delay for: 0.02 s for report: r1", ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).msg);

        // The transport's target lies under sent.txt, which is a regular file, so the write cannot
        // succeed. The failure reaches the source rather than being thrown from run.
        RetryPolicy broken = new RetryPolicy(6000, 2, queue, new ReportTransport(new File(sent, "x")));
        TaskCompletionSource<CrashReport> failed = new TaskCompletionSource<>();
        new TaskDispatcher(first, failed, broken, 1).run();
        assertFalse(failed.getTask().isSuccessful());
    }

    @Test
    public void configuresSecurityComponents() throws Exception {
        // Registering this provider makes KeyStore.getInstance("AndroidKeyStore") work on the JVM.
        // The alias is deleted so the first setup has to create the key.
        Security.addProvider(new AndroidKeyStoreStandIn());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("secure_storage_key");
        ComponentBundle bundle = new ComponentBundle();
        new TaskDispatcher(bundle, context).run();
        CountDownLatch scanned = new CountDownLatch(1);
        // The latch job is queued on the scanner's own executor and the main looper is idled
        // afterwards, giving the scan time to finish before packages is checked.
        bundle.packageScanner.execute(scanned::countDown);
        scanned.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bundle.packageScanner.packages.contains(context.getPackageName()));
        // All four components must hold the very context passed to the dispatcher.
        for (ContextComponent component : List.of(bundle.contextComponent, bundle.listenerManager, bundle.contextMonitor, bundle.contextObserver)) {
            assertEquals(context, component.context);
        }
        assertTrue(keyStore.containsAlias("secure_storage_key"));

        // Without a secure lock the key is not verified and what secure storage holds stays.
        keyStore.setEntry("secure_storage_key", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[7], "AES")), null);
        bundle.secureStorage.preferences.edit().putString("secret", "s").apply();
        new TaskDispatcher(bundle, context).run();
        assertEquals(7, keyStore.getKey("secure_storage_key", null).getEncoded().length);
        assertEquals("s", bundle.secureStorage.preferences.getString("secret", null));

        // On a secure device the invalidated key is rebuilt and secure storage is cleared.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        new TaskDispatcher(bundle, context).run();
        // The rebuilt key is 32 bytes, 256 bits, where the planted one had 7.
        assertEquals(32, keyStore.getKey("secure_storage_key", null).getEncoded().length);
        assertFalse(bundle.secureStorage.preferences.contains("secret"));
    }

    @Test
    public void reportsNotificationHandled() throws Exception {
        // received belongs to the process-wide InstanceIdManager's service, so it collects every
        // notice sent in this test.
        List<PushTask> received = InstanceIdManager.getInstance(context).service.received;
        Intent intent = new Intent().putExtra("message_id", "m1").putExtra("google.product_id", 7);
        // Each run must count its latch down within 5 s, and the two sends get consecutive ids.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            new TaskDispatcher(context, new ServiceIntent(intent), latch, 16).run();
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        }
        assertEquals(2, received.size());
        assertEquals(received.get(0).id + 1, received.get(1).id);
        // The notice carries message_id as google.message_id, the product id as sent, and a
        // supports_message_handled flag.
        Bundle data = received.get(1).data;
        assertEquals("m1", data.getString("google.message_id"));
        assertEquals(7, data.getInt("google.product_id"));
        assertTrue(data.getBoolean("supports_message_handled"));

        CountDownLatch latch = new CountDownLatch(1);
        // An intent with no message_id still releases the latch but sends nothing, so received
        // stays at 2.
        new TaskDispatcher(context, new ServiceIntent(new Intent()), latch, 16).run();
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(2, received.size());
    }
}
