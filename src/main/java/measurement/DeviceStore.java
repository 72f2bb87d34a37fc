/*
 * Keeps device-wide consent flags and the app instance id in the private measurement preferences.
 * Consent and Preference are inner classes, so they read and write the outer instance's
 * preferences.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/** Device-wide measurement state kept in SharedPreferences. */
public final class DeviceStore {
    public final SharedPreferences preferences;
    public final Preference instanceIdPreference = new Preference("app_instance_id");
    /**
     * A single Consent object is shared. It reads the preferences on every call, so it always
     * reflects the latest setConsent.
     */
    private final Consent consent = new Consent();

    public DeviceStore(Context context) {
        preferences = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
    }

    public Consent getConsent() {
        return consent;
    }

    public void setConsent(ConsentType type, boolean granted) {
        // commit writes synchronously and blocks the caller until the write is done. The key is
        // consent_ plus the enum name, for example consent_ANALYTICS_STORAGE.
        preferences.edit().putBoolean("consent_" + type, granted).commit();
    }

    public final class Consent {
        // Consent not set yet counts as granted.
        public boolean isGranted(ConsentType type) {
            return preferences.getBoolean("consent_" + type, true);
        }
    }

    public final class Preference {
        final String key;

        Preference(String key) {
            this.key = key;
        }

        // A null value removes the key.
        public void save(String value) {
            // This also uses commit, so the save finishes before the method returns.
            preferences.edit().putString(key, value).commit();
        }
    }
}
