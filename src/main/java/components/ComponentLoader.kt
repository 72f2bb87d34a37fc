/*
 * Copies the filter-accepted entries of the named private preferences file into store.loaded,
 * overwriting any keys already there.
 */
package components

import android.content.Context
import filters.ProfileFilter
import setup.Store

class ComponentLoader(private val source: String, private val store: Store, private val filter: ProfileFilter) {
    fun load(context: Context) {
        for ((k, v) in context.getSharedPreferences(source, 0).all) if (filter.accepts(k, v)) store.loaded[k] = v
    }
}
