/*
 * Adds no behaviour; it keeps the base context and main-looper posting.
 */
package security;

public final class ListenerManager extends ContextComponent {
}
