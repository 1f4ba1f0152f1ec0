/*
 * Rebuilds a scene's media list so that most items play as two half-frame objects: the original
 * shows the left half and a clone shows the right half, each moving over a short span.
 * applyTransition sets the shared canvasRect, copies and clears the scene's list, and walks the
 * copy. It gives each item a 2 s span, capped at the source length for video. Position and index %
 * 4 then pick one add* helper or a whole-frame zoom, and some branches also append a 4 s
 * full-frame clone. Each add* helper appends the original before its clone, so the scene's order
 * follows the walk.
 */
package com.rd.veuisdk.animation;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.TimelineMode;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

class SplitSlideTransition {

    /**
     * Null until the first applyTransition call. Each call then writes it, and every helper reads
     * it to fit crop and clip rects.
     */
    private static RectF canvasRect;// 画布尺寸
    /**
     * The two start halves leave a gap from 0.49 to 0.51. The overshoot rects meet at 0.5 and
     * reach 0.1 past each side, 0.15 above and 0.2 below the frame, so the halves close the gap as
     * they grow outward.
     */
    private static final RectF rightHalf = new RectF(0.51f, 0, 1.0f, 1.0f);// 画面右半边
    private static final RectF rightOvershoot = new RectF(0.5f, -0.15f, 1.1f, 1.2f);// 右半边动画结束区域
    private static final RectF leftHalf = new RectF(0.0f, 0.0f, 0.49f, 1.0f);// 画面左半边
    private static final RectF leftOvershoot = new RectF(-0.1f, -0.15f, 0.5f, 1.2f);// 左半边动画结束区域

