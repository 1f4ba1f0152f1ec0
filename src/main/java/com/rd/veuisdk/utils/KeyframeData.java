/*
 * Holds one keyframe that fastjson fills through the bean setters, and converts its four corner
 * pixels into frame-relative points on an AnimationObject.
 */
package com.rd.veuisdk.utils;

import android.graphics.PointF;

import com.rd.vecore.models.AnimationObject;

/**
 * 一个关键帧(由fastjson从 {"d","t","c"} 解析)：
 * d 是否按四个顶点显示，t 持续时长(秒)，c 四个顶点(左上、右上、左下、右下)的像素坐标x,y
 */
public class KeyframeData {
    /**
     * 顶点坐标所在画面的宽、高(像素)
     */
    private static final float FRAME_WIDTH = 480f, FRAME_HEIGHT = 854f;

    /**
     * The short names match the json keys, so the getters and setters must keep them for fastjson
     * to fill the fields.
     */
    private boolean d;
    private float t;
    private float[] c;

    public boolean isD() {
        return d;
    }

    public void setD(boolean d) {
        this.d = d;
    }

    public float getT() {
        return t;
    }

    public void setT(float t) {
        this.t = t;
    }

    public float[] getC() {
        return c;
    }

    public void setC(float[] c) {
        this.c = c;
    }

    /**
     * 持续时长(秒)
     */
    public float getDuration() {
        return t;
    }

    /**
     * 把四个顶点换算成相对画面的坐标(0~1)，设置给关键帧
     */
    public void applyTo(AnimationObject object) {
        // Applies only when d is set and c has at least eight numbers; otherwise the object is
        // left unchanged.
        if (d && c != null && c.length >= 8) {
            // The x,y pairs at 0, 2, 4 and 6 are passed as top-left, top-right, bottom-left and
            // bottom-right.
            object.setShowPoints(point(0), point(2), point(4), point(6));
        }
    }

    private PointF point(int index) {
        // Divides by the 480×854 frame, so the pixel (240, 427) becomes (0.5, 0.5).
        return new PointF(c[index] / FRAME_WIDTH, c[index + 1] / FRAME_HEIGHT);
    }
}
