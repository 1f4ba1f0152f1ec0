/*
 * Edit text that draws an outline pass under the normal text. onDraw paints each laid-out line
 * with a stroke-style copy of the text paint, then lets the base class draw the text on top.
 * Setting the colour or the width triggers a redraw.
 */
package com.rd.veuisdk.demo.zishuo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带描边的输入框：先用描边色画出文字的轮廓，再画正常的文字
 */
public class StrokeEditView extends AppCompatEditText {
    private int strokeColor = Color.BLACK;
    /**
     * 0~1, relative to the text size
     */
    private float strokeWidth = 0;

    public StrokeEditView(Context context) {
        super(context);
    }

    public StrokeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrokeColor(String color) {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string.
        strokeColor = Color.parseColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (strokeWidth > 0 && layout != null) {
            TextPaint stroke = new TextPaint(getPaint());
            stroke.setStyle(Paint.Style.STROKE);
            // Scaled from the text size: a width of 0.5 at 40 px text gives a 2 px stroke.
            stroke.setStrokeWidth(strokeWidth * getTextSize() / 10f);
            stroke.setColor(strokeColor);
            CharSequence text = layout.getText();
            canvas.save();
            // Moves to the same origin the layout uses inside the padding, so the outline lines up
            // with the text drawn by super.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            for (int i = 0; i < layout.getLineCount(); i++) {
                canvas.drawText(text, layout.getLineStart(i), layout.getLineEnd(i), layout.getLineLeft(i),
                        layout.getLineBaseline(i), stroke);
            }
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
