package com.rd.vecore.models;

/**
 * 翻转效果
 * <br/>
 * 
 */
public enum FlipType {
    /**
     * 无翻转
     */
    FLIP_TYPE_NONE,
    /**
     * 水平翻转
     */
    FLIP_TYPE_HORIZONTAL,
    /**
     * 垂直翻转
     */
    FLIP_TYPE_VERTICAL,
    /**
     * 水平垂直同时翻转
     */
    FLIP_TYPE_VERTICAL_HORIZONTAL
}
