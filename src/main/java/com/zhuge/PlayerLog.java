/*
 * Writes DKPlayer-tagged debug logs only if player logging was enabled when this class loaded.
 */
package com.zhuge;

import android.util.Log;

/**
 * 播放器日志工具。
 */
public final class PlayerLog {

    private static boolean debugEnabled = xyz.doikki.videoplayer.player.VideoViewManager.getConfig().mIsEnableLog;

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d("DKPlayer", message);
        }
    }
}