    /**
     * 应用分割滑动转场
     *
     * @param scene       场景对象（包含需要处理的媒体片段）
     * @param outputRatio 输出宽高比（如16:9）
     */
    public static void applyTransition(Scene scene, float outputRatio) {
        // This must run before any helper, since each one fits its crop rect against canvasRect.
        canvasRect = RectUtils.createCanvasRect(outputRatio);// 计算画布矩形区域
        scene.setMode(TimelineMode.COMBINATION_MODE);// 设置为组合动画模式

        // The loop adds media back into scene.getMediaObjects(), often two entries per item. It therefore walks
        // a copy taken before the clear, and mediaCount stays the original count.
        List<MediaObject> originalMediaList = new ArrayList<>();// 暂存原始媒体列表
        originalMediaList.addAll(scene.getMediaObjects());// 复制原始媒体列表
        int mediaCount = originalMediaList.size();
        scene.getMediaObjects().clear();// 清空当前场景中的媒体列表

        // Start time for the next item. It moves by each item's final mediaDuration at the end of
        // the loop, and branches 2 and 3 also move it.
        float currentTime = 0;// 当前时间轴位置

        // 遍历媒体列表处理每个媒体对象
        for (int mediaIndex = 0; mediaIndex < mediaCount; mediaIndex += 1) {
            MediaObject currentMedia = originalMediaList.get(mediaIndex);// 当前处理的媒体对象
            float mediaDuration;// 当前媒体的展示时长

            // 处理视频和图片不同的时间范围
            if (currentMedia.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                // The span is getSourceDuration() capped at 2 s. A smaller getSourceDuration() shortens this slot and moves every
                // later start earlier.
                mediaDuration = Math.min(2.0f, currentMedia.getSourceDuration());
            } else {
                currentMedia.setDuration(2.0f);// 图片默认展示2秒
                mediaDuration = 2.0f;
            }
            float mediaEndTime = currentTime + mediaDuration;
            // The helpers clone the item after this range is set, so both halves share it. Branch
            // 3 later replaces it.
            currentMedia.setTimelineRange(currentTime, mediaEndTime);// 设置媒体在时间轴上的位置

            // 根据媒体索引和类型分配不同的过渡效果
            if (mediaIndex == 0) {
                // 第一个媒体：左右分割效果
                if (currentMedia.getMediaType() == MaskType.MEDIA_IMAGE_TYPE) {
                    addFadeSplit(scene.getMediaObjects(), currentMedia, mediaDuration);
                } else {
                    addFilterSplit(scene.getMediaObjects(), currentMedia, mediaDuration);
                }
            } else {
                // 判断是否为最后一个媒体
                if (mediaIndex != mediaCount - 1 || mediaIndex <= 1) {
                    // 中间媒体：按索引分配不同的过渡效果
                    int effectType = mediaIndex % 4;
                    // index % 4 picks the effect: 1 gives one whole-frame zoom, 2 gives an offset
                    // split followed by a 4 s clone, 3 gives a 4 s clone followed by a reverse
                    // split, and 0 (indices 4, 8, …) gives addSplitPair.
                    switch (effectType) {
                        case 1:
                            // 缩放效果
                            currentMedia.setAnimation(createSlideAnimations(currentMedia, mediaDuration));
                            // Appended as one object with no clone, so this item adds a single
                            // entry to the scene.
                            scene.appendMedia(currentMedia);
                            break;
                        case 2:
                            // 左右两半分别上下滑入，之后克隆放大
                            addOffsetSplit(scene.getMediaObjects(), currentMedia, mediaDuration);

                            // 克隆媒体对象用于后续动画
                            MediaObject cloneMediaRight = currentMedia.clone();
                            cloneMediaRight.clearAnimationGroups();
                            // The clone starts where the split ends and asks for 4 s. For an item
                            // at 4–6 it requests 6–10.
                            cloneMediaRight.setTimelineRange(mediaEndTime, 4.0f + mediaEndTime);

                            // 克隆媒体的实际时长
                            mediaDuration = cloneMediaRight.getTimelineTo() - cloneMediaRight.getTimelineFrom();
                            RectF fullScreen = new RectF(0, 0, 1, 1);// 全屏矩形

                            // 创建缩放动画
                            List<AnimationObject> rightAnims = createAnimations(cloneMediaRight, fullScreen, RectUtils.scaleRect(fullScreen, 1.2f), mediaDuration);
                            cloneMediaRight.setAnimation(rightAnims);
                            scene.appendMedia(cloneMediaRight);
                            // Setting currentTime to the split's end and letting the loop add the
                            // clone's span puts the next item right after the clone: 6 + 4 = 10 in
                            // the example.
                            currentTime = mediaEndTime;
                            break;
                        case 3:
                            // 克隆从放大缩回全屏，之后接上下分割

                            // 克隆媒体对象用于前向动画
                            MediaObject cloneMediaLeft = currentMedia.clone();
                            cloneMediaLeft.clearAnimationGroups();
                            // The clone takes the slot that starts at currentTime, ahead of the
                            // original. At 10 the clone asks for 10–14.
                            cloneMediaLeft.setTimelineRange(currentTime, currentTime + 4.0f);
                            mediaDuration = cloneMediaLeft.getTimelineTo() - cloneMediaLeft.getTimelineFrom();

                            // 创建缩放到全屏的动画
                            RectF fullScreen1 = new RectF(0, 0, 1, 1);
                            List<AnimationObject> leftAnims =  createAnimations( currentMedia, RectUtils.scaleRect(fullScreen1, 1.2f),fullScreen1, mediaDuration);
                            cloneMediaLeft.setAnimation(leftAnims);
                            scene.appendMedia(cloneMediaLeft);

                            // 更新当前时间，原媒体接在克隆之后展示2秒
                            currentTime += mediaDuration;
                            // This overwrites the range set before the switch. In the example the
                            // original now runs 14–16 and mediaDuration becomes its 2 s, so the
                            // loop's final add leaves currentTime at 16.
                            currentMedia.setTimelineRange(currentTime, currentTime + 2.0f);
                            mediaDuration = currentMedia.getTimelineTo() - currentMedia.getTimelineFrom();
                            addReverseSplit(scene.getMediaObjects(), currentMedia, mediaDuration);
                            break;
                        // Reached only for indices 4, 8, … that are not last. The item becomes a
                        // left/right pair that drift apart over its span.
                        default:
                            // 默认分割效果
                            addSplitPair(scene.getMediaObjects(), currentMedia, mediaDuration);
                            break;
                    }
                } else {
                    // 最后一个媒体：特殊处理
                    if (currentMedia.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                        // A last video is added whole, with no split clone. Which fit it gets
                        // depends only on getWidth() compared with getHeight().
                        if (currentMedia.getWidth() < currentMedia.getHeight()) {
                            RectUtils.fitMedia(currentMedia, outputRatio);
                        } else {
                            currentMedia.setScaleMode(AspectRatio.KEEP_ASPECTRATIO_EXPANDING);
                        }
                        scene.appendMedia(currentMedia);
                    } else {
                        // Only a last non-video item gets here. It becomes a left half with an
                        // alpha step plus a plainly moving right-half clone.
                        addZoomSplit(scene.getMediaObjects(), currentMedia, mediaDuration);
                    }
                }
            }

            // 累加当前时间
            currentTime += mediaDuration;
        }
    }

