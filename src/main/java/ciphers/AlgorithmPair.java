/*
 * Pairs the storage key's algorithm with the cipher that encrypts the values. Each enum has a
 * single constant, so AES keys with AES/GCM/NoPadding is the only pairing that can be expressed.
 * Both fields are final.
 */
package ciphers;

/**
 * The algorithm of the storage key and the cipher that encrypts the stored values.
 */
public final class AlgorithmPair {
    public enum KeyAlgorithm { AES }

    // The name is the cipher's transformation with '_' for '/'.
    public enum StorageAlgorithm { AES_GCM_NoPadding }

    public final KeyAlgorithm keyAlgorithm;
    public final StorageAlgorithm storageAlgorithm;

    public AlgorithmPair(KeyAlgorithm keyAlgorithm, StorageAlgorithm storageAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
        this.storageAlgorithm = storageAlgorithm;
    }
}
