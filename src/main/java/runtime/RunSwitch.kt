/*
 * Another name for the run gate type; the two are interchangeable.
 */
package runtime

typealias RunSwitch = support.RunGate
