/*
 * Lets a thread block until a Task finishes: the waiter calls await on the latch and this listener
 * counts it down. A latch count above one needs that many completions.
 */
package listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

/**
 * Opens the latch when the task completes, whatever its outcome.
 */
public final class TaskListener implements OnCompleteListener<Object> {
    public final CountDownLatch latch;

    public TaskListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onComplete(Task<Object> task) {
        latch.countDown();
    }
}
