/*
 * Blocks all touch for its children while setEnableTouch(false) is in effect: intercepting makes
 * the children receive ACTION_CANCEL, and consuming every event keeps the gesture from reaching
 * the parent.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 预览界面的内容区：拖动时关闭触摸(setEnableTouch(false))，其中的控件不再响应
 */
public class PriviewLinearLayout extends LinearLayout {
    private boolean enableTouch = true;

    public PriviewLinearLayout(Context context) {
        super(context);
    }

    public PriviewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True intercepts even a fresh ACTION_DOWN, so no child ever sees the gesture.
        return !enableTouch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !enableTouch || super.onTouchEvent(event);
    }
}
