/*
 * Fixes all four fields at construction; the data Bundle is held by reference, so later changes to
 * it show through.
 */
package messaging;

import android.os.Bundle;

/**
 * A request to the Play services messaging side: its id, what it asks (2 reports a message as
 * handled), its data and its flags.
 */
public final class PushTask {
    public final int id;
    public final int what;
    public final Bundle data;
    public final int flags;

    public PushTask(int id, int what, Bundle data, int flags) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.flags = flags;
    }
}
