/*
 * An image button that drops any click arriving within clickInterval milliseconds of the last
 * accepted click.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片按钮：两次点击的间隔小于设定值时，后一次不响应
 */
public class ExtImageView extends ImageView {
    private int clickInterval = 0;
    private long lastClickTime = 0;

    public ExtImageView(Context context) {
        super(context);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param interval 毫秒
     */
    public void setClickInterval(int interval) {
        clickInterval = interval;
    }

    @Override
    public boolean performClick() {
        // The uptime clock is used, so changes to the wall clock do not affect the interval.
        long now = SystemClock.uptimeMillis();
        // 0 means no click yet, and an interval of 0 drops nothing. With 500 ms, clicks at 1000
        // and 1300 give one accepted click; a rejected click leaves lastClickTime alone, so a
        // click at 1501 is accepted.
        if (lastClickTime > 0 && now - lastClickTime < clickInterval) {
            return false;
        }
        lastClickTime = now;
        return super.performClick();
    }
}
