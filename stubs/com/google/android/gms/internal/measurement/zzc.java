// Stand-in for the Play services EES engine: runs its config's rules on an event.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class zzc {
    final zzgo program;
    final Result result = new Result();

    public zzc(zzgo program) {
        this.program = program;
    }

    // Runs the rules of the event's name; false when none applies, zzd when a required param is missing.
    public boolean zze(zzaa event) throws zzd {
        result.edited = null;
        result.created.clear();
        boolean applied = false;
        for (String[] rule : program.rules) {
            if (!rule[0].equals(event.zze())) {
                continue;
            }
            applied = true;
            zzaa current = result.edited == null ? event : result.edited;
            if (rule[1].equals("set")) {
                HashMap<String, Object> params = new HashMap<>(current.params);
                params.put(rule[2], rule[3]);
                result.edited = new zzaa(event.zze(), event.timestamp, params);
            } else if (rule[1].equals("create")) {
                result.created.add(new zzaa(rule[2], event.timestamp, current.params));
            } else if (!current.params.containsKey(rule[2])) {
                throw new zzd("Missing param " + rule[2] + " of " + event.zze());
            }
        }
        return applied;
    }

    public boolean zzg() {
        return result.edited != null;
    }

    public boolean zzf() {
        return !result.created.isEmpty();
    }

    public Result zza() {
        return result;
    }

    public static final class Result {
        zzaa edited;
        final List<zzaa> created = new ArrayList<>();

        public zzaa zzb() {
            return edited;
        }

        public List<zzaa> zzc() {
            return created;
        }
    }
}
