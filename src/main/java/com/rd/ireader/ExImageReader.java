package com.rd.ireader;

/**
 * 大屏设备上引擎读取图像帧的本地组件
 */
public class ExImageReader {
    /**
     * 初始化本地图像读取
     */
    public static native void native_init();
}