    /**
     * 添加分割效果（左右两半各自向外扩展）
     */
    private static void addSplitPair(List<MediaObject> mediaList, MediaObject mediaObject, float duration) {
        // The passed object is cropped to the left half of the fitted rect and moves from leftHalf
        // to leftOvershoot. A clone cropped to the right half moves from rightHalf to
        // rightOvershoot, and the two are appended in that order.
        List<AnimationObject> animationList = new ArrayList<>();
        Rect slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        // The crop halves split at Rect.centerX(), an integer midpoint. A fitted rect running
        // 0..1081 splits at 540, and both crops use that column as their shared edge.
        mediaObject.setCropRect(new RectF(slicePart.left, slicePart.top, slicePart.centerX(), slicePart.bottom));
        AnimationObject startAnim = new AnimationObject(0);
        startAnim.setShowRectF(leftHalf);
        mediaObject.setShowRect(leftHalf);
        animationList.add(startAnim);
        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setShowRectF(leftOvershoot);
        animationList.add(endAnim);
        mediaObject.setAnimation(animationList);
        mediaList.add(mediaObject);

        // The clone is made after the left-half setup. Its crop, show rect and keyframes are all
        // set again below.
        MediaObject cloneMediaObject = mediaObject.clone();
        // Only video clones get setMuted(true).
        if (cloneMediaObject.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
            cloneMediaObject.setMuted(true);
        }
        // The clone's duration is read back from its own getTimelineTo() - getTimelineFrom() rather than reused.
        duration = cloneMediaObject.getTimelineTo() - cloneMediaObject.getTimelineFrom();
        animationList = new ArrayList<>();
        // The right crop starts at the same centerX, so the two crops cover the fitted rect with
        // no gap.
        cloneMediaObject.setCropRect(new RectF(slicePart.centerX(), slicePart.top, slicePart.right, slicePart.bottom));
        startAnim = new AnimationObject(0);
        startAnim.setShowRectF(rightHalf);
        cloneMediaObject.setShowRect(rightHalf);
        animationList.add(startAnim);
        endAnim = new AnimationObject(duration);
        endAnim.setShowRectF(rightOvershoot);
        animationList.add(endAnim);
        cloneMediaObject.setAnimation(animationList);
        mediaList.add(cloneMediaObject);
    }


