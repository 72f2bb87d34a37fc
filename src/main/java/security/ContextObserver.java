/*
 * A component with no members beyond the shared context and main-thread posting.
 */
package security;

public final class ContextObserver extends ContextComponent {
}
