/*
 * Builds one of each measurement component per locator and takes from the caller only the Context
 * that the device store needs; the static checks turn a missing component into
 * IllegalStateException.
 */
package measurement;

import android.content.Context;

import clock.WallClock;

/** The measurement components of one Context. */
public final class ServiceLocator {
    public final MeasurementConfig config = new MeasurementConfig();
    public final Logger logger = new Logger();
    public final WallClock clock = new WallClock();
    public final DeviceStore deviceStore;
    public final AppInstanceIdStore instanceIdStore = new AppInstanceIdStore();
    public final UploadQueueSink uploadQueueSink = new UploadQueueSink();

    public ServiceLocator(Context context) {
        deviceStore = new DeviceStore(context);
    }

    /**
     * Both typed checks delegate here, so they differ only in parameter type, and the null test is
     * their whole rule.
     */
    public static void checkComponent(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void checkLogger(Logger logger) {
        checkComponent(logger);
    }

    public static void checkIdStore(AppInstanceIdStore store) {
        checkComponent(store);
    }
}
