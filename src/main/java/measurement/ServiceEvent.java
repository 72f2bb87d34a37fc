/*
 * Pairs a name with a value fixed at construction, and getValue returns that value as given, null
 * included.
 */
package measurement;

/** A named value, such as a user property; a null value means removal. */
public final class ServiceEvent {
    public final String name;
    final Object value;

    public ServiceEvent(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
