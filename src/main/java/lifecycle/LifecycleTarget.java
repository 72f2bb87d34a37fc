/*
 * The methods follow lifecycle order; there is no onPause step to replay.
 */
package lifecycle;

import android.os.Bundle;

/**
 * Receives the replayed lifecycle steps, handed in by the caller.
 */
public interface LifecycleTarget {
    void onCreate(Bundle savedState);

    void onStart();

    void onResume();

    void onStop();

    void onDestroy();
}
