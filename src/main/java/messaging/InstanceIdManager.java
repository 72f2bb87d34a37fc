/*
 * Creates one shared manager on the first request for it, and runs each delivery to the messaging
 * service on one background thread, answering with a Task.
 */
package messaging;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests to the Play services messaging side, one app-wide instance.
 */
public final class InstanceIdManager {
    private static InstanceIdManager instance;

    public final MessagingService service = new MessagingService();
    public int nextRequestId;
    /**
     * A single thread, so requests reach deliver in the order they were sent.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized, so first calls that race still make one instance; the context is neither used
     * nor kept.
     */
    public static synchronized InstanceIdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceIdManager();
        }
        return instance;
    }

    // The task completes with the service's reply, or fails with its error.
    public Task<Bundle> sendRequest(PushTask request) {
        return Tasks.call(executor, () -> service.deliver(request));
    }
}
