package com.bumptech.glide.load;

import com.zhuge.Preconditions;

import java.security.MessageDigest;

/**
 * Represents a single configuration option, identified by its string key.
 *
 * @param <T> The type of the value of this option.
 */
public final class e<T> {
    private static final a<Object> a = new a<Object>() {
        public void a(
                byte[] keyBytes, Object value, MessageDigest messageDigest) {
            // Do nothing.
        }
    };

    private final T b;
    private final a<T> c_3;
    private final String d;
    private volatile byte[] e;

    /**
     * Creates a new option for the given key with no default value and an updater that does
     * nothing.
     *
     * @param key The string key of the option.
     */
    public static <T> e<T> a(String key) {
        return new e<T>(key, null /*defaultValue*/, c());
    }

    /**
     * Creates a new option for the given key and default value with an updater that does nothing.
     *
     * @param key The string key of the option.
     * @param defaultValue The value returned by {@link #a()}.
     */
    public static <T> e<T> a(String key, T defaultValue) {
        return new e<T>(key, defaultValue, c());
    }

    /**
     * Creates a new option for the given key, default value and cache key updater.
     *
     * @param key The string key of the option.
     * @param defaultValue The value returned by {@link #a()}.
     * @param cacheKeyUpdater Updates a digest with the key bytes and a value of this option.
     */
    public static <T> e<T> a(String key, T defaultValue, a<T> cacheKeyUpdater) {
        return new e<T>(key, defaultValue, cacheKeyUpdater);
    }

    private e(String key, T value, a<T> updater) {
        this.d = Preconditions.checkNotNull(key);
        this.b = value;
        this.c_3 = Preconditions.checkNotNull(updater);
    }

    /**
     * Returns the default value provided to the constructor or null if no default value was given.
     */
    public T a() {
        return b;
    }

    /**
     * Updates the given digest using the given value and the bytes of this option's key.
     *
     * @param value A value cast to T or possibly null.
     * @param messageDigest The digest to update.
     */
    public void a(T value, MessageDigest messageDigest) {
        c_3.a(b(), value, messageDigest);
    }

    private byte[] b() {
        if (e == null) {
            // Computed lazily without locking; every thread computes the same bytes.
            e = d.getBytes(c.a);
        }
        return e;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof e) {
            e<?> other = (e<?>) o;
            return d.equals(other.d);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return d.hashCode();
    }

    @SuppressWarnings("unchecked")
    private static <T> a<T> c() {
        return (a<T>) a;
    }

    @Override
    public String toString() {
        return "Option{" +
                "key='" + d + '\'' +
                '}';
    }

    /** Allows updating a digest with the key bytes and value of an option. */
    public interface a<T> {
        /**
         * @param keyBytes The bytes of the option's key.
         * @param value The value associated with the option, possibly null.
         * @param messageDigest The digest to update.
         */
        void a(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
