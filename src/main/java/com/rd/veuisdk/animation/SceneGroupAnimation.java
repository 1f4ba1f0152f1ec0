/*
 * Gives each media in a scene a 3-second slot, capped at the source length for videos, and lays
 * the slots end to end. Videos get no keyframes: portrait ones are fitted with RectUtils.fitMedia
 * and the rest use expanding scale mode. Other media get a three-keyframe AnimationGroup with one
 * fixed show rect, sized from the media and scene ratios, while the clip rect shrinks or grows by
 * index.
 */
package com.rd.veuisdk.animation;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationGroup;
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
class SceneGroupAnimation {
    private static RectF sceneRect;

    static RectF mapRect(RectF rectf) {
        return RectUtils.mapRect(sceneRect, rectf);
    }

    public static void applyToScene(Scene scene, float sceneRatio) {
        int count;
        MediaObject obj;
        List<MediaObject> mios = scene.getMediaObjects();

        sceneRect = RectUtils.createCanvasRect(sceneRatio);
        float duration = 0f;
        count = mios.size();
        for (int i = 0; i < count; i++) {
            obj = mios.get(i);
            float dt = 3.0f;
            if (obj.getMediaType() == MaskType.MEDIA_VIDEO_TYPE)
                //视频的时长可不要完全显示
                dt = Math.min(dt, obj.getSourceDuration());
            else
                //根据场景的动画时长来。修改
                obj.setDuration(dt);
            // dt becomes the end time, so the play range runs from duration to duration + dt and
            // the next item starts there.
            dt += duration;
            //设置媒体动画时间
            obj.setPlayRange(duration, dt);

            if (obj.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                if (obj.getWidth() < obj.getHeight()) {
                    //竖屏视频不动画
                    RectUtils.fitMedia(obj, sceneRatio);
                } else {
                    obj.setScaleMode(AspectRatio.KEEP_ASPECTRATIO_EXPANDING);
                }
            } else {
                obj.addAnimationGroup(buildGroupAnimation(obj, i, 0, obj.getDuration(), sceneRatio));
            }
            duration = dt;
        }
    }

    private static AnimationGroup buildGroupAnimation(MediaObject mio, int index, float start, float end, float sceneRatio) {
        List<AnimationObject> objects = new ArrayList<>();

        float w = (float) mio.getWidth() / mio.getHeight();//图片宽高比,大于1表示图片宽大于高

        float scale;
        float pad;
        // Images with an aspect ratio of 2.2222223 or more get no margin, narrower ones a 0.1
        // margin, giving scale 1 or 0.8.
        if (w >= 2.2222223f) {
            pad = 0;
        } else {
            pad = 0.1f;
        }
        scale = 1 - 2 * pad;

        RectF np = null;
        // Exact float match against 16:9 and 1:1; w = 1.5 gives padNew = -0.1 and np = (-0.1, 0.1,
        // 1.1, 0.9).
        if (sceneRatio == 1.7777778f) {
            float padNew = (1 - w * scale) / 2;
            np = new RectF(padNew, pad, 1 - padNew, 1 - pad);
        } else if (sceneRatio == 1f) {
            float padNew = (1 - w * scale) / 2;
            np = new RectF(padNew, pad, 1 - padNew, 1 - pad);
        } else {
            //其他比例：宽图不留边，其余左右各留0.05
            if (w >= 2.2222223f) {
                scale = 1 - 2 * (0);
            } else {
                scale = 1 - 2 * (0.05f);
            }
            // With w = 1.5 this gives scale 0.9, padNew = 0.2 and np = (0.05, 0.2, 0.95, 0.8).
            float padNew = (1 - scale / w) / 2;
            if (w >= 2.2222223f) {
                pad = 0;
            } else {
                pad = 0.05f;
            }
            np = new RectF(pad, padNew, 1 - pad, 1 - padNew);
        }

        // The factor is scale over np's larger side: 0.8 / 1.2 ≈ 0.67 and 0.9 / 0.9 = 1 for the
        // examples above.
        RectF scaledRectF = RectUtils.scaleRect(np, scale / Math.max(np.width(), np.height()));
        boolean backward;
        int remain = index % 4;
        // Indices 0, 1, 4, 5 and so on scale the clip rect by 1, 0.75 and 0.65 across the three
        // keyframes; indices 2, 3, 6, 7 by 0.6, 0.95 and 1.
        backward = remain < 2;

        Rect dst;
        AnimationObject object;
        //启动点，特定位置，第一帧
        object = new AnimationObject(start);
        object.setShowRectF(new RectF(scaledRectF));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(RectUtils.scaleRect(dst, backward ? 1f : 0.6f));
        objects.add(object);
        //倒数第二帧
        object = new AnimationObject(end - 0.35f);
        object.setShowRectF(new RectF(scaledRectF));

        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(RectUtils.scaleRect(dst, backward ? 0.75f : 0.95f));
        objects.add(object);

        //倒数第一帧
        object = new AnimationObject(end);
        object.setShowRectF(new RectF(scaledRectF));
        dst = new Rect();
        MediaUtils.fitRectByRatio(mapRect(object.getShowRectF()), mio.getWidth(), mio.getHeight(), dst);
        object.setClipRect(RectUtils.scaleRect(dst, backward ? 0.65f : 1f));
        object.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
        objects.add(object);
        return new AnimationGroup(objects);
    }
}
