/*
 * Draws a dragged picture and moves it with the finger, then reports where it was dropped.
 * startDrag sets the bitmap and its rectangle and calls onDragStarted. Each move shifts dragRect
 * by the step since the last event and passes that step to the ScrollListener, so another view can
 * follow the drag. A lift or a cancel clears the bitmap and calls onRelease or onCancel, then
 * onDragFinished. isDragging is true from startDrag until the drop or cancelDrag.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拖动中的画面：startDrag后画出位图并跟随手指移动，松开时结束拖动。设置了垃圾桶(setTrash)时，
 * 松开在视图顶部trashHeight高的区域内算作丢进垃圾桶。
 */
public class DraggedView extends View {

    public interface TrashListener {
        default void onDragStarted() {
        }

        /**
         * Dropped outside the trash.
         */
        default void onCancel() {
        }

        /**
         * Dropped on the trash.
         */
        default void onRelease() {
        }

        /**
         * After either drop.
         */
        default void onDragFinished() {
        }
    }

    public interface ScrollListener {
        void onScroll(int distX, int distY);
    }

    /**
     * Bitmap filtering smooths the picture when it is scaled into dragRect.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Where the picture is drawn, before the vertical offset; moves shift it but keep its size.
     */
    private final Rect dragRect = new Rect();
    private Bitmap bitmap;
    private TrashListener trashListener;
    private ScrollListener scrollListener;
    private boolean trash;
    private int trashHeight;
    /**
     * Added to dragRect's top both when drawing and in the trash test, so what is seen and what is
     * tested agree.
     */
    private int offset;
    private float lastX, lastY;
    /**
     * False until the first touch after startDrag; that first event only records lastX and lastY,
     * so the picture does not jump from old coordinates.
     */
    private boolean tracking;

    public DraggedView(Context context) {
        super(context);
    }

    public DraggedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrashListener(TrashListener listener) {
        trashListener = listener;
    }

    public void setScollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public void setTrashHeight(int trashHeight) {
        this.trashHeight = trashHeight;
    }

    /**
     * Vertical offset the picture is drawn at.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void startDrag(Bitmap bitmap, int left, int top, int right, int bottom) {
        this.bitmap = bitmap;
        dragRect.set(left, top, right, bottom);
        // Reset so the first move of a new drag re-anchors instead of stepping from the previous
        // drag's last point.
        tracking = false;
        if (trashListener != null) {
            trashListener.onDragStarted();
        }
        invalidate();
    }

    public boolean isDragging() {
        return bitmap != null;
    }

    /**
     * Drops the picture without a drop.
     */
    public void cancelDrag() {
        // Unlike a finished drag, this fires no TrashListener callbacks.
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap is skipped, since drawing one throws.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            canvas.translate(0, offset);
            canvas.drawBitmap(bitmap, null, dragRect, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                tracking = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no down before it, as when the drag began in another view's gesture,
                // anchors here and gives a zero step.
                if (!tracking) {
                    lastX = event.getX();
                    lastY = event.getY();
                    tracking = true;
                }
                // The step since the previous event; x going from 100 to 112.7 moves the picture
                // 12 px right.
                int dx = (int) (event.getX() - lastX);
                int dy = (int) (event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                dragRect.offset(dx, dy);
                if (scrollListener != null) {
                    scrollListener.onScroll(dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real lift can count as a trash drop; a cancelled gesture always ends in
                // onCancel.
                finishDrag(event.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                // Every event is consumed so the whole gesture keeps coming to this view.
                return true;
        }
    }

    private void finishDrag(boolean dropped) {
        tracking = false;
        // The drop is in the trash when the drawn top is above trashHeight; top 40 plus offset 20
        // gives 60, which is under a trashHeight of 80 and counts.
        boolean inTrash = dropped && trash && dragRect.top + offset < trashHeight;
        // Cleared before the callbacks, so isDragging already returns false inside them.
        bitmap = null;
        invalidate();
        if (trashListener != null) {
            if (inTrash) {
                trashListener.onRelease();
            } else {
                trashListener.onCancel();
            }
            // Called after either outcome.
            trashListener.onDragFinished();
        }
    }
}
