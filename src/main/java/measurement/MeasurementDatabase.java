/*
 * Owns the measurement SQLite file. On first open it creates the upload queue, events, user
 * attribute and conditional property tables, and it offers row operations on the upload queue. The
 * thread and readiness checks are forwarded to MeasurementManager.
 */
package measurement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public final class MeasurementDatabase extends SQLiteOpenHelper {
    final MeasurementManager manager;
    public final ServiceLocator services;

    MeasurementDatabase(Context context, MeasurementManager manager) {
        // This is version 1 with no cursor factory. SQLiteOpenHelper opens the file lazily, on the
        // first getDatabase call, not here.
        super(context, "measurement.db", null, 1);
        this.manager = manager;
        this.services = manager.services;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // upload_queue declares no key column, so its rows are addressed by SQLite's implicit
        // rowid.
        db.execSQL("CREATE TABLE upload_queue (app_id TEXT NOT NULL, measurement_batch BLOB NOT NULL, upload_uri TEXT NOT NULL, upload_headers TEXT, upload_type INTEGER NOT NULL, retry_count INTEGER NOT NULL DEFAULT 0, creation_timestamp INTEGER NOT NULL, associated_row_id INTEGER, last_upload_timestamp INTEGER)");
        // events has no key, so repeated identical events are all kept.
        db.execSQL("CREATE TABLE events (app_id TEXT, name TEXT, origin TEXT, timestamp INTEGER, params TEXT)");
        // The composite primary key lets a CONFLICT_REPLACE insert overwrite a property with the
        // same app and name.
        db.execSQL("CREATE TABLE user_attributes (app_id TEXT, name TEXT, value, PRIMARY KEY (app_id, name))");
        db.execSQL("CREATE TABLE conditional_properties (app_id TEXT, name TEXT, value, PRIMARY KEY (app_id, name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema: nothing to migrate.
    }

    public SQLiteDatabase getDatabase() {
        // Always returns the writable database, which SQLiteOpenHelper caches after the first
        // open.
        return getWritableDatabase();
    }

    public QueuedBatch createQueuedBatch(String appId, long rowId, byte[] batch, String uploadUri, String uploadHeaders, int uploadType, int retryCount, long creationTimestamp, long associatedRowId, long lastUploadTimestamp) {
        // Only the host of uploadUri reaches the QueuedBatch; the host is null when the string has
        // none.
        return new QueuedBatch(Uri.parse(uploadUri).getHost());
    }

    public void deleteQueuedBatch(Long rowId) {
        // Deleting a row id that no longer exists removes nothing and raises no error.
        getDatabase().delete("upload_queue", "rowid=?", new String[]{String.valueOf(rowId)});
    }

    public void incrementRetryCount(Long rowId) {
        // The increment is done in SQL, so no read is needed first. A null rowId matches no row.
        getDatabase().execSQL("UPDATE upload_queue SET retry_count = retry_count + 1 WHERE rowid=?", new Object[]{rowId});
    }

    public void checkInitialized() {
        manager.checkReady();
    }

    public void checkOnWorkerThread() {
        manager.checkOnWorkerThread();
    }
}
