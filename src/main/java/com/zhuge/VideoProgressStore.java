/*
 * Keeps video playback positions for the player's ProgressManager in one static LRU cache of up to
 * 100 entries, shared by every instance and keyed by the URL's hashCode.
 */
package com.zhuge;

import android.text.TextUtils;
import android.util.LruCache;

import xyz.doikki.videoplayer.player.ProgressManager;

public class VideoProgressStore extends ProgressManager {

    // 进度缓存的最大数量
    private static final int MAX_CACHE_SIZE = 100;

    private static final LruCache<Integer, Long> progressCache = new LruCache<>(MAX_CACHE_SIZE);

    @Override
    public void saveProgress(String url, long progress) {
        if (TextUtils.isEmpty(url)) return;

        // A zero position drops the entry instead of storing it, so a later read returns the 0
        // default; empty URLs are ignored on save and read back as 0.
        if (progress == 0) {
            clearProgress(url);
        } else {
            progressCache.put(url.hashCode(), progress);
        }
    }

    @Override
    public long getSavedProgress(String url) {
        if (TextUtils.isEmpty(url)) return 0;

        Long progress = progressCache.get(url.hashCode());
        if (progress == null) {
            return 0;
        }

        return progress;
    }

    public void clearProgress(String url) {
        progressCache.remove(url.hashCode());
    }

}
