/*
 * Copies the builder's values, so later builder changes don't show here.
 */
package signals

import builders.SignalsBuilder

class CustomSignals(builder: SignalsBuilder) {
    val values: Map<String, String?> = HashMap(builder.values)
}
