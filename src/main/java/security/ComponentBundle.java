/*
 * Creates every security component eagerly when the bundle is built; the other members take no
 * arguments, and the secure storage is wired to the environment.
 */
package security;

import java.util.concurrent.atomic.LongAdder;

/**
 * The security components that TaskDispatcher kind 15 starts with a context.
 */
public final class ComponentBundle {
    public final PackageScanner packageScanner = new PackageScanner();
    public final ContextComponent contextComponent = new ContextComponent();
    public final Environment environment = new Environment();
    // Secure storage reads its system services from the environment.
    public final SecureStorage secureStorage = new SecureStorage(environment);
    /**
     * Starts at zero; LongAdder keeps concurrent increments cheap, and sum gives the total.
     */
    public final LongAdder keyTracker = new LongAdder();
    public final ListenerManager listenerManager = new ListenerManager();
    public final ContextMonitor contextMonitor = new ContextMonitor();
    public final ContextObserver contextObserver = new ContextObserver();
}
