/*
 * Reads the display's pixel width and height once, when the class loads; nothing here refreshes
 * them later.
 */
package com.rd.veuisdk.utils;

import android.util.DisplayMetrics;

import app.device.DensityUtils;

/**
 * 屏幕的像素宽高
 */
public final class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;

    static {
        DisplayMetrics metrics = DensityUtils.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private ScreenUtils() {
    }
}
