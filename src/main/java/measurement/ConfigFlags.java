/*
 * Shared flags read through MeasurementConfig.isEnabled: sgtmClientUpload starts on,
 * eesWithoutConfig starts off.
 */
package measurement;

public final class ConfigFlags {
    public static final ConfigFlag sgtmClientUpload = new ConfigFlag(Boolean.TRUE);
    public static final ConfigFlag eesWithoutConfig = new ConfigFlag(Boolean.FALSE);
}
