/*
 * Picks the job by kind when run, casting first and second to the types that job needs. A wrong
 * pairing fails with ClassCastException only at run time.
 */
package runnables;

import android.content.Context;
import android.content.pm.PackageManager;

import security.ContextComponent;
import security.PackageScanner;
import work.MessageSender;

/**
 * Runnable that does one piece of work, selected by {@link #kind}, on the two objects it holds.
 */
public class ContextTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ContextTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Lists installed packages with no extra flags on the running thread, and the scanner
            // replaces its previous list with them.
            case 7:
                ((PackageScanner) this.first).record(((PackageManager) this.second).getInstalledPackages(0));
                return;
            case 20:
                ((MessageSender) this.first).sendMessage(this.second);
                return;
            // Every kind other than 7 and 20 falls here, whether listed or not.
            default:
                // Kinds 18, 23, 24 and 26 start a component's work with the context.
                ((ContextComponent) this.first).start((Context) this.second);
        }
    }
}
