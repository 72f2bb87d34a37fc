/*
 * toBundle returns a shallow Bundle copy, so adding or removing its top-level keys leaves the
 * wrapped Bundle as it was.
 */
package measurement;

import android.os.Bundle;

public final class EventParams {
    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
