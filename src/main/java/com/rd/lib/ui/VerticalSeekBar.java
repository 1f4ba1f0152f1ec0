/*
 * Turns a stock SeekBar vertical by running its horizontal logic in swapped space. Measuring and
 * size changes swap width and height, and onDraw rotates the canvas a quarter turn. Touch moves
 * compute progress from the vertical position, with the top at max. Listener calls come from touch
 * handling and from updateProgress.
 */
package com.rd.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public interface OnProgressListener {
        void onTouchStart();

        void onProgressChanged(int progress);

        void onTouchEnd();
    }

    private OnProgressListener progressListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateProgress(int i) {
        setProgress(i);
        if (progressListener != null)
            progressListener.onProgressChanged(i);
        // Sending the current size through onSizeChanged, which swaps it, lets the superclass redo
        // its size-based drawable layout for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees after the shift puts the start of the track at the bottom edge,
        // so progress grows upward.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        Rect mBounds = getProgressDrawable().getBounds();
        Drawable mDrawable = getThumb();
        Rect mThumbBounds = mDrawable.getBounds();

        int mWidth = mBounds.right - mBounds.left;
        int mProgress = getProgress();

        int mMax = getMax();
        // Integer arithmetic: a 200-pixel track at progress 30 of 100 puts the thumb's left edge
        // at 60.
        int mValue = (int) (float) (mWidth * mProgress / mMax);

        mDrawable.setBounds(mValue, mThumbBounds.top, mValue + mDrawable.getIntrinsicWidth(), mThumbBounds.bottom);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swapped specs measure a horizontal bar in the vertical space, and the result is swapped
        // back for the parent.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (progressListener != null)
                    progressListener.onTouchStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // The top edge maps to max and the bottom to 0: with max 100 and height 400, a
                // touch at y = 100 gives 100 - 25 = 75. Points below the bar give negatives, which
                // are clamped to 0 further down.
                int mvalue = getMax() - (int) (getMax() * event.getY() / getHeight());
                // The upper clamp follows getMax().
                if (mvalue >= getMax())
                    mvalue = getMax();
                updateProgress(mvalue > 0 ? mvalue : 0);
                break;
            case MotionEvent.ACTION_UP:
                if (progressListener != null)
                    progressListener.onTouchEnd();
                break;
        }
        // Returning true while enabled keeps the rest of the gesture coming to this view;
        // ACTION_DOWN alone does not move the thumb.
        return true;
    }

    public void setOnProgressListener(OnProgressListener l) {
        progressListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }
}
