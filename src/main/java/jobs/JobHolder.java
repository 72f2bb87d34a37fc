/*
 * Keeps the callback so the job can be reported done once the upload finishes.
 */
package jobs;

import measurement.JobCallback;

/** Holds the job service's callback while an upload job runs. */
public final class JobHolder {
    public final JobCallback callback;

    public JobHolder(JobCallback callback) {
        this.callback = callback;
    }
}
