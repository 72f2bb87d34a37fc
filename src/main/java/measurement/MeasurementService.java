/*
 * Declares two service calls keyed by an app request, each of which may fail with RemoteException.
 */
package measurement;

import android.os.RemoteException;

/** The calls of the measurement service; its connection implements them. */
public interface MeasurementService {
    String getAppInstanceId(AppRequest request) throws RemoteException;

    void updateUploadStatus(AppRequest request, BatchUploadResult result) throws RemoteException;
}
