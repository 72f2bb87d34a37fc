/*
 * An identifier source that gives its value and a label for it.
 */
package sourcing

interface IdSource {
    val value: String

    fun label(): String
}
