package com.rd.vecore.models;

/**
 * 一段媒体的时长，AE模板按各段的时长拉伸
 */
public interface ClipTiming {
    /**
     * @return 时长(秒)
     */
    float getDuration();
}
