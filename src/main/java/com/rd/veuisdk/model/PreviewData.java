/*
 * Tells a strip renderer which thumbnail to take, which part of it to copy and where on the strip
 * to draw it.
 */
package com.rd.veuisdk.model;

import android.graphics.Rect;

/**
 * 缩略图条上的一格：哪张缩略图(thumbKey，缩略图的时间，毫秒)，取其中的srcRect画到条上的dstRect
 */
public class PreviewData {
    public int thumbKey;
    public Rect srcRect;
    public Rect dstRect;

    public PreviewData(int thumbKey, Rect srcRect, Rect dstRect) {
        this.thumbKey = thumbKey;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
    }
}
