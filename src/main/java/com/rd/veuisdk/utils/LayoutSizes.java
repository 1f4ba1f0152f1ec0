/*
 * Holds a fixed pixel height, converted from 50 dp once when the class loads.
 */
package com.rd.veuisdk.utils;

import app.device.DensityUtils;

/**
 * 编辑界面的固定尺寸(像素)
 */
public final class LayoutSizes {
    /**
     * 缩略图条的高
     */
    public static final int height = DensityUtils.dpToPx(50);

    private LayoutSizes() {
    }
}
