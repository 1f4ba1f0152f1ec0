/*
 * Geometry helpers for the scene animations. Relative rectangles (0 to 1) are mapped into a canvas
 * whose height is 1 and whose width is the aspect ratio, and rectangles are scaled about a pivot.
 * A media can also be placed either letterboxed or cropped to the frame ratio. The rectangle
 * methods return new rectangles and leave their inputs unchanged; the fitMedia methods write into
 * the media.
 */
package com.rd.veuisdk.animation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景动画用到的矩形计算：相对坐标(0~1)与画布矩形之间的换算、缩放，及媒体按比例适配
 */
class RectUtils {

    /**
     * 画布矩形：高为1，宽为宽高比，只用于换算裁剪区域的宽高比
     *
     * @param ratio 画布宽高比
     */
    static RectF createCanvasRect(float ratio) {
        // A ratio of 0 or less gives a square canvas.
        return new RectF(0, 0, ratio > 0 ? ratio : 1f, 1f);
    }

    /**
     * 把相对坐标转换到画布坐标系
     *
     * @param canvasRect 画布矩形
     * @param srcRect    相对坐标
     */
    static RectF mapRect(RectF canvasRect, RectF srcRect) {
        // E.g. canvas (0,0,1.5,1) and src (0.2,0.1,0.8,0.9) give (0.3,0.1,1.2,0.9).
        return new RectF(canvasRect.left + srcRect.left * canvasRect.width(),
                canvasRect.top + srcRect.top * canvasRect.height(),
                canvasRect.left + srcRect.right * canvasRect.width(),
                canvasRect.top + srcRect.bottom * canvasRect.height());
    }

    /**
     * 以画面中心(0.5,0.5)分别缩放宽、高
     */
    static RectF scale(RectF src, float widthScale, float heightScale) {
        return scaleAbout(src, widthScale, heightScale, 0.5f, 0.5f);
    }

    /**
     * 以矩形自身中心缩放
     */
    static RectF scaleRect(RectF src, float scale) {
        return scaleAbout(src, scale, scale, src.centerX(), src.centerY());
    }

    /**
     * 以矩形自身中心缩放(像素矩形)
     */
    static Rect scaleRect(Rect src, float scale) {
        RectF dst = scaleRect(new RectF(src), scale);
        // Casting truncates toward zero, so fractional edges lose their fraction.
        return new Rect((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
    }

    private static RectF scaleAbout(RectF src, float sx, float sy, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy, px, py);
        RectF dst = new RectF();
        matrix.mapRect(dst, src);
        return dst;
    }

    /**
     * 从开始到结束的时长(秒)
     */
    static float lerp(float start, float end) {
        return end - start;
    }

    /**
     * 不做动画：媒体按自身宽高比完整显示在指定宽高比的画面中间
     */
    static void fitMedia(MediaObject media, float ratio) {
        // Height is floored at 1 to avoid dividing by zero.
        float mediaRatio = (float) media.getWidth() / Math.max(1, media.getHeight());
        RectF show;
        // A narrower media fills the height and is centred horizontally; otherwise it fills the
        // width. E.g. 1920 by 1080 (about 1.78) in a ratio-1 frame gets h = 0.5625 and show (0,
        // 0.219, 1, 0.781).
        if (mediaRatio < ratio) {
            float w = mediaRatio / ratio;
            show = new RectF(0.5f - w / 2, 0, 0.5f + w / 2, 1);
        } else {
            float h = ratio / mediaRatio;
            show = new RectF(0, 0.5f - h / 2, 1, 0.5f + h / 2);
        }
        media.setShowRect(show);
        media.setScaleMode(AspectRatio.KEEP_ASPECTRATIO);
    }

    /**
     * 不做动画：媒体在[0,duration]内铺满画面，裁剪出与画面同宽高比的区域
     */
    static void fitMedia(MediaObject media, RectF canvasRect, float duration) {
        Rect clip = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, media.getWidth(), media.getHeight(), clip);
        List<AnimationObject> list = new ArrayList<>();
        // Two identical keyframes at 0 and at duration hold the media still for the whole span;
        // each keyframe gets its own copy of the Rect.
        for (float time : new float[]{0, duration}) {
            AnimationObject object = new AnimationObject(time);
            object.setShowRectF(new RectF(0, 0, 1, 1));
            object.setClipRect(new Rect(clip));
            list.add(object);
        }
        media.setAnimation(list);
    }
}
