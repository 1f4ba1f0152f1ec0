/*
 * A FrameLayout with no behaviour of its own; it gives the trash area shown during a drag its own
 * type for layouts.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 拖动时显示的垃圾桶区域
 */
public class DraggedTrashLayout extends FrameLayout {

    public DraggedTrashLayout(Context context) {
        super(context);
    }

    public DraggedTrashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
