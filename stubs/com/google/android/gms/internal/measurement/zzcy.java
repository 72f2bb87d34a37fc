// Stand-in for the Play services listener that receives an app instance id.
package com.google.android.gms.internal.measurement;

public interface zzcy {
    void zza(String appInstanceId);
}
