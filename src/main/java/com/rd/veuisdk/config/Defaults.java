/*
 * Constants only; the private constructor keeps it from being instantiated.
 */
package com.rd.veuisdk.config;

/**
 * 编辑项的默认值
 */
public final class Defaults {
    /**
     * 时间线上新建项的length(样式)：未选
     */
    public static final int DEFAULT_LENGTH = 0;

    private Defaults() {
    }
}
