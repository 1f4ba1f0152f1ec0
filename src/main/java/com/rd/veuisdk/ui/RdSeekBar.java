/*
 * A plain SeekBar subclass with the two standard view constructors and no behaviour of its own.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 编辑界面的进度条
 */
public class RdSeekBar extends SeekBar {

    public RdSeekBar(Context context) {
        super(context);
    }

    public RdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
