/*
 * A volatile on-off flag read across threads, and a string map.
 */
package support

class RunGate(@Volatile var active: Boolean)

class EntryTarget {
    val values = HashMap<String, String>()
}
