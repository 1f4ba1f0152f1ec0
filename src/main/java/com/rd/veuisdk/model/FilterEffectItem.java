/*
 * Records one filter effect applied over a time span: the filter id, start and end times, a
 * display color, a rectangle and an effect type that stays NONE because nothing here reassigns it.
 * The constructor fixes id and color; times and rectangle can change later.
 */
package com.rd.veuisdk.model;

import android.graphics.Rect;

import com.rd.vecore.models.EffectType;

public class FilterEffectItem {


    private EffectType type = EffectType.NONE;

    private float startTime;

    private float endTime;

    /**
     * Allocated once and changed in place by setSpecialRect, so getSpecialRect hands out the live
     * Rect and edits made through it show up here.
     */
    private Rect specialRect = new Rect();

    /**
     * The -1 default is always overwritten, since the only constructor assigns the caller's id.
     */
    private int filterId = -1;

    private int color;

    public FilterEffectItem(int filterId, float startTime, float endTime, int color) {
        this.filterId = filterId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public int getFilterId() {
        return filterId;
    }


    public Rect getSpecialRect() {
        return specialRect;
    }


    public float getStartTime() {
        return startTime;
    }

    public EffectType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "FilterEffectItem{" +
                "type=" + type +
                ", color=" + color +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", specialRect=" + specialRect +
                ", filterId=" + filterId +
                '}';
    }


    public void setSpecialRect(int left, int top, int right, int bottom) {
        specialRect.set(left, top, right, bottom);
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
