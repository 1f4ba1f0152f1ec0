package com.rd.vecore.models;

/**
 * 可摆放的对象
 * 
 */

public interface Placeable {
    /**
     * 旋转角度
     */
    public int getKey();

    /**
     * @hide
     * @return 自由变换缩放大小
     */
    public float getOffsetX();

    /**
     * 透明度
     */
    public float getOffsetY();
}
