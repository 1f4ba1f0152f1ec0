/*
 * Lays a scene's media end to end on one timeline in combination mode and gives each item a
 * keyframed pan or zoom. applyTransition first sets the shared canvasRect from the output ratio.
 * It then walks the media in order, gives each item a timeline span, and picks one of three
 * keyframe builders by index. Index 0 and every index divisible by 3 get createShrinkPan, i % 3 ==
 * 1 gets createDropIn and starts 2 s before the previous item ends, and i % 3 == 2 gets
 * createZoomIn. Every builder reads canvasRect to fit its clip rects, so applyTransition must set
 * it before any keyframes are built.
 */
package com.rd.veuisdk.animation;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.TimelineMode;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

class PanZoomTransition {
    /**
     * Each applyTransition call writes this and all three builders read it. Because it is static,
     * a later call with another ratio replaces the value used for every build after it.
     */
    private static RectF canvasRect; // 画布矩形

    /**
     * 应用转场效果到场景
     * @param timeline 要处理的场景
     * @param ratio 输出宽高比(宽/高)
     */
    public static void applyTransition(Scene timeline, float ratio) {
        timeline.setMode(TimelineMode.COMBINATION_MODE); // 设置为组合动画模式
        // This must come before the loop, because every builder passes canvasRect to
        // MediaUtils.fitRectByRatio.
        canvasRect = RectUtils.createCanvasRect(ratio); // 计算画布区域

        List<MediaObject> mediaList = timeline.getMediaObjects(); // 获取媒体列表
        // Start time for the next item. It grows by each item's actual span and drops by 2 for
        // every i % 3 == 1 item. With three images, item 0 gets 0–5 (totalTime 5), item 1 backs up
        // to 3 and gets 3–8 (totalTime 8), and item 2 gets 8–13.
        float totalTime = 0;

        // 遍历所有媒体对象
        for (int i = 0; i < mediaList.size(); i++) {
            MediaObject media = mediaList.get(i); // 当前媒体对象
            // Images always get 5 s. Videos take getSourceDuration() capped at 5 s.
            float duration = 5; // 默认持续时间5秒

            // 处理视频时长
            if (media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                // A 3 s clip yields a 3 s slot. The video branch calls no setDuration, so only its
                // timeline range is set below.
                duration = Math.min(5, media.getSourceDuration()); // 取5秒或视频实际长度的较小值
            } else {
                media.setDuration(5.0f); // 图片默认5秒
            }
            float claimDuration;

            // 分配不同类型的效果
            if (i != 0) {
                // Counting from index 1, i % 3 cycles 1, 2, 0. Indices 1, 4, 7… drop in, indices
                // 2, 5, 8… zoom in, and indices 3, 6, 9… shrink-pan like index 0.
                switch (i % 3) {
                    case 1: // 与前一媒体重叠并下落进入
                        // The 2 s step back does not depend on the previous span. If the previous
                        // item ran only 1 s, this item starts 1 s before that item did.
                        totalTime -= 2; // 时间回退2秒形成重叠
                        media.setTimelineRange(totalTime, totalTime + duration);
                        // Time advances by the getTimelineTo() - getTimelineFrom() read back after setTimelineRange(), not by the requested
                        // duration.
                        claimDuration = media.getTimelineTo() - media.getTimelineFrom(); // 实际播放时长
                        media.setAnimation(createDropIn(media, claimDuration));
                        break;
                    case 2: // 放大平移效果
                        media.setTimelineRange(totalTime, totalTime + duration);
                        claimDuration = media.getTimelineTo() - media.getTimelineFrom(); // 实际播放时长
                        media.setAnimation(createZoomIn(media, claimDuration));
                        break;
                    default: // 其他媒体使用缩放效果
                        media.setTimelineRange(totalTime, totalTime + duration);
                        claimDuration = media.getTimelineTo() - media.getTimelineFrom(); // 实际播放时长
                        media.setAnimation(createShrinkPan(media, claimDuration));
                        break;
                }
            } else {
                // 第一个媒体使用缩放效果
                media.setTimelineRange(totalTime, totalTime + duration);
                claimDuration = media.getTimelineTo() - media.getTimelineFrom(); // 实际播放时长
                media.setAnimation(createShrinkPan(media, claimDuration));
            }
            totalTime += claimDuration; // 累加时间
        }
    }

