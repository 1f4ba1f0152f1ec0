package com.rd.vecore.models;

/**
 * 特效类型
 */

public enum EffectType {
    /**
     * 无特效
     */
    NONE,
    /**
     * 抖动
     */
    TREMBLE,
    /**
     * 震动
     */
    AWAKENE,
    /**
     * 高斯模糊
     */
    GAUSSIAN_BLUR,
    HEARTBEAT,
    /**
     * 聚光
     *
     * @deprecated
     */
    @Deprecated
    SPOTLIGHT,
    /**
     * 慢放
     */
    SLOW,

    /**
     * 重复播放
     */
    REPEAT,

    /**
     * 倒放
     */
    REVERSE
}
