/*
 * Horizontal layout: a centred band when one line is shown, otherwise rows that split the frame
 * evenly from top to bottom.
 */
package com.rd.veuisdk.demo.zishuo.style;

import android.content.Context;
import android.graphics.RectF;

/**
 * 横排：每行居中；各行留在画面上时自上而下排列
 */
public class HorizontalStyle extends StyleOption {

    public HorizontalStyle(Context context) {
        super(context, "horizontal", false);
    }

    @Override
    protected RectF getCell(int index, int count, boolean stacked) {
        if (!stacked) {
            return new RectF(0.05f, 0.4f, 0.95f, 0.6f);
        }
        float row = 0.8f / count;
        return new RectF(0.05f, 0.1f + row * index, 0.95f, 0.1f + row * (index + 1));
    }
}
