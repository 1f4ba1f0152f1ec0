/*
 * Draws the picture and then, while checked, a stroke of 4 dp in the main orange colour just
 * inside its edges.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rd.veuisdk.R;

/**
 * A list cell's picture that shows a frame round it while its item is the chosen one.
 */
public class CheckSimpleView extends SimpleDraweeView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CheckSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels, for example 8 at a density of 2.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        framePaint.setColor(getResources().getColor(R.color.main_orange));
    }

    public void setChecked(boolean checked) {
        // Redraws only when the state really changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            // Insetting by half the stroke keeps the whole line inside the view; an 8 px stroke
            // draws the rect from 4 to width minus 4.
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        }
    }
}
