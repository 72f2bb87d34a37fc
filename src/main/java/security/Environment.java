/*
 * Stores the attached context and its keyguard service; both stay null until attach is called.
 */
package security;

import android.content.Context;

/**
 * The context and the system services that the components use, set when it is attached.
 */
public final class Environment {
    public Context context;
    public Object keyguardManager;

    public void attach(Context context) {
        this.context = context;
        this.keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE);
    }
}
