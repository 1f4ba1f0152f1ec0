/*
 * A ViewPager subclass with only the standard constructors, so it behaves exactly as the library
 * ViewPager.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 本地音乐/视频页的ViewPager
 */
public class ExtViewPager extends ViewPager {

    public ExtViewPager(Context context) {
        super(context);
    }

    public ExtViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