    /**
     * 添加偏移效果
     *
     * @param mediaList   媒体列表
     * @param mediaObject 媒体对象
     * @param duration    持续时间
     */
    private static void addOffsetSplit(List<MediaObject> mediaList, MediaObject mediaObject, float duration) {
        RectF fullRect = new RectF(0, 0, 1, 1);
        List<AnimationObject> animationList = new ArrayList<>();

        Rect slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        // sliceRect is the left half of the fitted rect. Its right edge is reused below as the
        // clone's left crop edge.
        Rect sliceRect = new Rect(slicePart.left, slicePart.top, slicePart.centerX(), slicePart.bottom);
        mediaObject.setCropRect(new RectF(sliceRect));

        // 左半边从下方滑入
        AnimationObject startAnim = new AnimationObject(0);
        RectF leftRect = new RectF(fullRect.left, fullRect.top, fullRect.centerX(), fullRect.bottom);
        RectF offsetRect = new RectF(leftRect);
        // (0, 0, 0.5, 1) shifted by +1 becomes (0, 1, 0.5, 2), just below the frame. The end
        // keyframe brings it back to (0, 0, 0.5, 1).
        offsetRect.offset(0, 1);
        startAnim.setShowRectF(offsetRect);
        startAnim.setClipRect(sliceRect);
        mediaObject.setShowRect(offsetRect);
        animationList.add(startAnim);

        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setClipRect(new Rect(sliceRect));
        endAnim.setShowRectF(leftRect);
        animationList.add(endAnim);

        mediaObject.setAnimation(animationList);
        mediaList.add(mediaObject);

        // 克隆媒体对象
        MediaObject cloneMediaObject = mediaObject.clone();
        // Only a video clone is muted, so the left-half object is the one left unmuted here.
        if (cloneMediaObject.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
            cloneMediaObject.setMuted(true);
        }
        duration = cloneMediaObject.getTimelineTo() - cloneMediaObject.getTimelineFrom();
        animationList = new ArrayList<>();
        cloneMediaObject.setCropRect(new RectF(sliceRect.right, slicePart.top, slicePart.right, slicePart.bottom));

        startAnim = new AnimationObject(0);
        RectF rightRect = new RectF(leftRect.right, fullRect.top, fullRect.right, fullRect.bottom);
        // (0.5, 0, 1, 1) shifted by -1 becomes (0.5, -1, 1, 0), above the frame. The +1 below
        // returns it to (0.5, 0, 1, 1), so the halves enter from opposite sides.
        rightRect.offset(0, -1);
        startAnim.setShowRectF(rightRect);
        cloneMediaObject.setShowRect(rightRect);
        animationList.add(startAnim);

        endAnim = new AnimationObject(duration);
        RectF endRect = new RectF(rightRect);
        endRect.offset(0, 1);
        endAnim.setShowRectF(new RectF(endRect));
        animationList.add(endAnim);

        cloneMediaObject.setAnimation(animationList);
        mediaList.add(cloneMediaObject);
    }

    /**
     * 添加左半边向上、右半边向下滑出的效果（反向分割）
     *
     * @param mediaList   媒体列表
     * @param mediaObject 媒体对象
     * @param duration    持续时间
     */
    private static void addReverseSplit(List<MediaObject> mediaList, MediaObject mediaObject, float duration) {
        RectF cutRect;
        List<AnimationObject> animationList = new ArrayList<>();

        Rect slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        Rect sliceRect = new Rect(slicePart.left, slicePart.top, slicePart.centerX(), slicePart.bottom);
        mediaObject.setCropRect(new RectF(sliceRect));

        // 左半部分向上滑动
        AnimationObject startAnim = new AnimationObject(0);
        // This runs opposite to addOffsetSplit: the halves start in place and leave. The left half
        // ends at (0, -1, 0.5, 0) above the frame, and the right half ends at (0.5, 1, 1, 2) below
        // it.
        cutRect = new RectF(0, 0, 0.5f, 1);
        RectF startRect = new RectF(cutRect);
        startAnim.setClipRect(new Rect(sliceRect));
        startAnim.setShowRectF(startRect);
        mediaObject.setShowRect(startRect);
        animationList.add(startAnim);

        AnimationObject endAnim = new AnimationObject(duration);
        RectF endRect = new RectF(cutRect);
        endRect.offset(0, -1);
        endAnim.setShowRectF(endRect);
        animationList.add(endAnim);

        mediaObject.setAnimation(animationList);
        mediaList.add(mediaObject);

        // 克隆媒体对象
        MediaObject cloneMediaObject = mediaObject.clone();
        if (cloneMediaObject.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
            cloneMediaObject.setMuted(true);
        }
        duration = cloneMediaObject.getTimelineTo() - cloneMediaObject.getTimelineFrom();
        animationList = new ArrayList<>();
        cloneMediaObject.setCropRect(new RectF(sliceRect.right, slicePart.top, slicePart.right, slicePart.bottom));

        startAnim = new AnimationObject(0);
        // The right half starts at 0.5 with no gap, unlike rightHalf's 0.51.
        cutRect = new RectF(0.5f, 0, 1, 1);
        startRect = new RectF(cutRect);
        startAnim.setShowRectF(startRect);
        cloneMediaObject.setShowRect(startRect);
        animationList.add(startAnim);

        endAnim = new AnimationObject(duration);
        endRect = new RectF(startRect);
        endRect.offset(0, 1);
        endAnim.setShowRectF(endRect);
        animationList.add(endAnim);

        cloneMediaObject.setAnimation(animationList);
        mediaList.add(cloneMediaObject);
    }

