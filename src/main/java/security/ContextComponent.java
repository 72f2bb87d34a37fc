/*
 * Base for components that keep the application context and post work to the main looper.
 * Subclasses inherit both unchanged.
 */
package security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A component whose work runs on the main thread once it has the application context.
 */
public class ContextComponent {
    public Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable task) {
        handler.post(task);
    }

    public void start(Context context) {
        this.context = context.getApplicationContext();
    }
}
