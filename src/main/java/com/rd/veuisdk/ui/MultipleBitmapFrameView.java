/*
 * Draws a list of bitmaps side by side in equal-width slots across the view. A missing or recycled
 * bitmap gets a dark grey placeholder rectangle in its slot.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 多张图片并排显示在一个框中(各项同时播放时的示意)
 */
public class MultipleBitmapFrameView extends View {

    /**
     * setList keeps the caller's list itself, so changes to it show on the next draw.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();

    public MultipleBitmapFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(ArrayList<Bitmap> list) {
        bitmaps = list;
        invalidate();
    }

    /**
     * Drops the pictures; the items keep their own bitmaps, so none is recycled here.
     */
    public void recycle() {
        // A new empty list replaces the field, leaving the list passed to setList untouched. There
        // is no invalidate, so the old picture stays until the next draw.
        bitmaps = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = bitmaps.size();
        if (count == 0) {
            return;
        }
        // Integer division; a width of 301 with 3 bitmaps gives 100 px slots and leaves 1 px
        // unused at the right.
        int cell = getWidth() / count;
        for (int i = 0; i < count; i++) {
            // A 2 px margin on every side of each slot.
            dst.set(i * cell + 2, 2, (i + 1) * cell - 2, getHeight() - 2);
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, dst, paint);
            } else {
                // The colour only matters for the placeholder; drawBitmap ignores the paint's
                // colour.
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(dst, paint);
            }
        }
    }
}
