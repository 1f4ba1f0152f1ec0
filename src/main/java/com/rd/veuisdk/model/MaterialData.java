/*
 * Holds one watermark-removal material: its id, erase mode, the x:y shape and a starting area, all
 * fixed at construction and only read after.
 */
package com.rd.veuisdk.model;

import android.graphics.RectF;

import com.rd.vecore.models.DewatermarkObject;

/**
 * 去水印的素材：擦除方式(马赛克或修补)、形状(宽x:高y)与初始区域(相对画面0到1，空时由使用方决定)
 */
public class MaterialData {
    public final int id;
    public final float x;
    public final float y;
    public final boolean square;
    public final RectF defaultRect;
    private final DewatermarkObject.EraseMode eraseMode;

    public MaterialData(int id, DewatermarkObject.EraseMode eraseMode, float x, float y, RectF defaultRect) {
        this.id = id;
        this.eraseMode = eraseMode;
        this.x = x;
        this.y = y;
        // Derived from the shape, so a 1:1 material is square and a 16:9 one is not; the values
        // are compared exactly as floats.
        this.square = x == y;
        this.defaultRect = defaultRect;
    }

    public DewatermarkObject.EraseMode getEraseMode() {
        return eraseMode;
    }
}
