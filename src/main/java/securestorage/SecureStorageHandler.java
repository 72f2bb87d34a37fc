/*
 * Builds storage keys for channel calls, using one shared-preferences storage created per handler.
 */
package securestorage;

import android.content.Context;

import channel.ChannelCall;
import storage.SharedPrefsStorage;

/**
 * Serves the secure storage channel's calls from its storage.
 */
public final class SecureStorageHandler {
    public final SharedPrefsStorage storage;

    public SecureStorageHandler(Context context) {
        this.storage = new SharedPrefsStorage(context);
    }

    // A call's "key" is stored under the storage's prefix.
    public static String keyFor(SecureStorageHandler handler, ChannelCall call) {
        // Prefix secure_storage and key pin give secure_storage_pin; before applyOptions sets the
        // prefix, concatenation yields null_pin.
        return handler.storage.keyPrefix + "_" + call.argument("key");
    }
}
