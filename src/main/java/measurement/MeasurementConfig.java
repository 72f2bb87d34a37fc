/*
 * A flag counts as enabled only when its value is Boolean.TRUE; null or any other value means off.
 */
package measurement;

public final class MeasurementConfig {
    // Flags hold one value for all apps, so appId does not change the answer.
    public boolean isEnabled(String appId, ConfigFlag flag) {
        return Boolean.TRUE.equals(flag.get(null));
    }
}
