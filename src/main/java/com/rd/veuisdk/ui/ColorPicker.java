/*
 * Draws a fixed row of eleven square colour blocks and reports a tapped block through
 * OnColorChangedListener. The index `checked` is shared by two paths: setChecked sets it from code
 * without a callback, and onTouchEvent sets it from a tap and does call back. onDraw reads
 * `checked` to draw a dark frame behind the chosen block.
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
 * 颜色选择条：一行色块，点选一块时通知监听，选中的色块带边框
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        /**
         * @param comp     选中的颜色
         * @param position 色块的序号
         */
        void onColorChanged(int comp, int position);
    }

    /**
     * The order here defines the position passed to the listener and accepted by getColor.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED,
            0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int blockSize;
    /**
     * -1 means no block is marked; any other value is an index into COLORS.
     */
    private int checked = -1;
    private OnColorChangedListener listener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 36dp in pixels; for example, at density 2 a block is 72 px, so the whole row is 792 px
        // wide.
        blockSize = (int) (36 * context.getResources().getDisplayMetrics().density);
    }

    public void setColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the block of this colour; a colour not in the row marks none.
     */
    public void setChecked(int color) {
        // Reset first so that a colour not in the row leaves no block marked.
        checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                checked = i;
            }
        }
        invalidate();
    }

    public int getColor(int position) {
        // No range check: a position outside 0..10 throws ArrayIndexOutOfBoundsException.
        return COLORS[position];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the width is always every block side by side.
        setMeasuredDimension(blockSize * COLORS.length, blockSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each colour is inset by an eighth of a block so the dark frame shows around the chosen
        // one; 72 px blocks leave a 9 px border.
        int gap = blockSize / 8;
        for (int i = 0; i < COLORS.length; i++) {
            if (i == checked) {
                paint.setColor(Color.DKGRAY);
                canvas.drawRect(i * blockSize, 0, (i + 1) * blockSize, blockSize, paint);
            }
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * blockSize + gap, gap, (i + 1) * blockSize - gap, blockSize - gap, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the lift picks the block, and only from x; x=150 with 72 px blocks gives
            // position 2 (grey). The bounds check drops lifts past either end.
            int position = (int) (event.getX() / blockSize);
            if (position >= 0 && position < COLORS.length) {
                checked = position;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(COLORS[position], position);
                }
            }
        }
        // Every event is consumed, including the down, so the following moves and the up keep
        // arriving here.
        return true;
    }
}
