/*
 * A SeekBar that draws a short vertical tick where the default value sits on the track, and fades
 * to half opacity while the value was not set by hand.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.rd.veuisdk.R;

/**
 * 调色参数的进度条：标出默认值的位置；参数未被手动设置时变淡
 */
public class ExtFilterSeekBar extends SeekBar {
    private final Paint markPaint = new Paint();
    /**
     * -1 means no tick is drawn.
     */
    private int defaultValue = -1;
    private boolean changedByHand = true;

    public ExtFilterSeekBar(Context context) {
        this(context, null);
    }

    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(getResources().getColor(R.color.thumbnail_line_frame));
        markPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        invalidate();
    }

    public void setChangedByHand(boolean changedByHand) {
        this.changedByHand = changedByHand;
        setAlpha(changedByHand ? 1f : 0.5f);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of 0 would divide by zero, so no tick is drawn then.
        if (defaultValue >= 0 && getMax() > 0) {
            int track = getWidth() - getPaddingLeft() - getPaddingRight();
            // The tick is placed proportionally across the padded track; width 220 with 10 px
            // padding on each side, max 100 and default 50 gives x = 10 + 200*0.5 = 110.
            float x = getPaddingLeft() + track * defaultValue / (float) getMax();
            // The tick spans half the view height, centred vertically.
            float half = getHeight() / 4f;
            canvas.drawLine(x, getHeight() / 2f - half, x, getHeight() / 2f + half, markPaint);
        }
    }
}
