package com.bumptech.glide.load;

import com.zhuge.DefaultIndexedArrayMap;
import com.zhuge.IndexedArrayMap;

import java.security.MessageDigest;

/**
 * A class for storing a mapping between {@link e} options and values.
 */
public final class f implements c {
    private final IndexedArrayMap<e<?>, Object> b = new DefaultIndexedArrayMap<e<?>, Object>();

    /**
     * Copies all the values from the given {@link f} object into this one.
     */
    public void a(f other) {
        b.putAll(other.b);
    }

    /**
     * Associates the given option with the given value.
     *
     * @param option The option to use as a key.
     * @param value The value to use, may be null.
     * @param <T> The type of the value.
     */
    public <T> f a(e<T> option, T value) {
        b.put(option, value);
        return this;
    }

    /**
     * Returns the current value for the given option, or its default value if none is set.
     *
     * @param option The option used as a key.
     * @param <T> The type of the value.
     */
    public <T> T a(e<T> option) {
        return b.containsKey(option) ? (T) b.get(option) : option.a();
    }

    @Override
    public int hashCode() {
        return b.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof f) {
            f other = (f) o;
            return b.equals(other.b);
        }
        return false;
    }

    @Override
    public void a(MessageDigest messageDigest) {
        for (int i = 0; i < b.size(); i++) {
            e<?> option = b.keyAt(i);
            Object value = b.valueAt(i);
            a(option, value, messageDigest);
        }
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + b +
                '}';
    }

    @SuppressWarnings("unchecked")
    private static <T> void a(e<T> option, Object value,
            MessageDigest messageDigest) {
        option.a((T) value, messageDigest);
    }
}
