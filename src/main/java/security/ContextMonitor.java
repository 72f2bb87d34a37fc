/*
 * Inherits context storage and main-thread posting, adding nothing of its own.
 */
package security;

public final class ContextMonitor extends ContextComponent {
}
