/*
 * Keeps values in a private preferences file opened from the environment's context, and clears
 * that file when the key had to be reset.
 */
package security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept under the secure key.
 */
public final class SecureStorage {
    public final Environment services;
    public SharedPreferences preferences;

    public SecureStorage(Environment services) {
        this.services = services;
    }

    public void prepare() {
        // Needs Environment.attach first, and until prepare runs, onKeyChecked(true) has no
        // preferences to clear.
        preferences = services.context.getSharedPreferences("secure_storage", Context.MODE_PRIVATE);
    }

    // A rebuilt key cannot read what the old one protected, so a reset clears it.
    public void onKeyChecked(boolean reset) {
        if (reset) {
            preferences.edit().clear().apply();
        }
    }
}
