/*
 * Mutable holder of a state number and an optional saved Bundle.
 */
package state;

import android.os.Bundle;

/**
 * The lifecycle step that a host has reached (1 created to 5 destroyed) and its saved state.
 */
public final class LifecycleState {
    public int state;
    public Bundle savedState;
}
