/*
 * An ApiInfo made from name, file, cover and update time, plus three values set afterwards:
 * filterId, color and duration, each zero until its setter runs.
 */
package com.rd.veuisdk.model;

/**
 * 特效素材：下载地址、封面、本地路径，注册到引擎后的滤镜id、在时间线上显示的颜色与时长(秒，0为整个视频)
 */
public class EffectItem extends ApiInfo {
    private int filterId;
    private int color;
    private float duration;

    public EffectItem(String name, String file, String cover, long updatetime) {
        super(name, file, cover, updatetime);
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
