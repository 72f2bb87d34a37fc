/*
 * Holds signal values, which may be null, in a map presized to capacity.
 */
package builders

class SignalsBuilder(capacity: Int) {
    var values: Map<String, String?> = HashMap(capacity)
}
