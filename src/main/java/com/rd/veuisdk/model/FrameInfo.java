package com.rd.veuisdk.model;

/**
 * Pairs a frame's time with the path of the image generated for it; both fields are public and
 * read directly.
 */
public class FrameInfo {
    /**
     * 每一帧所在的时间
     */
    public int time;
    /**
     * 每一帧生成图片的路径
     */
    public String picture;

    @Override
    public String toString() {
        return "FrameInfo [time=" + time + ", pic=" + picture + "]";
    }

}
