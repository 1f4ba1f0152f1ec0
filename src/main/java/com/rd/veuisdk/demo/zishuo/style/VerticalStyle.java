/*
 * Places vertical lines as frame fractions; stacked lines fill equal columns right to left.
 */
package com.rd.veuisdk.demo.zishuo.style;

import android.content.Context;
import android.graphics.RectF;

/**
 * 竖排：每行一列居中；各行留在画面上时自右向左排列
 */
public class VerticalStyle extends StyleOption {

    public VerticalStyle(Context context) {
        super(context, "vertical", true);
    }

    @Override
    protected RectF getCell(int index, int count, boolean stacked) {
        if (!stacked) {
            return new RectF(0.3f, 0.1f, 0.7f, 0.9f);
        }
        // With count 3 each column is 0.3 wide: index 0 spans 0.65–0.95, index 2 spans 0.05–0.35.
        float column = 0.9f / count;
        return new RectF(0.95f - column * (index + 1), 0.1f, 0.95f - column * index, 0.9f);
    }
}
