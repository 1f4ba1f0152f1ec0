/*
 * Holds one picture-in-picture overlay resource: a path fixed at construction, a play mode, a
 * visibility flag that starts false and a display rectangle, each read back through plain getters.
 */
package com.rd.vecore.models;

import android.graphics.RectF;

/**
 * 画中画被叠加资源
 */
public class OverlayItem {
    private String path;
    private float startTime = 0;
    private float endTime = 0;
    /**
     * Static and not final, so it reads 0 unless assigned; each new item copies its current value
     * into mode when constructed, and later changes affect only items created afterwards.
     */
    public static int DEFAULT_MODE;
    /**
     * 单张图片播放
     */
    public static int MODE_SINGLE = 1;
    /**
     * 混合播放
     */
    public static int MODE_MIXED = 1 | 2;
    private int mode = DEFAULT_MODE;
    private boolean visible = false;
    private RectF showRect = new RectF();

    public OverlayItem(String path) {
        this.path = path;
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    public String getPath() {
        return path;
    }

    public int getMode() {
        return mode;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getStartTime() {
        return startTime;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
