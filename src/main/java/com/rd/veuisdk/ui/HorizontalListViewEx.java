/*
 * A horizontal scroll container with only the XML constructor; it adds no behaviour of its own.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A row of items that scrolls sideways.
 */
public class HorizontalListViewEx extends HorizontalScrollView {

    public HorizontalListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
