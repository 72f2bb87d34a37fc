// Stand-in for the Play services EES config of one app: its program, one rule a line.
package com.google.android.gms.internal.measurement;

import java.util.Arrays;
import java.util.List;

public final class zzgo {
    // Each rule is {event, "set", param, value}, {event, "create", name} or {event, "require", param}.
    public final List<String[]> rules;

    public zzgo(String[]... rules) {
        this.rules = Arrays.asList(rules);
    }

    public int zza() {
        return rules.size();
    }
}
