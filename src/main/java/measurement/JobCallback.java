/*
 * Receives the JobParameters of the upload job that has finished.
 */
package measurement;

import android.app.job.JobParameters;

/** Handed in by the job service: told when an upload job is done. */
public interface JobCallback {
    void onJobDone(JobParameters params);
}
