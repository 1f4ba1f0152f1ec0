/*
 * Alternates lines between horizontal and rotated text, and places stacked lines in two staggered
 * columns.
 */
package com.rd.veuisdk.demo.zishuo.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rd.veuisdk.demo.zishuo.TextNode;

/**
 * 旋转：行与行交替横排与转90度；各行留在画面上时按两列交错排列
 */
public class RotateStyle extends StyleOption {

    public RotateStyle(Context context) {
        super(context, "rotate", false);
    }

    @Override
    protected Bitmap drawLine(TextNode node, Paint paint, int index) {
        Bitmap line = drawHorizontal(node, paint);
        if (index % 2 == 0) {
            return line;
        }
        Matrix matrix = new Matrix();
        // The negative angle turns the odd lines a quarter turn counter-clockwise.
        matrix.postRotate(-90);
        Bitmap rotated = Bitmap.createBitmap(line, 0, 0, line.getWidth(), line.getHeight(), matrix, true);
        // createBitmap may return the source itself; only when it returns a separate copy can the
        // original be recycled.
        if (rotated != line) {
            line.recycle();
        }
        return rotated;
    }

    @Override
    protected RectF getCell(int index, int count, boolean stacked) {
        if (!stacked) {
            return new RectF(0.1f, 0.2f, 0.9f, 0.8f);
        }
        int rows = (count + 1) / 2;
        float row = 0.8f / rows;
        float top = 0.1f + row * (index / 2);
        return index % 2 == 0 ? new RectF(0.05f, top, 0.7f, top + row) : new RectF(0.7f, top, 0.95f, top + row);
    }
}
