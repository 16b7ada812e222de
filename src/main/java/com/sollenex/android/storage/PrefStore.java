/*
 * Key-value preference storage. Each getter takes a caller default except getLong, which leaves
 * the value for a missing key to the implementation.
 */
package com.sollenex.android.storage;

/**
 * PrefStore
 *
 * SharePreference 存储包装
 *
 */
public interface PrefStore {

    void putString(String key, String value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putBoolean(String key, boolean value);

    boolean contains(String key);

    int getInt(String key, int defaultValue);
    long getLong(String key);
    String getString(String key, String defaultValue);
    boolean getBoolean(String key, boolean defaultValue);

    /** False for a missing key. */
    default boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
}
