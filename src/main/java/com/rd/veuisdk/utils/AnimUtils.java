/*
 * Holds one helper that plays a short scale pulse on a view.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 界面的小动画
 */
public final class AnimUtils {
    private static final int PULSE_DURATION = 300;

    private AnimUtils() {
    }

    /**
     * 视图放大后恢复一次，提示状态已改变
     */
    public static void startPulse(Context context, View view) {
        // Scales from 1 to 1.2 about the view's centre. Each half lasts 150 ms; REVERSE with one
        // repeat plays grow then shrink, 300 ms in all, ending at normal size.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(PULSE_DURATION / 2);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(1);
        view.startAnimation(pulse);
    }
}
