/*
 * Ties measurement for one Context together. It builds the service locator and the database, and
 * starts a HandlerThread named measurement whose Looper drives the Scheduler. Events and
 * properties go straight into SQLite through the database, keyed by app id. The worker-thread and
 * readiness checks both depend on that thread, and checkReady throws once the thread has stopped.
 */
package measurement;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;

import org.json.JSONObject;

import java.util.HashMap;

import clock.WallClock;

/** Measurement of one Context: its database, caches and worker thread. */
public final class MeasurementManager {
    public final Context context;
    public final ServiceLocator services;
    public final MeasurementDatabase database;
    public final EventCache eventCache = new EventCache();
    public final EventUtils eventUtils = new EventUtils();
    // sGTM backoff states by destination.
    public final HashMap<String, SgtmBackoffState> backoffStates = new HashMap<>();
    /**
     * Assigned last in the constructor, only after the thread has started.
     */
    private final Scheduler scheduler;

    public MeasurementManager(Context context) {
        this.context = context;
        services = new ServiceLocator(context);
        // The database receives this while scheduler is still unassigned. Its constructor reads
        // only services, which is already set.
        database = new MeasurementDatabase(context, this);
        HandlerThread thread = new HandlerThread("measurement");
        // The thread must be started before getLooper, which waits until the looper exists.
        // Nothing in this class quits it.
        thread.start();
        scheduler = new Scheduler(thread.getLooper());
    }

    public static void checkInitialized(Object component) {
        ServiceLocator.checkComponent(component);
    }

    public MeasurementConfig config() {
        return services.config;
    }

    public Logger logger() {
        return services.logger;
    }

    public WallClock clock() {
        return services.clock;
    }

    public Scheduler scheduler() {
        return scheduler;
    }

    public void checkOnWorkerThread() {
        scheduler.checkOnWorkerThread();
    }

    // Ready while the worker thread runs.
    public void checkReady() {
        // Checks the Looper's thread, which is the one started in the constructor.
        if (!scheduler.getLooper().getThread().isAlive()) {
            throw new IllegalStateException("Measurement thread not running");
        }
    }

    // One upload job an app, run by the app's job service.
    public void scheduleUpload(String appId) {
        // The job id is appId.hashCode(), so scheduling again for the same app replaces its
        // pending job. Two app ids with the same hash share one job.
        JobInfo job = new JobInfo.Builder(appId.hashCode(), new ComponentName(context, "measurement.AppMeasurementJobService"))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }

    public void handleEvent(EventParcel event, String appId) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", event.name);
        values.put("origin", event.origin);
        values.put("timestamp", event.timestamp);
        // Params are stored as JSON text, with nested Bundles as nested objects, so a Bundle
        // holding count=2 becomes {"count":2}.
        values.put("params", new JSONObject(EventUtils.toMap(event.params.bundle, true)).toString());
        // insertOrThrow raises SQLException instead of returning -1 when the insert fails.
        database.getDatabase().insertOrThrow("events", null, values);
    }

    public void setConditionalProperty(ConditionalProperty property, AppRequest request) {
        putProperty("conditional_properties", request.appId, property.property);
    }

    public void removeConditionalProperty(ConditionalProperty property, AppRequest request) {
        // A conditional property is removed by the name of the property it wraps.
        deleteProperty("conditional_properties", request.appId, property.property.name);
    }

    public void setUserProperty(ServiceEvent property, AppRequest request) {
        putProperty("user_attributes", request.appId, property);
    }

    public void removeUserProperty(String name, AppRequest request) {
        deleteProperty("user_attributes", request.appId, name);
    }

    private void putProperty(String table, String appId, ServiceEvent property) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", property.name);
        // putObject stores whatever type getValue returns, so the untyped value column keeps Long,
        // Double or String values. An unsupported type throws IllegalArgumentException.
        values.putObject("value", property.getValue());
        // CONFLICT_REPLACE deletes any row with the same app id and name first, so setting a
        // property twice keeps only the latest value.
        database.getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void deleteProperty(String table, String appId, String name) {
        // Removing a name that was never set deletes nothing and is not an error.
        database.getDatabase().delete(table, "app_id=? AND name=?", new String[]{appId, name});
    }
}