    /**
     * 添加缩放分割效果
     */
    private static void addZoomSplit(List<MediaObject> mediaList, MediaObject mediaObject, float duration) {
        // Only a last image reaches here. The left half has four keyframes: the setAlpha(float) value is
        // 0 at 0 and at 0.199·duration, then 1 from 0.2·duration on. For 2 s the keys fall at 0,
        // 0.398, 0.4 and 2 s.
        RectF startRect;
        List<AnimationObject> animationList = new ArrayList<>();

        Rect slicePart = new Rect();
        // Unlike the other helpers, this fit uses scaleRectToCanvas on the unit rect, which maps
        // it through RectUtils.mapRect with canvasRect, instead of canvasRect itself.
        MediaUtils.fitRectByRatio(scaleRectToCanvas(new RectF(0, 0, 1, 1)), mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        mediaObject.setCropRect(new RectF(slicePart.left, slicePart.top, slicePart.centerX(), slicePart.bottom));

        AnimationObject startAnim = new AnimationObject(0);
        startAnim.setShowRectF(leftHalf);
        startAnim.setAlpha(0f);
        mediaObject.setShowRect(leftHalf);
        animationList.add(startAnim);

        float segmentDuration = duration / 10;

        // 逐步放大效果
        float tempDuration = 1.99f * segmentDuration;
        AnimationObject anim1 = new AnimationObject(tempDuration);
        // At progress 0.199 this key is (-0.0199, -0.02985, 0.49199, 1.0398), and the next at 0.2
        // is (-0.02, -0.03, 0.492, 1.04). Both lie on the straight line from leftHalf to
        // leftOvershoot, so the extra keys change alpha without leaving that line.
        startRect = interpolateRect(leftHalf, leftOvershoot, tempDuration / duration);
        anim1.setShowRectF(startRect);
        anim1.setAlpha(0f);
        animationList.add(anim1);

        // The step from 1.99 to 2 segments makes the alpha jump nearly instant: 0.002 s for a 2 s
        // item.
        tempDuration = 2 * segmentDuration;
        AnimationObject anim2 = new AnimationObject(tempDuration);
        startRect = interpolateRect(leftHalf, leftOvershoot, tempDuration / duration);
        anim2.setShowRectF(startRect);
        anim2.setAlpha(1f);
        animationList.add(anim2);

        AnimationObject anim3 = new AnimationObject(duration);
        anim3.setShowRectF(leftOvershoot);
        animationList.add(anim3);

        mediaObject.setAnimation(animationList);
        mediaList.add(mediaObject);

        // 克隆媒体对象
        MediaObject cloneMediaObject = mediaObject.clone();
        // This helper never calls setMuted, unlike addSplitPair. Only images reach it from
        // applyTransition.
        duration = cloneMediaObject.getTimelineTo() - cloneMediaObject.getTimelineFrom();
        animationList = new ArrayList<>();
        cloneMediaObject.setCropRect(new RectF(slicePart.centerX(), slicePart.top, slicePart.right, slicePart.bottom));
        startAnim = new AnimationObject(0);
        startRect = new RectF(rightHalf);
        startAnim.setShowRectF(startRect);
        cloneMediaObject.setShowRect(startRect);
        animationList.add(startAnim);
        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setShowRectF(rightOvershoot);
        animationList.add(endAnim);
        cloneMediaObject.setAnimation(animationList);
        mediaList.add(cloneMediaObject);
    }

    /**
     * 添加滤镜分割效果
     */
    private static void addFilterSplit(List<MediaObject> mediaList, MediaObject mediaObject, float duration) {
        // Used for a first item that is not an image. Motion matches addSplitPair, but the clone
        // gets setMuted(true) whatever its type. Its end keyframe also carries VisualFilterConfig(1),
        // which the left half lacks.
        List<AnimationObject> animationList = new ArrayList<>();

        Rect slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        mediaObject.setCropRect(new RectF(slicePart.left, slicePart.top, slicePart.centerX(), slicePart.bottom));

        AnimationObject startAnim = new AnimationObject(0);
        startAnim.setShowRectF(leftHalf);
        mediaObject.setShowRect(leftHalf);
        animationList.add(startAnim);

        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setShowRectF(leftOvershoot);
        animationList.add(endAnim);

        mediaObject.setAnimation(animationList);
        mediaList.add(mediaObject);

        // 克隆媒体对象
        MediaObject cloneMediaObject = mediaObject.clone();
        cloneMediaObject.setMuted(true);
        duration = cloneMediaObject.getTimelineTo() - cloneMediaObject.getTimelineFrom();
        animationList = new ArrayList<>();
        cloneMediaObject.setCropRect(new RectF(slicePart.centerX(), slicePart.top, slicePart.right, slicePart.bottom));

        startAnim = new AnimationObject(0);
        startAnim.setShowRectF(rightHalf);
        cloneMediaObject.setShowRect(rightHalf);
        animationList.add(startAnim);

        endAnim = new AnimationObject(duration);
        endAnim.setShowRectF(rightOvershoot);
        // The filter sits only on the clone's end keyframe, not on its start at 0.
        endAnim.addVisualFilterConfig(new VisualFilterConfig(1));
        animationList.add(endAnim);

        cloneMediaObject.setAnimation(animationList);
        mediaList.add(cloneMediaObject);
    }

    /**
     * 添加分割效果（右半边分段放大）
     */
    private static void addFadeSplit(List<MediaObject> mediaList, MediaObject mediaObject, float duration) {
        // Used for a first image. This mirrors addZoomSplit: the left half moves plainly, and the
        // right-half clone gets the stepped keyframes, with setAlpha(float) 0 up to 0.199·duration and 1
        // from 0.2·duration.
        RectF startRect;
        List<AnimationObject> animationList = new ArrayList<>();

        Rect slicePart = new Rect();
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), slicePart);
        mediaObject.setCropRect(new RectF(slicePart.left, slicePart.top, slicePart.centerX(), slicePart.bottom));

