package com.rd.vecore.models;

/**
 * 时间轴模式
 *
 */
public enum TimelineMode {
    /**
     * 场景中的媒体以当前顺序进行衔接，时长为各媒体时长之和
     */
    LINEAR_MODE,

    /**
     * 组合模式，场景中的媒体重叠计算，时长取其中最长者。进入该模式时，会对每个媒体调用{@link MediaObject#setPrimary(boolean)}。
     */
    COMBINATION_MODE
}
