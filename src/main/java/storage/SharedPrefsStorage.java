/*
 * Encrypts each string value under a stored key and keeps the Base64 text in a named preferences
 * file, or stores values as given when encrypted preferences are requested. applyOptions must run
 * first, because it sets the key prefix and both algorithms, and the file opens lazily on first
 * access. write and decodeValue share one layout: a 12-byte IV, then the cipher output.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import ciphers.AlgorithmPair;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secure values in SharedPreferences, encrypted by the storage cipher under a key kept beside them.
 */
public final class SharedPrefsStorage {
    static final String KEY_ENTRY = "FlutterSecureSStorageKey";

    public final Context context;
    public Map options;
    public SharedPreferences preferences;
    public AlgorithmPair algorithms;
    public String keyPrefix;

    public SharedPrefsStorage(Context context) {
        this.context = context;
    }

    public void applyOptions() {
        // Defaults apply only to missing keys; a non-string option fails the cast, and an unknown
        // algorithm name fails valueOf.
        keyPrefix = (String) options.getOrDefault("preferencesKeyPrefix", "secure_storage");
        algorithms = new AlgorithmPair(
                AlgorithmPair.KeyAlgorithm.valueOf((String) options.getOrDefault("keyCipherAlgorithm", "AES")),
                AlgorithmPair.StorageAlgorithm.valueOf((String) options.getOrDefault("storageCipherAlgorithm", "AES_GCM_NoPadding")));
    }

    public void ensureInitialized() {
        if (preferences == null) {
            // Opened once, so a later change to sharedPreferencesName takes effect only in a new
            // storage.
            preferences = context.getSharedPreferences((String) options.getOrDefault("sharedPreferencesName", "secure_storage"), Context.MODE_PRIVATE);
        }
    }

    // Encrypted preferences encrypt by themselves, so only plain ones hold cipher text.
    public boolean usesEncryptedPreferences() {
        // Only the string true matches; a Boolean true in options does not.
        return "true".equals(options.get("encryptedSharedPreferences"));
    }

    public void write(String key, String value) throws Exception {
        ensureInitialized();
        String stored = value;
        if (!usesEncryptedPreferences()) {
            // A fresh cipher for each write, so each value gets the random IV that init chose.
            Cipher cipher = Cipher.getInstance(transformation());
            cipher.init(Cipher.ENCRYPT_MODE, storageKey());
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The 12-byte IV goes before the sealed bytes.
            stored = Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(cipher.getIV()).put(sealed).array());
        }
        preferences.edit().putString(key, stored).apply();
    }

    public String decodeValue(String stored) throws Exception {
        byte[] data = Base64.getDecoder().decode(stored);
        Cipher cipher = Cipher.getInstance(transformation());
        // A 128-bit tag with the first 12 bytes as IV, mirroring write; a wrong key or altered
        // bytes make doFinal throw.
        cipher.init(Cipher.DECRYPT_MODE, storageKey(), new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    // Values under this storage's prefix, by their keys without it.
    public Map<String, String> readAll() throws Exception {
        ensureInitialized();
        Map<String, String> values = new HashMap<>();
        // With prefix secure_storage, the entry secure_storage_pin comes back as pin.
        String prefix = keyPrefix + "_";
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                String value = (String) entry.getValue();
                // One value that fails to decode aborts the whole read, and every prefixed entry
                // is assumed to be a string.
                values.put(entry.getKey().substring(prefix.length()), usesEncryptedPreferences() ? value : decodeValue(value));
            }
        }
        return values;
    }

    private String transformation() {
        // AES_GCM_NoPadding becomes AES/GCM/NoPadding, so the enum names spell out the
        // transformation.
        return algorithms.storageAlgorithm.name().replace('_', '/');
    }

    // The key is made on first use and kept with the names of the algorithms that use it.
    private SecretKey storageKey() throws Exception {
        // Rebuilt with the current key algorithm; the algorithm names saved beside the key are not
        // read here.
        String kept = preferences.getString(KEY_ENTRY, null);
        if (kept != null) {
            return new SecretKeySpec(Base64.getDecoder().decode(kept), algorithms.keyAlgorithm.name());
        }
        // Made at the algorithm's default size and saved before its first use.
        SecretKey key = KeyGenerator.getInstance(algorithms.keyAlgorithm.name()).generateKey();
        preferences.edit()
                .putString(KEY_ENTRY, Base64.getEncoder().encodeToString(key.getEncoded()))
                .putString("FlutterSecureSAlgorithmKey", algorithms.keyAlgorithm.name())
                .putString("FlutterSecureSAlgorithmStorage", algorithms.storageAlgorithm.name())
                .apply();
        return key;
    }
}
