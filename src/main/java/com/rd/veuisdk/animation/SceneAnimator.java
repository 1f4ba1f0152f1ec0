/*
 * Lays out a scene's media objects back to back on the timeline and gives each one a two-keyframe
 * animation. animateScene first stores a canvas rectangle in the static canvasRect. It then walks
 * the media list, picks a duration from a seven-entry table by position, and asks a builder for a
 * plan. The builders place relative show rectangles on their keyframes, map them through
 * toCanvasRect, and fit a clip rectangle to the media size. Because toCanvasRect reads canvasRect,
 * the builders only work after animateScene has set it.
 */
package com.rd.veuisdk.animation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.MaskType;

import java.util.ArrayList;
import java.util.List;

class SceneAnimator {

    /**
     * 把相对坐标转换到canvas坐标系
     *
     * @param srcRect 相对坐标
     * @return canvas坐标
     */
    static RectF toCanvasRect(RectF srcRect) {
        // Maps the relative rect into whatever canvasRect the latest animateScene call built from
        // its duration.
        return RectUtils.mapRect(canvasRect, srcRect);
    }

    /**
     * Shared by every builder call and replaced on each animateScene call.
     */
    static private RectF canvasRect;


    public static void animateScene(Scene scene, float duration) {
        List<MediaObject> mediaObjects = scene.getMediaObjects();
        // Must run before the loop, since every builder reaches toCanvasRect through this field.
        canvasRect = RectUtils.createCanvasRect(duration);

        // Seconds per slot; object i takes entry i % 7, so the eighth object reuses 2.5.
        float[] REAL_DURATION = new float[]{2.5f, 1.5f, 2.1f, 1.6f, 0.92f, 0.93f, 1.6f};

        float sameDuration = 0;

        int count = mediaObjects.size();
        float lastEndTime = 0;
        MediaObject mediaObject;
        for (int i = 0; i < count; i++) {
            mediaObject = mediaObjects.get(i);
            int index = i % MAX_TIME;
            float realDuration = REAL_DURATION[index];
            if (mediaObject.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                // A video never gets more than the table value, and less when getSourceDuration() is shorter.
                realDuration = Math.min(realDuration, mediaObject.getSourceDuration());
            } else {
                // Only non-video objects have their duration forced to the table value here.
                mediaObject.setDuration(realDuration);
            }
            AnimationPlan mZoomAnimationPlan = null;

            // Slot 3 alone gets the sliding animation; every other slot gets the same scale
            // animation.
            if ((index == 0)) {
                mZoomAnimationPlan = buildScaleAnimation(mediaObject, 0, realDuration);
            } else if ((index == 1)) {
                mZoomAnimationPlan = buildScaleAnimation(mediaObject, 0, realDuration);
            } else if ((index == 2)) {
                mZoomAnimationPlan = buildScaleAnimation(mediaObject, 0, realDuration);
            } else if ((index == 3)) {
                mZoomAnimationPlan = buildZoomAnimation(mediaObject, 0, realDuration, false);
            } else if (index == 4) {
                mZoomAnimationPlan = buildScaleAnimation(mediaObject, 0, realDuration);
            } else if ((index == 5)) {
                mZoomAnimationPlan = buildScaleAnimation(mediaObject, 0, realDuration);
            } else if (index == 6) {
                mZoomAnimationPlan = buildScaleAnimation(mediaObject, 0, realDuration);
            }

            // Ranges are contiguous. With three images they come out as 0–2.5, 2.5–4.0 and
            // 4.0–6.1.
            lastEndTime += realDuration;
            mediaObject.setTimelineRange(sameDuration, lastEndTime);
            // Plans are built with beginTime 0, so endTime equals realDuration, the length of this
            // object's own range.
            mediaObject.setDuration(mZoomAnimationPlan.endTime);

            mediaObject.addAnimationGroup(mZoomAnimationPlan.animationGroup);
            mediaObject.setScaleMode(AspectRatio.KEEP_ASPECTRATIO_EXPANDING);
            sameDuration = lastEndTime;

        }

    }

    /**
     * Equals the length of REAL_DURATION; a larger value would index past the table.
     */
    private static final int MAX_TIME = 7;

