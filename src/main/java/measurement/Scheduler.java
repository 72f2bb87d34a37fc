/*
 * A Handler bound to one looper, with a guard that throws for any call made from a thread running
 * another looper.
 */
package measurement;

import android.os.Handler;
import android.os.Looper;

/** The worker that owns the measurement thread. */
public final class Scheduler extends Handler {
    public Scheduler(Looper looper) {
        super(looper);
    }

    public void checkOnWorkerThread() {
        if (Looper.myLooper() != getLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
