/*
 * A HashMap with string keys, presized to capacity, that allows null values.
 */
package maps

class ResultMap(capacity: Int) : HashMap<String, Any?>(capacity)
