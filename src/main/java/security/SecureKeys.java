/*
 * Opens the Android key store and returns the secure key under its fixed alias. Load and lookup
 * failures become KeyStoreFailure -7770.
 */
package security;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The spec of the secure key: the alias it has in the Android key store.
 */
public final class SecureKeys {
    public final String alias;

    public SecureKeys(String alias) {
        this.alias = alias;
    }

    public static SecureKey create() throws KeyStoreFailure {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A key store must be loaded before use; null supplies no stream, which is what the
            // Android key store expects.
            keyStore.load(null);
            return new SecureKey(new SecureKeys("secure_storage_key"), keyStore);
        } catch (GeneralSecurityException | IOException e) {
            throw new KeyStoreFailure(-7770, "Key store unavailable", e);
        }
    }
}
