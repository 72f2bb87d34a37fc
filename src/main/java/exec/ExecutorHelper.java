/*
 * Only RuntimeExceptions are caught; Errors still propagate. A logged task simply ends, with no
 * result and no retry.
 */
package exec;

import android.util.Log;

public final class ExecutorHelper {
    // A failing task is logged, so it does not end the thread that runs it.
    public static Runnable wrap(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Log.e("ExecutorHelper", "Task failed", e);
            }
        };
    }
}
