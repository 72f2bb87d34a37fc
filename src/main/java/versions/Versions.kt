/*
 * Three API versions, and a value holding a label and three ids.
 */
package versions

enum class ApiVersion { V1, V2, V3 }

data class IdResult(val label: String, val primary: String, val fallback: String, val secondary: String)
