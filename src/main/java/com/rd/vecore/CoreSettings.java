/*
 * Static holder for the global default feather value; the private constructor keeps it from being
 * instantiated.
 */
package com.rd.vecore;

/**
 * 核心的全局设置
 */
public final class CoreSettings {
    /**
     * 画面比例不同时使用的默认羽化值，NaN为不羽化
     */
    private static float defaultFeather = Float.NaN;

    private CoreSettings() {
    }

    public static float getDefaultFeather() {
        return defaultFeather;
    }
}
