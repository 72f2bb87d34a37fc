/*
 * The field is volatile, so a change made on one thread is seen by readers on other threads.
 */
package measurement;

public final class ConfigFlag {
    // The current value; the config may change it.
    public volatile Object value;

    public ConfigFlag(Object value) {
        this.value = value;
    }

    // A non-null override wins over the current value.
    public Object get(Object override) {
        return override != null ? override : value;
    }
}
