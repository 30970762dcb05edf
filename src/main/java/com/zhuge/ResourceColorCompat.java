/*
 * Loads ColorStateList and Drawable resources consistently across Android versions. On API 23 and
 * later, colors come straight from Context.getColorStateList. Below that, getColorStateList checks
 * a per-Context cache, then inflates the XML and caches the result, and finally falls back to
 * ContextCompat. Each cache entry keeps the Configuration it was built under and is dropped once
 * the context's configuration differs, so a rotation or locale change forces a fresh inflate.
 */
package com.zhuge;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.util.WeakHashMap;

public final class ResourceColorCompat {

    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    /**
     * Keyed weakly by Context, so an otherwise unreferenced context can be collected along with
     * its entries; each value maps resource ids to cached entries.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorCache = new WeakHashMap<>(0);
    /**
     * Guards every read and write of colorCache, since neither WeakHashMap nor SparseArray is
     * thread-safe.
     */
    private static final Object cacheLock = new Object();

    /**
     * 兼容颜色资源加载
     *
     * @param context context
     * @param resId   resId
     * @return ColorStateList
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        // 先从缓存中取
        ColorStateList cached = getCachedColorStateList(context, resId);
        if (cached != null) {
            return cached;
        }

        // 再去做解析
        ColorStateList inflated = inflateColorStateList(context, resId);
        // Only successful inflations are cached; a null result (plain color value or parse
        // failure) goes through the fallback below on every call.
        if (inflated != null) {
            putCachedColorStateList(context, resId, inflated);
            return inflated;
        }

        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * 兼容Drawable资源加载（非color）
     *
     * @param context context
     * @param resId   resId
     * @return Drawable
     */
    public static Drawable getDrawable(Context context, int resId) {
        // Drawables skip the color cache and are delegated to the AppCompat resource manager on
        // every API level.
        return androidx.appcompat.widget.ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorResource(context, resId)) {
            // 我们不支持在此处加载颜色资源
            return null;
        }
        final Resources r = context.getResources();
        XmlResourceParser xmlParser = r.getXml(resId);
        try {
            return androidx.core.content.res.ColorStateListInflaterCompat.createFromXml(r, xmlParser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                ColorCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // 当我们找到一个符合的ColorStateList，那么对比一下配置是否和当前配置一致，如果和当前一致，则返回，否则当前已过期，则移除
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    // A stale entry is removed rather than replaced, so the caller re-inflates and
                    // putCachedColorStateList stores a fresh entry under the new configuration.
                    entries.remove(resId);
                }
            }
            return null;
        }
    }

    private static void putCachedColorStateList(Context context, int resId, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorCache.put(context, entries);
            }
            // append adds or overwrites the entry for resId; the configuration captured is the one
            // current at inflation time, which getCachedColorStateList later compares against.
            entries.append(resId, new ColorCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // resolveRefs is true, so a reference to another resource is followed and the final
        // value's type is tested; only types in the color-int range count as colors.
        r.getValue(resId, value, true);
        return (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT);
    }

    private static TypedValue getTypedValue() {
        // Reuses one TypedValue per thread instead of allocating one per check; isColorResource
        // overwrites it, so its contents hold only until the next call on the same thread.
        TypedValue tv = typedValueHolder.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueHolder.set(tv);
        }
        return tv;
    }

    /**
     * Pairs an inflated list with the Configuration it was built under, for staleness checks.
     */
    private static class ColorCacheEntry {

        final ColorStateList colorStateList;

        final Configuration configuration;

        ColorCacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
