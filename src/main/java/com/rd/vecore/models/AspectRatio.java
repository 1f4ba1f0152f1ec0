package com.rd.vecore.models;

/**
 * 宽高比 <br/>
 * {@link #IGNORE_ASPECTRATIO} 忽视宽高比，填满整个画面。<br/>
 * {@link #KEEP_ASPECTRATIO} 保持视频比例，适配画面。<br/>
 * {@link #KEEP_ASPECTRATIO_EXPANDING} <br/>
 * 保持视频比例，视频将会充满画面,但会剪切超出部分；<br/>
 */

public enum AspectRatio {
    /**
     * 忽视宽高比，填满整个画面。
     */
    IGNORE_ASPECTRATIO,
    /**
     * 保持视频比例，适配画面。
     */
    KEEP_ASPECTRATIO,
    /**
     * <br/>
     * 保持视频比例，视频将会充满画面,但会剪切超出部分；<br/>
     */
    KEEP_ASPECTRATIO_EXPANDING
}
