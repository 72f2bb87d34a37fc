/*
 * Four optional string lists, any of which may be null, held as given.
 */
package settings

class Profile(val keys: List<String>?, val values: List<String>?, val groups: List<String>?, val extras: List<String>?)
