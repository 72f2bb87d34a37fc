/*
 * The AtomicReference lets threads read and replace the id without a lock; it starts as null.
 */
package measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class AppInstanceIdStore {
    // The id last fetched from the service, or null when consent cleared it.
    public final AtomicReference<String> cachedInstanceId = new AtomicReference<>();
}