    /**
     * 构建2d平移动画
     *
     * @param endTime     结束时间
     * @param reverse     true反向
     */
    private static AnimationPlan buildZoomAnimation(MediaObject mediaObject,
                                                    float beginTime, float endTime, boolean reverse) {
        // Both rects are two units square and centred horizontally on the unit frame; imgEndRect
        // sits one unit higher than imgStartRect.
        RectF imgStartRect = new RectF(-0.5f, 0, 1.5f, 2);
        RectF imgEndRect = new RectF(-0.5f, -1, 1.5f, 1);
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animStartObject = new AnimationObject(beginTime);
        RectF startRecLs;
        RectF endRecLs;
        // With reverse false, as animateScene passes, the start keyframe shows imgEndRect (top -1)
        // and the end keyframe shows imgStartRect (top 0), so the frame moves down by one unit
        // over the span.
        if (reverse) {
            startRecLs = imgStartRect;
            animStartObject.setShowRectF(startRecLs);
        } else {
            startRecLs = imgEndRect;
            animStartObject.setShowRectF(startRecLs);
        }
        Rect clipRect =new Rect();
        // The clip is computed from the canvas-space show rect and the media's width and height;
        // the end keyframe repeats this with its own rect.
        MediaUtils.fitRectByRatio(toCanvasRect(animStartObject.getShowRectF()), mediaObject.getWidth(), mediaObject.getHeight(), clipRect);
        animStartObject.setClipRect(clipRect);
        animationObjects.add(animStartObject);

        AnimationObject animEndObject = new AnimationObject(endTime);

        if (reverse) {
            endRecLs = imgEndRect;
            animEndObject.setShowRectF(endRecLs);
        } else {
            endRecLs = imgStartRect;
            animEndObject.setShowRectF(endRecLs);
        }

        Rect clipRectEnd = new Rect();
        MediaUtils.fitRectByRatio(toCanvasRect(animEndObject.getShowRectF()), mediaObject.getWidth(), mediaObject.getHeight(),clipRectEnd);
        animEndObject.setClipRect(clipRectEnd);

        animationObjects.add(animEndObject);
        return new AnimationPlan(new AnimationGroup(animationObjects),
                beginTime, endTime);
    }

    /**
     * 构建一个缩放动画
     *
     * @param mediaObject 动画组件
     * @param beginTime   动画开始时间
     * @param endTime     动画结束时间
     */
    private static AnimationPlan buildScaleAnimation(MediaObject mediaObject,
                                                     float beginTime, float endTime) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animStartObject = new AnimationObject(beginTime);
        animStartObject.setShowRectF(new RectF(0, 0, 1, 1));
        Rect clipRectStart=new Rect();
        MediaUtils.fitRectByRatio(toCanvasRect(animStartObject.getShowRectF()), mediaObject.getWidth(), mediaObject.getHeight(), clipRectStart);
        animStartObject.setClipRect(clipRectStart);
        animationObjects.add(animStartObject);



        AnimationObject mAnimEndObject = new AnimationObject(endTime);
        Matrix matrix = new Matrix();
        // Scaling by 1.09 about the centre (0.5, 0.5) turns the unit rect into about (-0.045,
        // -0.045, 1.045, 1.045), a 9% enlargement with the centre kept fixed.
        matrix.postScale(1.09f, 1.09f, 0.5f, 0.5f);
        RectF dst = new RectF();
        matrix.mapRect(dst, new RectF(0, 0, 1, 1));
        mAnimEndObject.setShowRectF(dst);

        Rect clipRectEnd=new Rect();
        MediaUtils.fitRectByRatio(toCanvasRect(mAnimEndObject.getShowRectF()), mediaObject.getWidth(), mediaObject.getHeight(),clipRectEnd);
        mAnimEndObject.setClipRect(clipRectEnd);
        animationObjects.add(mAnimEndObject);

        return new AnimationPlan(new AnimationGroup(animationObjects),
                beginTime, endTime);
    }

    /**
     * Carries the built group and its end time back to animateScene, which reads both fields
     * directly.
     */
    private static class AnimationPlan {

        private AnimationGroup animationGroup;
        private float endTime;

        public AnimationPlan(AnimationGroup animationGroup, float beginTime, float endTime) {
            this.animationGroup = animationGroup;
            this.endTime = endTime;

        }

    }
}
