// Stand-in for the Play services EES engine's event: name, timestamp, params.
package com.google.android.gms.internal.measurement;

import java.util.Map;

public final class zzaa {
    final String name;
    public final long timestamp;
    public final Map<String, Object> params;

    public zzaa(String name, long timestamp, Map<String, Object> params) {
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
    }

    public String zze() {
        return name;
    }
}
