package com.rd.vecore.models;

/**
 * 转场效果
 *
 */
public enum TransitionType {
    /**
     * 无转场效果
     */
    TRANSITION_NULL,
    /**
     * 重叠转场
     */
    TRANSITION_OVERLAP,
    /**
     * 往上转场
     */
    TRANSITION_TO_UP,
    /**
     * 往下转场
     */
    TRANSITION_TO_DOWN,
    /**
     * 往左转场
     */
    TRANSITION_TO_LEFT,
    /**
     * 往右转场
     */
    TRANSITION_TO_RIGHT,
    /**
     * 闪白转场
     */
    TRANSITION_BLINK_WHITE,
    /**
     * 闪黑转场
     */
    TRANSITION_BLINK_BLACK,
    /**
     * 灰度转场
     */
    TRANSITION_GRAY
}
