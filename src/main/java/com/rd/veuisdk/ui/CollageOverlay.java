/*
 * Lets the user place a picture-in-picture item as a rect in 0 to 1 fractions of the view, drawing
 * the picture and a white frame there; one finger moves it, two fingers scale it around its
 * centre, and every change goes through setShowRect, which keeps the rect inside the view and
 * reports a copy to the callback.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 画中画的编辑框：盖在预览上，画出画中画媒体所在的区域(画面的比例 0~1)，单指拖动，双指缩放
 */
public class CollageOverlay extends View {

    /**
     * Told when the user has moved or sized the item.
     */
    public interface Callback {
        void onRectChanged(CollageOverlay overlay, RectF showRect);
    }

    /**
     * The smallest width or height a scale can leave, as a fraction of the view.
     */
    private static final float MIN_SIZE = 0.1f;

    /**
     * Starts as the centred half of the view.
     */
    private final RectF showRect = new RectF(0.25f, 0.25f, 0.75f, 0.75f);
    private final RectF drawRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap picture;
    private Callback callback;
    private float lastX, lastY;

    public CollageOverlay(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The scaled size is clamped between 0.1 and 1; a width of 0.5 and a factor of 1.5
                // give 0.75, so the half width is 0.375.
                float halfWidth = Math.min(0.5f, Math.max(MIN_SIZE, showRect.width() * factor) / 2);
                float halfHeight = Math.min(0.5f, Math.max(MIN_SIZE, showRect.height() * factor) / 2);
                float cx = showRect.centerX(), cy = showRect.centerY();
                // Kept around the old centre, so a centre of 0.5 gives 0.125 to 0.875, after which
                // setShowRect pushes the rect back inside if needed.
                setShowRect(new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight));
                return true;
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
        invalidate();
    }

    /**
     * Moves the rect inside the frame, keeping its size.
     */
    public void setShowRect(RectF rect) {
        // Shifts right when the left edge is below 0 and left when the right edge is past 1; a
        // rect from -0.1 to 0.4 moves by 0.1 to 0 to 0.5.
        float dx = Math.max(0, -rect.left) - Math.max(0, rect.right - 1);
        float dy = Math.max(0, -rect.top) - Math.max(0, rect.bottom - 1);
        showRect.set(rect);
        showRect.offset(dx, dy);
        invalidate();
        if (callback != null) {
            // The callback gets a copy, so keeping it cannot change the overlay.
            callback.onRectChanged(this, new RectF(showRect));
        }
    }

    public RectF getShowRect() {
        // Returns a copy so callers cannot change the rect without going through setShowRect.
        return new RectF(showRect);
    }

    /**
     * Drops the picture; the view can be thrown away after.
     */
    public void recycle() {
        // The overlay recycles the bitmap it was given, so the caller must not draw it after this.
        if (picture != null && !picture.isRecycled()) {
            picture.recycle();
        }
        picture = null;
        callback = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns the fractions into pixels for this frame.
        drawRect.set(showRect.left * getWidth(), showRect.top * getHeight(),
                showRect.right * getWidth(), showRect.bottom * getHeight());
        if (picture != null && !picture.isRecycled()) {
            // A null source rect stretches the whole bitmap into the frame.
            canvas.drawBitmap(picture, null, drawRect, null);
        }
        canvas.drawRect(drawRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so scaling works while dragging is paused.
        scaleDetector.onTouchEvent(event);
        // Dragging stops while more than one finger is down, and the zero-size check keeps the
        // move below from dividing by 0.
        if (event.getPointerCount() > 1 || getWidth() == 0 || getHeight() == 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // When one of two fingers lifts, the drag re-anchors on the other, so the rect
                // does not jump when moving resumes.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                RectF moved = new RectF(showRect);
                // The pixel movement becomes a fraction of the view; 100 px on a 1000 px wide view
                // moves the rect by 0.1.
                moved.offset((event.getX() - lastX) / getWidth(), (event.getY() - lastY) / getHeight());
                lastX = event.getX();
                lastY = event.getY();
                setShowRect(moved);
                break;
            default:
                break;
        }
        // Always true, so the view keeps getting the rest of the gesture.
        return true;
    }
}
