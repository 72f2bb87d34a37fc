/*
 * DeviceStore builds preference keys from these names, such as consent_AD_STORAGE, so renaming a
 * constant changes its key.
 */
package measurement;

public enum ConsentType {
    AD_STORAGE, ANALYTICS_STORAGE
}
