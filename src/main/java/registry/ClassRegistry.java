/*
 * Keeps registrations in a HashMap keyed by name. That map is unsynchronized, so callers depend on
 * the single static LOCK shared by all registries.
 */
package registry;

import java.util.HashMap;
import java.util.Map;

/**
 * The registrations by name. Callers hold LOCK while they register.
 */
public final class ClassRegistry {
    public static final Object LOCK = new Object();
    public final Map<String, Registration> registrations = new HashMap<>();

    // A later registration under the same name replaces the earlier one.
    public static void register(ClassRegistry registry, Registration registration) {
        // Keys on registration.name; HashMap also accepts null as that key.
        registry.registrations.put(registration.name, registration);
    }
}
