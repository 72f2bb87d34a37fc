/*
 * Reads the collection switch from the private crashlytics preferences. getBoolean's default of
 * true never applies, because contains is checked first.
 */
package crashlytics

import android.content.Context
import com.google.firebase.FirebaseApp

class CrashlyticsPlugin(context: Context) {
    val prefs = context.getSharedPreferences("crashlytics", 0)

    companion object {
        const val KEY = "collection_enabled"

        // A stored setting wins over the app's default.
        fun isCollectionEnabled(plugin: CrashlyticsPlugin, app: FirebaseApp) =
            if (plugin.prefs.contains(KEY)) plugin.prefs.getBoolean(KEY, true) else app.isDataCollectionDefaultEnabled
    }
}
