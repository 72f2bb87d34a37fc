// Stand-in for the Play services measurement service: an app instance id per app, recorded upload statuses.
package com.google.android.gms.measurement.internal;

import java.util.HashMap;
import java.util.UUID;

import measurement.AppRequest;
import measurement.BatchUploadResult;
import measurement.MeasurementService;

public final class MeasurementServiceStandIn implements MeasurementService {
    public final HashMap<String, String> instanceIds = new HashMap<>();
    // Upload status by batch row id.
    public final HashMap<Long, Integer> uploadStatuses = new HashMap<>();

    @Override
    public String getAppInstanceId(AppRequest request) {
        return instanceIds.computeIfAbsent(request.appId, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    @Override
    public void updateUploadStatus(AppRequest request, BatchUploadResult result) {
        uploadStatuses.put(result.rowId, result.status);
    }
}
