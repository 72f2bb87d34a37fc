/*
 * A single-method callback, so a Kotlin lambda can implement it.
 */
package providers

// Handed in by the caller: gives its value, or null when there is none yet.
fun interface ValueProvider {
    fun get(): Any?
}
