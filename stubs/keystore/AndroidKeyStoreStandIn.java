/*
 * Keys sit in one static in-memory map shared by all Store instances. Load and store do nothing,
 * and get returns the very Key that was set, unlike the platform store, which persists keys and
 * hides their material.
 */
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's "AndroidKeyStore", which Robolectric lacks: an in-memory store of
 * secret keys. Installed with Security.addProvider(new AndroidKeyStoreStandIn()).
 */
public final class AndroidKeyStoreStandIn extends Provider {
    public AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1", "In-memory key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
    }

    public static final class Store extends KeyStoreSpi {
        static final ConcurrentHashMap<String, Key> KEYS = new ConcurrentHashMap<>();

        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] password) { }
        public void engineLoad(InputStream stream, char[] password) { }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) {
            KEYS.put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }
    }
}