        AnimationObject anim1 = new AnimationObject(0);
        anim1.setShowRectF(leftHalf);
        mediaObject.setShowRect(leftHalf);
        animationList.add(anim1);

        AnimationObject anim2 = new AnimationObject(duration);
        anim2.setShowRectF(leftOvershoot);
        animationList.add(anim2);

        mediaObject.setAnimation(animationList);
        mediaList.add(mediaObject);

        // 克隆媒体对象
        MediaObject cloneMediaObject = mediaObject.clone();
        duration = cloneMediaObject.getTimelineTo() - cloneMediaObject.getTimelineFrom();
        animationList = new ArrayList<>();
        cloneMediaObject.setCropRect(new RectF(slicePart.centerX(), slicePart.top, slicePart.right, slicePart.bottom));

        // 第一阶段
        anim1 = new AnimationObject(0);
        anim1.setShowRectF(rightHalf);
        anim1.setAlpha(0f);
        cloneMediaObject.setShowRect(rightHalf);
        animationList.add(anim1);

        // 逐步放大效果
        float segmentDuration = duration / 10;
        float tempDuration = 1.99f * segmentDuration;
        anim2 = new AnimationObject(tempDuration);
        // At 0.199 the right rect is (0.50801, -0.02985, 1.0199, 1.0398), and at 0.2 it is (0.508,
        // -0.03, 1.02, 1.04), both on the line from rightHalf to rightOvershoot.
        startRect = interpolateRect(rightHalf, rightOvershoot, tempDuration / duration);
        anim2.setShowRectF(startRect);
        anim2.setAlpha(0f);
        animationList.add(anim2);
        // setAnimation() is called after each step with the same list. The final call, made after the fourth
        // keyframe is added, passes the complete list.
        cloneMediaObject.setAnimation(animationList);

        tempDuration = 2 * segmentDuration;
        anim2 = new AnimationObject(tempDuration);
        startRect = interpolateRect(rightHalf, rightOvershoot, tempDuration / duration);
        anim2.setShowRectF(startRect);
        anim2.setAlpha(1f);
        animationList.add(anim2);
        cloneMediaObject.setAnimation(animationList);

