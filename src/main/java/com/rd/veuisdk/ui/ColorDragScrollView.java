/*
 * Puts a ColorPicker inside a horizontal scroll container, so the row of colour blocks can be
 * swiped when it is wider than the screen. The setters only forward to the inner picker, which
 * does all drawing, hit-testing and listener calls.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可横向拖动的颜色选择条
 */
public class ColorDragScrollView extends HorizontalScrollView {

    private final ColorPicker colorPicker;

    public ColorDragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The picker gets no attributes, so its size comes only from its own onMeasure.
        colorPicker = new ColorPicker(context, null);
        addView(colorPicker);
    }

    public void setColorChangedListener(ColorPicker.OnColorChangedListener listener) {
        colorPicker.setColorChangedListener(listener);
    }

    public void setChecked(int color) {
        colorPicker.setChecked(color);
    }

    public ColorPicker getColorPicker() {
        return colorPicker;
    }
}
