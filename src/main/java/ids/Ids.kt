/*
 * Provides three id sources: the device's ANDROID_ID, and two random UUIDs that are each created
 * once and kept in the private ids preferences under their label.
 */
package ids

import android.content.Context
import android.provider.Settings
import sourcing.IdSource
import java.util.UUID

// The device's own id; empty when the device has none.
class PrimaryId(context: Context) : IdSource {
    override val value: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    override fun label() = "primary"
}

// An id made once and kept in the app's preferences under its label.
open class KeptId(context: Context, private val label: String) : IdSource {
    /**
     * On the first read no id is stored yet, so a UUID is made and saved with apply. apply updates
     * the in-memory preferences at once, so a later instance with the same label reads that same
     * id back.
     */
    override val value: String = context.getSharedPreferences("ids", 0).let { prefs ->
        prefs.getString(label, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(label, it).apply() }
    }

    override fun label() = label
}

class SecondaryId(context: Context) : KeptId(context, "secondary")

class FallbackId(context: Context) : KeptId(context, "fallback")
