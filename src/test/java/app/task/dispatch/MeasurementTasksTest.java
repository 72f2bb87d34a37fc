/*
 * Checks that a TaskDispatcher, built from up to three objects and an int kind, carries out the
 * measurement work picked by that kind. The kinds covered are: applying batch upload results to
 * the upload queue and per-host backoff state (3); storing conditional properties, user attributes
 * and events (4, 7, 6, 5); reporting upload status (8); handing out the app instance id (9, 10);
 * and finishing a job (11). Each test gets its own MeasurementManager, and close releases its
 * database and scheduler looper afterwards. Most tasks go through run, which posts them to that
 * looper and drains it at once, and results are read back with SQL through num.
 */
package app.task.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.internal.measurement.zzgo;
import com.google.android.gms.measurement.internal.MeasurementServiceStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jobs.JobHolder;
import measurement.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksTest {
    final MeasurementManager m = new MeasurementManager(RuntimeEnvironment.getApplication());
    final EventProcessor p = new EventProcessor(m);
    final AppRequest req = new AppRequest("app");
    /**
     * db comes straight from the manager's database, so num sees whatever the tasks wrote without
     * going through the manager.
     */
    final SQLiteDatabase db = m.database.getDatabase();

    /**
     * Runs even when a test fails, so the database handle is closed and the looper stops before
     * the next test builds a new manager.
     */
    @After
    public void close() {
        m.database.close();
        m.scheduler().getLooper().quit();
    }

    // Runs the task on the measurement thread and rethrows what it threw.
    void run(Object first, Object second, Object third, int kind) {
        // A one-slot array lets the posted lambda hand a throwable back, since a lambda can only
        // capture effectively final locals.
        Throwable[] error = new Throwable[1];
        m.scheduler().post(() -> {
            try {
                new TaskDispatcher(first, second, third, kind).run();
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        // Idling the shadow looper runs everything posted to it before returning, so the task has
        // finished by the time error[0] is checked.
        shadowOf(m.scheduler().getLooper()).idle();
        // Wrapping keeps the task's own exception as the cause, so the test fails with its stack
        // trace.
        if (error[0] != null) throw new AssertionError(error[0]);
    }

    long num(String sql, Object... args) {
        // Every argument is bound as its String form, so rowid 1 becomes "1". With no arguments
        // null is passed, which suits queries without placeholders. The value is the first column
        // of the first row.
        return DatabaseUtils.longForQuery(db, sql, args.length == 0 ? null : List.of(args).stream().map(String::valueOf).toArray(String[]::new));
    }

    /**
     * Inserts one queued batch for app "app" whose upload_uri host is sgtm.test, the key later
     * looked up in backoffStates, and returns the new rowid.
     */
    long queue(UploadType type) {
        ContentValues v = new ContentValues();
        v.put("app_id", "app");
        v.put("measurement_batch", new byte[]{1});
        v.put("upload_uri", "https://sgtm.test/g/collect");
        v.put("upload_type", type.code());
        v.put("creation_timestamp", 1L);
        return db.insert("upload_queue", null, v);
    }

    @Test
    public void uploadResult() {
        long row = queue(UploadType.SGTM), signal = queue(UploadType.GOOGLE_SIGNAL_PENDING);
        BatchUploadResult backoff = new BatchUploadResult(row, UploadStatus.BACKOFF.code(), 0);
        // Kind 3 takes processor, request and result. A BACKOFF for row creates backoff state
        // keyed by the host of the row's upload_uri.
        run(p, req, backoff, 3);
        SgtmBackoffState state = m.backoffStates.get("sgtm.test");
        long firstRetry = state.nextRetryTime;
        // The second backoff for the same host updates the very object read into state above,
        // which is why state shows the new counts.
        run(p, req, backoff, 3);
        assertEquals(2, state.attempts);
        assertTrue(state.nextRetryTime > firstRetry);
        assertEquals(2, num("SELECT retry_count FROM upload_queue WHERE rowid=?", row));
        // Rowid 99 matches no queued row, so this success deletes nothing and both rows stay.
        run(p, req, new BatchUploadResult(99, UploadStatus.SUCCESS.code(), signal), 3);
        assertEquals(2, num("SELECT count(*) FROM upload_queue"));
        // A success for the real row clears every backoff state and deletes that row. It also
        // turns the signal row from GOOGLE_SIGNAL_PENDING into GOOGLE_SIGNAL and leaves one
        // pending JobScheduler job.
        run(p, req, new BatchUploadResult(row, UploadStatus.SUCCESS.code(), signal), 3);
        assertTrue(m.backoffStates.isEmpty());
        assertEquals(0, num("SELECT count(*) FROM upload_queue WHERE rowid=?", row));
        assertEquals(UploadType.GOOGLE_SIGNAL.code(), num("SELECT upload_type FROM upload_queue WHERE rowid=?", signal));
        assertEquals(1, m.context.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        // The flag is static, so the finally block restores it even if run fails, keeping later
        // tests on the default.
        ConfigFlags.sgtmClientUpload.value = false;
        try {
            run(p, req, new BatchUploadResult(signal, UploadStatus.BACKOFF.code(), 0), 3);
        } finally {
            ConfigFlags.sgtmClientUpload.value = true;
        }
        // With client upload switched off, a BACKOFF for the signal row creates no backoff state
        // and leaves its retry_count at 0.
        assertTrue(m.backoffStates.isEmpty());
        assertEquals(0, num("SELECT retry_count FROM upload_queue WHERE rowid=?", signal));
    }

    @Test
    public void propertiesAndEvent() {
        // Kind 4 stores a conditional property and kind 7 a user attribute; each ServiceEvent
        // carries the name and value.
        run(new ConditionalProperty(new ServiceEvent("cp", "on")), req, p, 4);
        run(new ServiceEvent("up", 5L), req, p, 7);
        assertEquals("on", DatabaseUtils.stringForQuery(db, "SELECT value FROM conditional_properties WHERE app_id=? AND name=?", new String[]{"app", "cp"}));
        assertEquals(5, num("SELECT value FROM user_attributes WHERE app_id=? AND name=?", "app", "up"));
        // A null value under the same name deletes the stored row, so both tables end up empty and
        // the two counts sum to 0.
        run(new ConditionalProperty(new ServiceEvent("cp", null)), req, p, 4);
        run(new ServiceEvent("up", null), req, p, 7);
        assertEquals(0, num("SELECT count(*) FROM conditional_properties") + num("SELECT count(*) FROM user_attributes"));
        Bundle b = new Bundle();
        b.putLong("value", 3);
        // Kind 6 takes the app id as a plain string rather than the request, and stores the event
        // with its origin and timestamp.
        run(new EventParcel("buy", new EventParams(b), "app", 7L), "app", p, 6);
        // The params bundle is stored as JSON, so value 3 reads back as {"value":3} after name
        // buy, origin app and timestamp 7.
        assertEquals("buy app 7 {\"value\":3}", DatabaseUtils.stringForQuery(db, "SELECT name || ' ' || origin || ' ' || timestamp || ' ' || params FROM events WHERE app_id=?", new String[]{"app"}));
    }

    /**
     * Sends one event with a single string parameter through kind 5, always with origin "app" and
     * timestamp 1.
     */
    void ees(String name, String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        run(new EventParcel(name, new EventParams(b), "app", 1L), req, p, 5);
    }

    @Test
    public void eesProcessing() {
        // Sent before any config is set, yet the expected list shows it stored under the name
        // _cmpx.
        ees("_cmp", "_cis", "referrer API");
        // From this config on, the expected rows show three effects: _s gets k rewritten to v, buy
        // is followed by an added big_buy row with the same params, and refund is stored
        // unchanged.
        m.eventCache.setConfig("app", new zzgo(new String[]{"session_start", "set", "k", "v"}, new String[]{"buy", "create", "big_buy"}, new String[]{"refund", "require", "amount"}));
        ees("_s", "k", "old");
        ees("buy", "k", "x");
        ees("refund", "k", "x");
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name || ' ' || params FROM events ORDER BY rowid", null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        assertEquals(List.of("_cmpx {\"_cis\":\"referrer API\"}", "_s {\"k\":\"v\"}", "buy {\"k\":\"x\"}", "big_buy {\"k\":\"x\"}", "refund {\"k\":\"x\"}"), out);
    }

    @Test
    public void uploadStatus() {
        BatchUploader up = new BatchUploader(m);
        BatchUploadResult result = new BatchUploadResult(4, UploadStatus.FAILURE.code(), 0);
        // Run directly on the test thread; with no service the status is dropped, only a
        // discarding message is logged and lastActiveTime stays 0.
        new TaskDispatcher(up, req, result, 8).run();
        assertEquals(0, up.lastActiveTime);
        assertTrue(ShadowLog.getLogsForTag("Measurement").get(0).msg.startsWith("[sgtm] Discarding data"));
        MeasurementServiceStandIn service = new MeasurementServiceStandIn();
        up.service = service;
        // Once a service is set, the FAILURE status is passed on under rowid 4 and lastActiveTime
        // is stamped.
        new TaskDispatcher(up, req, result, 8).run();
        assertEquals(UploadStatus.FAILURE.code(), (int) service.uploadStatuses.get(4L));
        assertTrue(up.lastActiveTime > 0);
    }

    // Kind 9 with the caller waiting; fails unless the task wakes it.
    String blocking(BatchUploader up) throws InterruptedException {
        AtomicReference<String> ref = new AtomicReference<>("before");
        // The lock is taken before the task's thread starts and is released only by wait, so a
        // wake-up from the task cannot come before the caller waits and be lost.
        synchronized (ref) {
            long start = System.nanoTime();
            new Thread(new TaskDispatcher(ref, req, up, 9)).start();
            // wait returns on timeout as well as on a wake-up. The 10 s bound (10_000_000_000 ns)
            // tells the two apart, since a timeout takes 20 s.
            ref.wait(20000);
            assertTrue(System.nanoTime() - start < 10_000_000_000L);
        }
        return ref.get();
    }

    String listener(BatchUploader up) {
        String[] got = {"none"};
        // Kind 10 replies through the callback on the calling thread; got starts at "none" so a
        // null reply can be told from no reply.
        new TaskDispatcher(req, (com.google.android.gms.internal.measurement.zzcy) id -> got[0] = id, up, 10).run();
        return got[0];
    }

    @Test
    public void appInstanceId() throws InterruptedException {
        BatchUploader up = new BatchUploader(m);
        // With no service the blocked caller is woken with its value still "before", and the
        // listener receives null.
        assertEquals("before", blocking(up));
        assertNull(listener(up));
        up.service = new MeasurementServiceStandIn();
        // With a service, both paths return the same id, which is also cached in memory and saved
        // under app_instance_id.
        String id = blocking(up);
        assertEquals(id, listener(up));
        assertEquals(id, m.services.instanceIdStore.cachedInstanceId.get());
        assertEquals(id, m.services.deviceStore.preferences.getString("app_instance_id", null));
        // Denying analytics storage consent makes both paths return null and clears the cached and
        // saved id.
        m.services.deviceStore.setConsent(ConsentType.ANALYTICS_STORAGE, false);
        assertNull(blocking(up));
        assertNull(listener(up));
        assertNull(m.services.instanceIdStore.cachedInstanceId.get());
        assertFalse(m.services.deviceStore.preferences.contains("app_instance_id"));
    }

    @Test
    public void jobDone() {
        // JobParameters has no public constructor, so Robolectric builds the instance.
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        JobParameters[] got = new JobParameters[1];
        // Kind 11 hands the very same params object to the JobHolder's callback, which assertSame
        // checks.
        new TaskDispatcher(new JobHolder(done -> got[0] = done), new Logger(), params, 11).run();
        assertSame(params, got[0]);
    }
}
