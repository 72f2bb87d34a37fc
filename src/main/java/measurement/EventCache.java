/*
 * Keys both maps by app id. setConfig builds a new zzc from every config it stores, so replacing a
 * config also replaces its engine. Neither map is synchronized.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzc;
import com.google.android.gms.internal.measurement.zzgo;

import java.util.HashMap;

/** EES configs and their loaded engines, by app id. */
public final class EventCache {
    public final HashMap<String, zzgo> eesConfigs = new HashMap<>();
    public final HashMap<String, zzc> eesEngines = new HashMap<>();

    public void setConfig(String appId, zzgo config) {
        eesConfigs.put(appId, config);
        eesEngines.put(appId, new zzc(config));
    }
}
