/*
 * Builds keyframe animations for a scene's media and lays the items end to end on the timeline.
 * applyToScene must run first: it stores the canvas rect for the scene ratio in the static
 * sceneRect, which mapRect reads whenever a builder turns a normalized show rect into a clip rect.
 * applyToScene then walks the media in order and takes each item's duration from a six-value
 * cycle. It starts each play range where the previous one ended, and either fits the item without
 * keyframes or hands it to one builder chosen by its index. Each builder returns AnimationObject
 * keyframes that each pair a time with a show rect in unit coordinates, a clip rect fitted from
 * the media's size and, for some, alpha, rotation or interpolation.
 */
package com.rd.veuisdk.animation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.ae.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景动画。每个场景一个循环。有多个场景的时候。就一直循环。
 */
class SceneAnimations {
    /**
     * Canvas rect for the scene being processed; it is written at the start of applyToScene and
     * read by every builder through mapRect, so it holds the ratio of the last scene applied.
     */
    private static RectF sceneRect;

    /**
     * Maps a show rect given in unit coordinates into the canvas rect using RectUtils.mapRect.
     */
    private static RectF mapRect(RectF rectf) {
        return RectUtils.mapRect(sceneRect, rectf);
    }

    /**
     * 以(0.5,0.5)为中心缩放单位矩形
     */
    private static RectF buildMatrixMapRect(float sx, float sy) {
        // Scaling the unit rect about its centre grows it equally on all sides: 1.1 gives
        // (-0.05,-0.05,1.05,1.05), 1.5 gives (-0.25,-0.25,1.25,1.25) and 3 gives (-1,-1,2,2).
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy, 0.5f, 0.5f);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0.0f, 0.0f, 1.0f, 1.0f));
        return rectF;
    }

    /**
     * Fades in from alpha 0 while zooming from the full frame to 1.1 times. The first two
     * keyframes are built at start and end. The second is then moved to time 0.5 and given the
     * rect reached there, and a third keyframe with the 1.1 rect is appended at end.
     */
    private static List<AnimationObject> buildZoomPulse(MediaObject mio, float start, float end) {
        List<AnimationObject> objects = new ArrayList<>();
        AnimationObject object = new AnimationObject(start);
        object.setShowRectF(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
        Rect dst = new Rect();
        // Each show rect is mapped into the canvas, and MediaUtils.fitRectByRatio writes into dst
        // a rect derived from it and the media's width and height, which becomes the keyframe's
        // clip rect.
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        object.setAlpha(0.0f);
        objects.add(object);
        object = new AnimationObject(end);
        object.setShowRectF(buildMatrixMapRect(1.1f, 1.1f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);
        object = objects.get(0);
        AnimationObject end1 = objects.get(1);
        //在两帧中间插值一个
        float t0 = object.getAtTime();
        float t1 = end1.getAtTime();

        float dt = t1 - t0;
        RectF rect0 = object.getShowRectF();
        RectF rect1 = end1.getShowRectF();
        // Change per unit of time multiplied by 0.5 gives the linear position 0.5 after t0; with
        // t0 = 0 and dt = 2.5, left moves by -0.05 * 0.5 / 2.5 = -0.01.
        float ls = (rect1.left - rect0.left) * 0.5f / dt;
        float ts = (rect1.top - rect0.top) * 0.5f / dt;
        float rs = (rect1.right - rect0.right) * 0.5f / dt;
        float bs = (rect1.bottom - rect0.bottom) * 0.5f / dt;
        RectF middle = new RectF(ls + rect0.left, ts + rect0.top, rs + rect0.right, bs + rect0.bottom);
        end1.setAtTime(0.5f);
        end1.setShowRectF(middle);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end1.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end1.setClipRect(dst);
        end1.setAlpha(1.0f);

        // rect1 was read before end1 received the middle rect, so the appended keyframe ends on
        // the 1.1-times rect at t1.
        AnimationObject end2 = new AnimationObject(t1);
        end2.setShowRectF(rect1);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(rect1), mio.getWidth(), mio.getHeight(), dst);
        end2.setClipRect(dst);
        objects.add(end2);
        return objects;
    }

    /**
     * Drops in from three times the frame, fading from 0 to 1 by time 0.25. It then grows from the
     * full frame to 1.1 times until 0.34 before end, and blows back out to three times while
     * fading to 0. With end 3.1 the keyframes sit at 0, 0.25, 2.76 and 3.1.
     */
    private static List<AnimationObject> buildTripleScale(MediaObject mio, float start, float end) {
        List<AnimationObject> objects = new ArrayList<>();
        AnimationObject object = new AnimationObject(start);
        object.setAlpha(0.0f);
        object.setShowRectF(buildMatrixMapRect(3.0f, 3.0f));
        Rect dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(0.25f);
        object.setShowRectF(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
        object.setAlpha(1.0f);
        object.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(end - 0.34f);
        object.setShowRectF(buildMatrixMapRect(1.1f, 1.1f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(end);
        object.setShowRectF(buildMatrixMapRect(3.0f, 3.0f));
        object.setAlpha(0.0f);
        object.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);
        return objects;
    }

    /**
     * Settles from 1.5 times at alpha 0.3 to 1.1 times at full alpha within 0.15 and eases to the
     * full frame by 0.34 before end. It then zooms to three times with a 15 degree turn and alpha
     * 0.3. With end 2.8 the times are 0, 0.15, 2.46 and 2.8.
     */
    private static List<AnimationObject> buildFadeScale(MediaObject mio, float start, float end) {
        List<AnimationObject> objects = new ArrayList<>();
        AnimationObject object = new AnimationObject(start);
        object.setAlpha(0.3f);
        object.setShowRectF(buildMatrixMapRect(1.5f, 1.5f));
        Rect dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(start + 0.15f);
        object.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        object.setAlpha(1.0f);
        object.setShowRectF(buildMatrixMapRect(1.1f, 1.1f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(end - 0.34f);
        object.setShowRectF(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(end);
        object.setShowRectF(buildMatrixMapRect(3f, 3f));
        object.setRotate(15);
        object.setAlpha(0.3f);
        object.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);
        return objects;
    }

    /**
     * Turns from 352 to 360 degrees while shrinking from 1.1 times to the full frame and going
     * from alpha 0.3 to 1 within the first 0.15, then grows back to 1.1 times by end with the
     * rotation held at 360.
     */
    private static List<AnimationObject> buildRotateSpin(MediaObject mio, float start, float end) {
        List<AnimationObject> objects = new ArrayList<>();
        AnimationObject object = new AnimationObject(start);
        object.setShowRectF(buildMatrixMapRect(1.1f, 1.1f));
        object.setAlpha(0.3f);
        object.setRotate(352);
        Rect dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(start + 0.15f);
        object.setAlpha(1.0f);
        object.setRotate(360);
        object.setShowRectF(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        object.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        objects.add(object);

        object = new AnimationObject(end);
        object.setShowRectF(buildMatrixMapRect(1.1f, 1.1f));
        object.setRotate(360);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);
        return objects;
    }

    /**
     * 快速滑动
     */
    private static List<AnimationObject> buildSlideBoth(MediaObject mio, float start, float end) {
        // Starts at alpha 0 on a rect twice the frame size whose top sits one frame above, and
        // slides down to the lower position. It leaves by sliding two widths to the left, with
        // keyframes at start, 0.5, end minus 0.3, end minus 0.15 and end.
        List<AnimationObject> objects = new ArrayList<>();
        //以特定构图开始
        AnimationObject object = new AnimationObject(start);
        object.setShowRectF(new RectF(-0.5f, -1.0f, 1.5f, 1.0f));
        object.setAlpha(0.0f);
        Rect dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(end);
        object.setShowRectF(new RectF(-0.5f, 0f, 1.5f, 2f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);
        object = objects.get(0);
        AnimationObject end1 = objects.get(1);
        //在两帧中间插值一个
        float t0 = object.getAtTime();
        float t1 = end1.getAtTime();

        float dt = t1 - t0;
        RectF rect0 = object.getShowRectF();
        RectF rect1 = end1.getShowRectF();
        // Same half-unit step as the zoom pulse; only top and bottom change, so with t0 = 0 and dt
        // = 2.4 the middle top is -1 + 1 * 0.5 / 2.4 ≈ -0.79.
        float ls = (rect1.left - rect0.left) * 0.5f / dt;
        float ts = (rect1.top - rect0.top) * 0.5f / dt;
        float rs = (rect1.right - rect0.right) * 0.5f / dt;
        float bs = (rect1.bottom - rect0.bottom) * 0.5f / dt;
        RectF middle = new RectF(ls + rect0.left, ts + rect0.top, rs + rect0.right, bs + rect0.bottom);
        end1.setAtTime(0.5f);
        end1.setShowRectF(middle);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end1.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end1.setClipRect(dst);
        end1.setAlpha(1.0f);

        AnimationObject end2 = new AnimationObject(t1 - 0.3f);
        end2.setShowRectF(rect1);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end2.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end2.setClipRect(dst);
        objects.add(end2);


        // The last two keyframes shift the double-width rect left to (-1,0,1,2) and then to
        // (-2,0,0,2), accelerating and then decelerating over the final 0.3.
        end2 = new AnimationObject(t1 - 0.15f);
        end2.setShowRectF(new RectF(-1f, 0, 1, 2));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end2.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end2.setClipRect(dst);
        end2.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
        objects.add(end2);

        end2 = new AnimationObject(t1);
        end2.setShowRectF(new RectF(-2, 0, 0, 2));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end2.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end2.setClipRect(dst);
        end2.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        objects.add(end2);

        return objects;
    }

    /**
     * Pans the double-size rect down by one frame height. The middle keyframe is placed 0.5 before
     * end on the straight line between the start and end rects, and a last keyframe moves on to
     * the end rect at alpha 0.
     */
    private static List<AnimationObject> buildSlideLeft(MediaObject mio, float start, float end) {
        List<AnimationObject> objects = new ArrayList<>();
        //以特定构图开始
        AnimationObject object = new AnimationObject(start);
        object.setShowRectF(new RectF(-0.5f, -1.0f, 1.5f, 1.0f));
        Rect dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);

        object = new AnimationObject(end);
        object.setShowRectF(new RectF(-0.5f, 0f, 1.5f, 2f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);
        object = objects.get(0);
        AnimationObject end1 = objects.get(1);
        //在两帧中间插值一个
        float t0 = object.getAtTime();
        float t1 = end1.getAtTime();

        float dt = t1 - t0;
        float t = t1 - 0.5f;
        RectF rect0 = object.getShowRectF();
        RectF rect1 = end1.getShowRectF();
        // t / dt is the fraction of the way reached at time t; with t0 = 0 and end 2.4, t = 1.9
        // and the top becomes -1 + 1 * 1.9 / 2.4 ≈ -0.21.
        float ls = (rect1.left - rect0.left) * t / dt;
        float ts = (rect1.top - rect0.top) * t / dt;
        float rs = (rect1.right - rect0.right) * t / dt;
        float bs = (rect1.bottom - rect0.bottom) * t / dt;
        RectF middle = new RectF(ls + rect0.left, ts + rect0.top, rs + rect0.right, bs + rect0.bottom);
        end1.setAtTime(t);
        end1.setShowRectF(middle);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end1.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end1.setClipRect(dst);

        AnimationObject end2 = new AnimationObject(t1);
        end2.setAlpha(0.0f);
        end2.setShowRectF(rect1);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end2.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end2.setClipRect(dst);
        objects.add(end2);

        return objects;
    }

    /**
     * Enters from the right on (1,-1,2,1) and settles on the double-size rect by 0.15 with
     * deceleration. It then follows the left slide, with a middle keyframe at end minus 0.5 and an
     * alpha 0 keyframe at end on the lower rect.
     */
    private static List<AnimationObject> buildSlideRight(MediaObject mio, float start, float end) {
        List<AnimationObject> objects = new ArrayList<>();
        //以特定构图开始
        AnimationObject object = new AnimationObject(start);
        object.setShowRectF(new RectF(1.0f, -1.0f, 2f, 1.0f));
        Rect dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);
        object = new AnimationObject(start + 0.15f);
        object.setShowRectF(new RectF(-0.5f, -1.0f, 1.5f, 1.0f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        object.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        objects.add(object);

        object = new AnimationObject(end);
        object.setShowRectF(new RectF(-0.5f, 0f, 1.5f, 2f));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(dst);
        objects.add(object);
        // Interpolation runs between the settled keyframe and the end keyframe (indices 1 and 2),
        // not from the entry keyframe.
        object = objects.get(1);
        AnimationObject end1 = objects.get(2);
        //在两帧中间插值一个
        float t0 = object.getAtTime();
        float t1 = end1.getAtTime();

        float dt = t1 - t0;
        float t = t1 - 0.5f;
        RectF rect0 = object.getShowRectF();
        RectF rect1 = end1.getShowRectF();
        // dt is measured from 0.15 while t is not; with end 2.5, dt = 2.35, t = 2.0 and the top
        // becomes -1 + 2.0 / 2.35 ≈ -0.149.
        float ls = (rect1.left - rect0.left) * t / dt;
        float ts = (rect1.top - rect0.top) * t / dt;
        float rs = (rect1.right - rect0.right) * t / dt;
        float bs = (rect1.bottom - rect0.bottom) * t / dt;
        RectF middle = new RectF(ls + rect0.left, ts + rect0.top, rs + rect0.right, bs + rect0.bottom);
        end1.setAtTime(t);
        end1.setShowRectF(middle);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end1.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end1.setClipRect(dst);

        AnimationObject end2 = new AnimationObject(t1);
        end2.setAlpha(0.0f);
        end2.setShowRectF(rect1);
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(end2.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        end2.setClipRect(dst);
        objects.add(end2);

        return objects;
    }

    public static void applyToScene(Scene scene, float sceneRatio) {
        sceneRect = RectUtils.createCanvasRect(sceneRatio);
        MediaObject obj;
        List<MediaObject> mios = scene.getMediaObjects();
        // Durations cycle through these six values by index, so item 7 gets ds[1] = 2.5.
        float[] ds = new float[]{2.4f, 2.5f, 3.25f, 3.1f, 2.8f, 2.4f};
        float duration = 0f, dt, end;
        int count = mios.size();
        for (int i = 0; i < count; i++) {
            obj = mios.get(i);
            dt = ds[i % ds.length];
            // Videos are not given a duration here; their span comes from RectUtils.lerp over
            // duration to duration plus the shorter of the cycle value and the source length.
            // Other types have the cycle value set as their duration.
            if (obj.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                //视频的时长可不要完全显示
                dt = RectUtils.lerp(duration, Math.min(dt, obj.getSourceDuration()) + duration);
            } else
                //根据场景的动画时长来。修改
                obj.setDuration(dt);


            // Items are placed back to back; three images get play ranges 0 to 2.4, 2.4 to 4.9 and
            // 4.9 to 8.15.
            end = (duration + dt);
            //设置媒体动画时间
            obj.setPlayRange(duration, end);
            // The last item is fitted to the canvas for its span without keyframes; this check
            // comes first, so a one-item scene or a portrait video in last place takes this
            // branch.
            if ((i == count - 1)) {
                RectUtils.fitMedia(obj, sceneRect, dt);
            } else if (obj.getMediaType() == MaskType.MEDIA_VIDEO_TYPE && obj.getWidth() < obj.getHeight() && sceneRatio != 0.56666666f) {
                //竖屏视频不动画
                RectUtils.fitMedia(obj, sceneRatio);
            } else {
                // This branch is reached only by items that are not last and are not portrait
                // videos on a scene whose ratio differs from 0.56666666f. Index 0 slides left;
                // later indices pick a builder by i % 6 (1 slide right, 2 zoom pulse, 3 triple
                // scale, 4 fade scale, 5 rotate spin), each given start 0 and end dt.
                if (i == 0) {
                    obj.setAnimation(buildSlideLeft(obj, 0, dt));
                } else if (i % ds.length == 1) {
                    obj.setAnimation(buildSlideRight(obj, 0, dt));
                } else if (i % ds.length == 2) {
                    obj.setAnimation(buildZoomPulse(obj, 0, dt));
                } else if (i % ds.length == 3) {
                    obj.setAnimation(buildTripleScale(obj, 0, dt));
                } else if (i % ds.length == 4) {
                    obj.setAnimation(buildFadeScale(obj, 0, dt));
                } else if (i % ds.length == 5) {
                    obj.setAnimation(buildRotateSpin(obj, 0, dt));
                } else if (i % ds.length == 6) {
                    obj.setAnimation(buildSlideBoth(obj, 0, dt));
                }
                obj.setScaleMode(AspectRatio.KEEP_ASPECTRATIO_EXPANDING);
            }
            duration = end;
        }
    }
}
