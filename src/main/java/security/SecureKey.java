/*
 * Wraps one key store alias for secure storage. exists checks the alias, generate stores a fresh
 * 256-bit AES key limited to GCM without padding for encrypt and decrypt, and verify tries to
 * start an AES/GCM cipher with the key. Every key store error becomes a KeyStoreFailure, with
 * -7770 as the general code.
 */
package security;

import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * The AES key in the key store that secure storage relies on.
 */
public final class SecureKey {
    public final SecureKeys spec;
    public final KeyStore keyStore;

    public SecureKey(SecureKeys spec, KeyStore keyStore) {
        this.spec = spec;
        this.keyStore = keyStore;
    }

    public boolean exists() throws KeyStoreFailure {
        try {
            return keyStore.containsAlias(spec.alias);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreFailure(-7770, "Key store unavailable", e);
        }
    }

    public void generate() throws KeyStoreFailure {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            // KeyProtection ties the entry to encrypt and decrypt in GCM without padding, so the
            // key store refuses the key for other modes or paddings.
            keyStore.setEntry(spec.alias, new KeyStore.SecretKeyEntry(generator.generateKey()),
                    new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());
        } catch (GeneralSecurityException e) {
            throw new KeyStoreFailure(-7770, "Key not generated", e);
        }
    }

    // A key that the cipher no longer takes, such as one invalidated by a new lock, fails with -7779.
    public void verify() throws KeyStoreFailure {
        try {
            // Starting the cipher in encrypt mode tests the key without encrypting data.
            // InvalidKeyException is caught first because it is also a GeneralSecurityException.
            Cipher.getInstance("AES/GCM/NoPadding").init(Cipher.ENCRYPT_MODE, keyStore.getKey(spec.alias, null));
        } catch (InvalidKeyException e) {
            throw new KeyStoreFailure(-7779, "Key invalidated", e);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreFailure(-7770, "Key not verified", e);
        }
    }
}
