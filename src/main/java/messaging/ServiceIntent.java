/*
 * Wraps a received Intent by reference, with no copy or checks.
 */
package messaging;

import android.content.Intent;

/**
 * An intent that the messaging service received.
 */
public final class ServiceIntent {
    public final Intent intent;

    public ServiceIntent(Intent intent) {
        this.intent = intent;
    }
}
