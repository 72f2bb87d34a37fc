/*
 * Passes an app instance id straight to the given listener.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzcy;

public final class UploadQueueSink {
    public void sendResult(String appInstanceId, zzcy listener) {
        listener.zza(appInstanceId);
    }
}
