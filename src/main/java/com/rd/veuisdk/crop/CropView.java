/*
 * Draws a crop rectangle over a view, dims everything outside it, and lets the user drag it or
 * resize it from its bottom-right corner. initialize sets the allowed bounds and the starting
 * rectangle in pixels. Touches then move or grow the rectangle, and keepInBounds pulls it back
 * inside the bounds after every change. getCropF reports the result relative to the bounds.
 */
package com.rd.veuisdk.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪框：在画面上显示一个可拖动、可拉伸(拖右下角)的矩形，框外以阴影色覆盖
 */
public class CropView extends View {
    private final RectF cropRect = new RectF();
    private final RectF bounds = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private boolean drawSelectionFrame = true;
    private float lastX, lastY;
    private boolean resizing;

    public CropView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame stroke is 2 dp converted to pixels.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadowPaint.setColor(0x99000000);
    }

    public void setOverlayShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    /**
     * @param enable 是否画选择框的角标(框本身总是画出)
     */
    public void setEnableDrawSelectionFrame(boolean enable) {
        drawSelectionFrame = enable;
        invalidate();
    }

    /**
     * @param crop   裁剪区域(像素)
     * @param bounds 可裁剪的范围(像素)
     * @param angle  旋转角度(未用)
     */
    public void initialize(RectF crop, RectF bounds, int angle) {
        this.bounds.set(bounds);
        cropRect.set(crop);
        keepInBounds();
        invalidate();
    }

    /**
     * @return 裁剪区域占范围的比例[0,1]；未初始化时为空
     */
    public RectF getCropF() {
        if (bounds.isEmpty()) {
            return new RectF();
        }
        // E.g. bounds (0,0,200,100) and crop (50,25,150,75) give (0.25,0.25,0.75,0.75).
        return new RectF((cropRect.left - bounds.left) / bounds.width(), (cropRect.top - bounds.top) / bounds.height(),
                (cropRect.right - bounds.left) / bounds.width(), (cropRect.bottom - bounds.top) / bounds.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float corner = 24 * getResources().getDisplayMetrics().density;
                // A touch within 24 dp of the bottom-right corner resizes, and one elsewhere
                // inside the rectangle moves it; returning false outside means the rest of that
                // gesture is not delivered here.
                resizing = Math.abs(x - cropRect.right) < corner && Math.abs(y - cropRect.bottom) < corner;
                if (!resizing && !cropRect.contains(x, y)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    // Growth follows the finger's movement since the last event, and width and
                    // height never drop below 1 pixel.
                    cropRect.right = Math.max(cropRect.left + 1, cropRect.right + x - lastX);
                    cropRect.bottom = Math.max(cropRect.top + 1, cropRect.bottom + y - lastY);
                } else {
                    cropRect.offset(x - lastX, y - lastY);
                }
                keepInBounds();
                invalidate();
                break;
            default:
                break;
        }
        // Stored on every event, including the down, so the first move is measured from the touch
        // point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * 框移到范围内，大于范围时缩到范围大小
     */
    private void keepInBounds() {
        if (bounds.isEmpty()) {
            return;
        }
        // Size is capped to the bounds first, so the shift below can always fit the rectangle
        // inside.
        cropRect.right = cropRect.left + Math.min(cropRect.width(), bounds.width());
        cropRect.bottom = cropRect.top + Math.min(cropRect.height(), bounds.height());
        // Shifts right by any overhang on the left and left by any overhang on the right: bounds
        // (0,0,100,100) and crop (90,10,130,50) shift by -30 to (60,10,100,50).
        cropRect.offset(Math.max(0, bounds.left - cropRect.left) - Math.max(0, cropRect.right - bounds.right),
                Math.max(0, bounds.top - cropRect.top) - Math.max(0, cropRect.bottom - bounds.bottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        // Four shadow bands: full width above and below, then left and right strips between top
        // and bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, shadowPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadowPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadowPaint);
        canvas.drawRect(cropRect, framePaint);
        if (drawSelectionFrame) {
            float r = 6 * getResources().getDisplayMetrics().density;
            // The circle sits on the corner that starts a resize.
            canvas.drawCircle(cropRect.right, cropRect.bottom, r, framePaint);
        }
    }
}
