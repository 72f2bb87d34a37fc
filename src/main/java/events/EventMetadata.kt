/*
 * sessionId selects the folder EventReporter writes to; timestamp and extras go into the JSON.
 */
package events

class EventMetadata(val sessionId: String, val timestamp: Long, val extras: Map<String, String>)
