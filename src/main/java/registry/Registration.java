/*
 * Immutable pairing of a name with a Class, keyed by name in the registry.
 */
package registry;

/**
 * A class registered under a name.
 */
public final class Registration {
    public final String name;
    public final Class<?> type;

    public Registration(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }
}
