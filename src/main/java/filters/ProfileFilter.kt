/*
 * Example: with groups [net], the key net.proxy passes, and a key with no dot is its own group. A
 * null list counts as empty.
 */
package filters

import settings.Profile

// A setting passes when its key, its value or its group (the key up to the first '.') is listed; extras are further keys.
class ProfileFilter(private val p: Profile) {
    fun accepts(key: String, value: Any?) = p.keys.orEmpty().contains(key) || p.extras.orEmpty().contains(key) ||
        p.values.orEmpty().contains(value?.toString()) || p.groups.orEmpty().contains(key.substringBefore('.'))
}
