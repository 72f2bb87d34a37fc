/*
 * Pairs config values with personalization metadata, both as JSON objects.
 */
package personalize

import org.json.JSONObject

class ConfigContainer(val configs: JSONObject, val personalizationMetadata: JSONObject)