    /**
     * 下落进入动画：
     *
     * 1. 从画面上方滑入
     * 2. 随后按比例缩放
     * 3. 两段都应用滤镜
     */
    private static List<AnimationObject> createDropIn(MediaObject mediaObject, float duration) {
        // Builds three keyframes. At 0 a slightly oversized rect sits one full height above the
        // frame. At 0.105·duration it has dropped into place with DECELERATE. At duration it has
        // become RectUtils.scaleRect of a wider box by 1.5. For a 5 s item the middle key falls at
        // 0.525 s.
        List<AnimationObject> animationList = new ArrayList<>();

        Rect slicePart;// 用于裁剪媒体的矩形
        float tempDuration; // 临时持续时间

        // 第1个关键帧
        AnimationObject startAnim = new AnimationObject(0);
        RectF startRect = new RectF(-0.05f, -0.05f, 1.05f, 1.05f);// 略大于画面的矩形
        // (-0.05, -0.05, 1.05, 1.05) shifted by -1 in y becomes (-0.05, -1.05, 1.05, 0.05), so
        // only a 0.05 strip overlaps the top edge.
        startRect.offset(0, -1); // 向上偏移，使媒体在画面上方
        startAnim.setShowRectF(new RectF(startRect));// 设置初始位置
        slicePart = new Rect();
        // Each keyframe gets a fresh Rect filled from the same canvasRect and media size. The
        // three clip rects hold equal values but are separate objects.
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        startAnim.setClipRect(slicePart);// 设置初始裁剪矩形
        animationList.add(startAnim);

        // 第2个关键帧
        tempDuration = 0.105f * duration;
        AnimationObject middleAnim = new AnimationObject(tempDuration);
        RectF endRect = new RectF(startRect);
        // Undoing the -1 shift returns the rect to (-0.05, -0.05, 1.05, 1.05), so the image
        // settles just past every edge of the frame.
        endRect.offset(0, 1); // 向下偏移，使媒体进入画面
        middleAnim.addVisualFilterConfig(new VisualFilterConfig(4));// 应用滤镜
        middleAnim.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);// 减速插值（动画先快后慢）
        middleAnim.setShowRectF(endRect);// 结束位置（画面中央）
        slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        middleAnim.setClipRect(slicePart);// 设置裁剪矩形
        animationList.add(middleAnim);

        // 第3个关键帧
        AnimationObject endAnim = new AnimationObject(duration);
        // The end rect starts from the wider (-0.1, -0.1, 1.1, 1.1) box, not from endRect, so the
        // 1.5 scale applies to that box.
        RectF endDropRect = new RectF(-0.1f, -0.1f, 1.1f, 1.1f);// 略大于画面的矩形
        RectF endDropRect2 = new RectF(endDropRect);

        // 按1.5倍缩放
        endDropRect2 = RectUtils.scaleRect(endDropRect2, 1.5f);
        endAnim.addVisualFilterConfig(new VisualFilterConfig(4));// 同样应用滤镜
        endAnim.setShowRectF(endDropRect2);// 结束位置
        slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        endAnim.setClipRect(slicePart);// 设置裁剪矩形
        animationList.add(endAnim);
        return animationList;
    }

    /**
     * 放大效果
     * 这段代码实现了媒体对象的平滑放大动画效果。
     */
    private static List<AnimationObject> createZoomIn(MediaObject mediaObject, float duration) {
        // 初始化动画列表
        List<AnimationObject> animationList = new ArrayList<>();

        Rect slicePart;// 用于裁剪媒体的矩形
        RectF startRect = new RectF(0, 0, 1, 1);// 初始矩形（原始大小）

        AnimationObject startAnim = new AnimationObject(0);// 初始动画（起始状态）
        startAnim.setShowRectF(startRect);// 初始矩形（原始大小）
        slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        startAnim.setClipRect(slicePart);// 设置裁剪矩形
        animationList.add(startAnim);

        // Only this end keyframe carries the filter and DECELERATE. The full-frame start has
        // neither.
        AnimationObject endAnim = new AnimationObject(duration);// 结束动画
        RectF endRect = new RectF(startRect);// 复制初始矩形
        // The 1.3 scale is applied before the offset, so the shift of 0.15 right and 0.1 up moves
        // the already enlarged rect.
        endRect = RectUtils.scaleRect(endRect, 1.3f);// 放大
        endRect.offset(0.15f, -0.1f);// 右移0.15 上移0.1
        endAnim.addVisualFilterConfig(new VisualFilterConfig(4));// 应用特效滤镜
        endAnim.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);// 减速插值 (先快后慢)
        endAnim.setShowRectF(endRect);// 设置结束矩形

        slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        endAnim.setClipRect(slicePart);
        animationList.add(endAnim);

        return animationList;
    }

    /**
     * 收缩平移
     * 从放大2.5倍的区域平滑缩小
     */
    private static List<AnimationObject> createShrinkPan(MediaObject mediaObject, float duration) {
        // 创建动画列表
        List<AnimationObject> animationList = new ArrayList<>();

        RectF startRect;
        Rect slicePart;
        AnimationObject startAnim;
        RectF tempRect = new RectF(0, 0, 1, 1);// 初始矩形（全屏）
        startAnim = new AnimationObject(0);// 初始动画

        startRect = new RectF(tempRect);// 初始矩形（全屏）
        // The start is the full rect scaled by 2.5 through RectUtils.scaleRect. It works on a
        // fresh copy, so tempRect stays (0, 0, 1, 1).
        startRect = RectUtils.scaleRect(new RectF(startRect), 2.5f);// 放大
        startAnim.setShowRectF(startRect);// 放大效果

        slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        startAnim.setClipRect(slicePart);
        animationList.add(startAnim);

        AnimationObject anim;
        anim = new AnimationObject(duration);// 结束动画

        // The 0.7 factor is applied to the 2.5-scaled start rect rather than to tempRect. The copy
        // keeps the rect already given to startAnim from being the one passed in.
        startRect = RectUtils.scaleRect(new RectF(startRect), 0.7f);// 缩小（变为原来的0.7倍）

        anim.addVisualFilterConfig(new VisualFilterConfig(4));// 应用特效滤镜
        anim.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);// 减速插值 (先快后慢)
        anim.setShowRectF(startRect);

        slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        anim.setClipRect(slicePart);
        animationList.add(anim);
        return animationList;
    }
}
