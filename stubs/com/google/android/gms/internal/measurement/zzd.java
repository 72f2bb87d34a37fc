// Stand-in for the Play services EES engine's checked failure.
package com.google.android.gms.internal.measurement;

public final class zzd extends Exception {
    public zzd(String message) {
        super(message);
    }
}
