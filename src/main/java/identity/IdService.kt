/*
 * Offers three device id sources and copies map entries into an EntryTarget as strings.
 */
package identity

import android.content.Context
import ids.FallbackId
import ids.PrimaryId
import ids.SecondaryId
import sources.IdSources
import support.EntryTarget

class IdService(context: Context) {
    /**
     * Each source is built lazily, so settings and preferences are read only when that id is first
     * asked for.
     */
    val sources = IdSources(lazy { PrimaryId(context) }, lazy { SecondaryId(context) }, lazy { FallbackId(context) })

    // A null value removes the key from the target.
    fun applyEntry(target: EntryTarget, entry: Map.Entry<*, *>) {
        val key = entry.key.toString()
        // Keys and values pass through toString, so an Int 3 is stored as "3".
        if (entry.value == null) target.values.remove(key) else target.values[key] = entry.value.toString()
    }
}
