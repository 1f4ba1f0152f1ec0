package com.rd.vecore.models;

/**
 * 对齐方式
 *
 */
public enum Alignment {
    /**
     * 右对齐
     */
    right,
    /**
     * 居中对齐
     */
    center,
    /**
     * 左对齐
     */
    left
}
