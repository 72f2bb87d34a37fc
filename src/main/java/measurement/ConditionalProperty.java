/*
 * MeasurementManager stores it in conditional_properties, keyed by app id and the wrapped
 * property's name.
 */
package measurement;

public final class ConditionalProperty {
    public final ServiceEvent property;

    public ConditionalProperty(ServiceEvent property) {
        this.property = property;
    }
}
