/*
 * Draws a horizontal ruler with a pointer for a fractional progress between 0 and max, and turns
 * the finger position into progress. Ticks and pointer share one mapping, progressToX and
 * xToProgress, over the width inside the padding, so drawing and touch agree. Every touch event,
 * down, move and up alike, first moves the pointer to the finger and then reports the clamped
 * value to the OnSeekListener as start, seeking or end.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刻度尺形状的拖动条：每隔一格画一条刻度，指针跟随手指，进度为0..max的小数
 */
public class RulerSeekbar extends View {

    /**
     * Called from onTouchEvent after progress has already been set, so getProgress() inside a
     * callback returns the reported value.
     */
    public interface OnSeekListener {
        void onSeekStart(float progress, int max);

        void onSeeking(float progress, int max);

        void onSeekEnd(float progress, int max);
    }

    /**
     * One tick for every this many progress units, a long tick every fourth.
     */
    private static final int TICK_STEP = 5;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private float progress;
    private OnSeekListener listener;

    public RulerSeekbar(Context context) {
        this(context, null);
    }

    public RulerSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.LTGRAY);
        tickPaint.setStrokeWidth(2);
        pointerPaint.setColor(Color.YELLOW);
        pointerPaint.setStrokeWidth(4);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Clamps into [0, max]; with max 100, setProgress(130) stores 100 and setProgress(-2)
        // stores 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    private int rulerWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float progressToX(float value) {
        // Linear map: with 10px left padding, a 400px ruler and max 100, progress 25 lands at x =
        // 10 + 400*25/100 = 110.
        return getPaddingLeft() + rulerWidth() * value / max;
    }

    private float xToProgress(float x) {
        int width = rulerWidth();
        // Before layout the width is 0; keeping the current progress avoids dividing by zero.
        if (width <= 0) {
            return progress;
        }
        return Math.max(0, Math.min(max, (x - getPaddingLeft()) * max / width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (int i = 0; i <= max; i += TICK_STEP) {
            float x = progressToX(i);
            // Every fourth tick (progress 0, 20, 40 ... with a step of 5) is half the view height,
            // the rest a quarter; ticks grow up from the bottom edge.
            float tick = (i % (TICK_STEP * 4) == 0) ? height / 2f : height / 4f;
            canvas.drawLine(x, height - tick, x, height, tickPaint);
        }
        float x = progressToX(progress);
        canvas.drawLine(x, 0, x, height, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setProgress(xToProgress(event.getX()));
                if (listener != null) {
                    listener.onSeekStart(progress, max);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(xToProgress(event.getX()));
                if (listener != null) {
                    listener.onSeeking(progress, max);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel also take the last finger position, so onSeekEnd reports where the
                // finger left.
                setProgress(xToProgress(event.getX()));
                if (listener != null) {
                    listener.onSeekEnd(progress, max);
                }
                return true;
            default:
                // Returning true for other actions keeps this view the target of the whole
                // gesture.
                return true;
        }
    }
}
