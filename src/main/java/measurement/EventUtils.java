/*
 * toMap turns a Bundle into a map, recursing into nested Bundles when asked. toEventParcel makes
 * an app-origin event from a zzaa and keeps the raw name when ParameterUtils.mapName returns null.
 * toBundle rebuilds a Bundle from a map.
 */
package measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzaa;

import java.util.HashMap;
import java.util.Map;

/** Converts events between the app's Bundles and the EES engine's maps. */
public final class EventUtils {
    // With deep set, nested Bundles become maps too.
    public static HashMap<String, Object> toMap(Bundle bundle, boolean deep) {
        HashMap<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Without deep, nested Bundles stay in the map as Bundle objects.
            map.put(key, deep && value instanceof Bundle ? toMap((Bundle) value, true) : value);
        }
        return map;
    }

    public static EventParcel toEventParcel(zzaa event) {
        String name = ParameterUtils.mapName(event.zze(), ParameterUtils.toNames, ParameterUtils.fromNames);
        return new EventParcel(name == null ? event.zze() : name, new EventParams(toBundle(event.params)), "app", event.timestamp);
    }

    static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map) {
                bundle.putBundle(e.getKey(), toBundle((Map<String, Object>) v));
            } else if (v instanceof Long || v instanceof Integer) {
                bundle.putLong(e.getKey(), ((Number) v).longValue());
            } else if (v instanceof Double) {
                bundle.putDouble(e.getKey(), (Double) v);
            } else if (v != null) {
                bundle.putString(e.getKey(), v.toString());
            }
        }
        return bundle;
    }
}
