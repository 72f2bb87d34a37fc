/*
 * Names the app a measurement call belongs to; MeasurementManager stores rows under appId.
 */
package measurement;

public final class AppRequest {
    public final String appId;
    public final String loggedAppId;

    public AppRequest(String appId) {
        this.appId = appId;
        // Logs carry the app id quoted, so an empty id stays visible.
        this.loggedAppId = "'" + appId + "'";
    }
}
