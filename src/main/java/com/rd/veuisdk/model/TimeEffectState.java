/*
 * Holds the chosen time effect and the span it covers in seconds; the context passed to the
 * constructor is not used.
 */
package com.rd.veuisdk.model;

import android.content.Context;

import com.rd.vecore.models.EffectType;

/**
 * 时间特效(无、慢放、重复、倒放)的类型与时间范围(秒)
 */
public class TimeEffectState {
    /**
     * With no effect chosen and both times at 0, the span is empty.
     */
    private EffectType effectType = EffectType.NONE;
    private float startTime;
    private float endTime;
    /**
     * Starts with no time effect over an empty range.
     */
    public TimeEffectState(Context context) {
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
