/*
 * Remembers, in a private shared-preferences file, whether the split hint has been shown, so it is
 * offered only until it is marked.
 */
package com.rd.veuisdk.utils;

import android.content.Context;

/**
 * 设备上记住的一次性提示
 */
public final class DeviceUtils {
    private static final String PREFERENCES = "veuisdk_hints";
    private static final String KEY_SPLIT_HINT = "split_hint_shown";

    private DeviceUtils() {
    }

    /**
     * 分割的操作提示还没显示过
     */
    public static boolean needsSplitHint(Context context) {
        // A missing key reads as false, so this is true until markSplitHintShown has run.
        return !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_SPLIT_HINT, false);
    }

    public static void markSplitHintShown(Context context) {
        // apply writes to disk in the background; the in-memory value is visible to later reads at
        // once.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_SPLIT_HINT, true).apply();
    }
}