        anim2 = new AnimationObject(duration);
        anim2.setShowRectF(rightOvershoot);
        animationList.add(anim2);
        cloneMediaObject.setAnimation(animationList);
        // The clone is appended only after its last setAnimation call, so it follows the left half
        // in the list.
        mediaList.add(cloneMediaObject);
    }

    /**
     * Blends each edge linearly. Progress 0 returns start's values, 1 returns end's, and 0.5 the
     * midpoint. Values outside 0..1 are not clamped and extrapolate.
     */
    private static RectF interpolateRect(RectF start, RectF end, float progress) {
        return new RectF(
                start.left + (end.left - start.left) * progress,
                start.top + (end.top - start.top) * progress,
                start.right + (end.right - start.right) * progress,
                start.bottom + (end.bottom - start.bottom) * progress
        );
    }

    /**
     * 创建滑动动画效果
     *
     * @param mediaObject 需要设置动画的媒体对象
     * @param duration    动画持续时间（秒）
     * @return 生成的动画对象列表
     */
    private static List<AnimationObject> createSlideAnimations(MediaObject mediaObject, float duration) {
        // 定义起始矩形（全屏）
        RectF initialRect = new RectF(0, 0, 1, 1);

        // 计算结束位置：
        // 1. 复制初始矩形
        // 2. 缩放1.3倍
        // 3. 向右偏移0.15，向上偏移0.1
        RectF finalRect = RectUtils.scaleRect(new RectF(initialRect), 1.3f);
        // This gives the same end rect as PanZoomTransition.createZoomIn, but createAnimations
        // adds no VisualFilterConfig.
        finalRect.offset(0.15f, -0.1f);

        // 创建动画并返回
        return createAnimations(mediaObject, initialRect, finalRect, duration);
    }

    /**
     * 创建媒体对象的动画
     *
     * @param mediaObject 需要设置动画的媒体对象
     * @param startRect   动画开始时的显示区域矩形（相对于画布的比例）
     * @param endRect     动画结束时的显示区域矩形（相对于画布的比例）
     * @param duration    动画持续时间（单位：秒）
     * @return 生成的动画列表
     */
    private static List<AnimationObject> createAnimations(MediaObject mediaObject, RectF startRect, RectF endRect, float duration) {
        // 1. 创建动画列表容器
        List<AnimationObject> animationList = new ArrayList<>();
        // 2. 创建初始矩形副本（避免直接修改原始对象）
        RectF initialRect = new RectF(startRect);

        // ========== 创建起始动画 ==========
        AnimationObject startAnim = new AnimationObject(0F);

        // 计算媒体对象在画布中的初始位置和尺寸（保持宽高比）
        Rect initialMediaRect = new Rect();
        // Besides building keyframes, this sets the passed object's crop rect to the whole fitted
        // rect, replacing any half crop set on that object earlier.
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), initialMediaRect);

        mediaObject.setCropRect(new RectF(initialMediaRect));// 更新媒体对象的实际显示矩形
        startAnim.setClipRect(new Rect(initialMediaRect));// 设置动画起始时的基础矩形
        startAnim.setShowRectF(initialRect);// 设置动画起始时的相对比例矩形
        animationList.add(startAnim);// 添加到动画列表

        // ========== 创建结束动画 ==========
        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);// 设置减速插值器（使动画先快后慢）
        endAnim.setShowRectF(endRect);// 设置动画结束时的相对比例矩形

        // 计算媒体对象在画布中的结束位置和尺寸
        Rect endMediaRect = new Rect();
        // The end clip is refitted with the same inputs, so it equals the start clip. Only the
        // show rect changes over the span.
        MediaUtils.fitRectByRatio(canvasRect, mediaObject.getWidth(), mediaObject.getHeight(), endMediaRect);
        endAnim.setClipRect(new Rect(endMediaRect));// 设置动画结束时的基础矩形
        animationList.add(endAnim);// 添加到动画列表

        return animationList;// 返回包含开始和结束的动画列表
    }

    /**
     * 按画布区域换算相对比例矩形
     *
     * @param ratioRect 相对比例矩形（0~1范围）
     * @return 换算后的矩形
     */
    private static RectF scaleRectToCanvas(RectF ratioRect) {
        // Only addZoomSplit calls this. It reads canvasRect, so applyTransition must have set it
        // first.
        return RectUtils.mapRect(canvasRect, ratioRect);
    }
}
