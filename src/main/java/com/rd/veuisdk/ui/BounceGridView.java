/*
 * A grid that always allows overscroll at its ends.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 媒体格子列表：滚到两端时可以越界回弹
 */
public class BounceGridView extends GridView {

    public BounceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Overscroll is allowed even when the content fits.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
