/*
 * Rebuilds a Scene's media list into an overlapping, animated timeline. animateScene copies the
 * scene's media, clears the scene and walks the copy with a running time cursor. For each item it
 * picks an effect from its position: the first item, the last of three or more, or a slot in a
 * 14-step cycle that may also clone an earlier item or absorb the items after it. Each effect
 * helper builds AnimationObject keyframes whose show rects are fixed fractions passed through
 * RectUtils.scale with the static width and height factors, and whose clip rects
 * MediaUtils.fitRectByRatio fills from the media's width and height, mostly after scaleToBase.
 * animateScene sets those static values before any helper runs, and at the end it appends the
 * finished items back to the scene in the order they were built.
 */
package com.rd.veuisdk.animation;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes animateScene and scaleToBase at package level and keeps the effect builders private; the
 * builders share three static fields that animateScene overwrites on every call, so they read
 * whatever the most recent call stored.
 */
class SceneAnimationBuilder {

    /**
     * Canvas rect made by RectUtils.createCanvasRect for the current aspect ratio; scaleToBase
     * maps frame rects against it, and as a static reference it is null until animateScene has run
     * once.
     */
    private static RectF baseRectF;
    /**
     * Per-axis factors handed to RectUtils.scale for the fixed fraction rects in every builder;
     * both start at 1 and animateScene resets them on each call, so a value from one scene never
     * carries into the next.
     */
    private static float widthScale = 1.F, heightScale = 1.F;

    /**
     * Gives each item a timeline range on a cursor that starts at 0 with 5 second slots, most of
     * them pulled back so neighbours overlap, and attaches an effect. The objects gathered in
     * musterList, which can include clones of earlier items and can place a later item before an
     * earlier one, are what the scene receives at the end.
     */
    public static void animateScene(Scene scene, float aspectRatio) {
        // The scene's timeline mode is set before any range is assigned, so every setTimelineRange
        // call below is made on a scene already in combination mode.
        scene.setMode(com.rd.vecore.models.TimelineMode.COMBINATION_MODE);
        // The ratio is compared with exact float equality, so only these two literals change the
        // factors: 1.7777778F shrinks the width factor to 0.56666666, 0.56666666F shrinks the
        // height factor, and any other value, such as 1.0F or 1.78F, resets both to 1.
        if (aspectRatio == 1.7777778F) {
            widthScale = 0.56666666F;
            heightScale = 1.F;
        } else if (aspectRatio == 0.56666666F) {
            widthScale = 1.F;
            heightScale = 0.56666666F;
        } else {
            widthScale = 1.F;
            heightScale = 1.F;
        }
        // baseRectF is recomputed after the factors, so every scaleToBase call later in this run
        // maps against the canvas for this ratio.
        baseRectF = RectUtils.createCanvasRect(aspectRatio);

        // The items are copied before the scene list is cleared; the copy drives the loop and also
        // serves the backward reads for clones and the forward reads for absorbed items by index.
        List<MediaObject> rawList = new ArrayList<>();
        rawList.addAll(scene.getMediaObjects());
        int rawSize = rawList.size();
        // Clearing here lets the append loop at the end add the rebuilt list without the originals
        // already in front of it.
        scene.getMediaObjects().clear();
        // Output order is the order branches add to this list, not the input order; paired layouts
        // add the partner first.
        List<MediaObject> musterList = new ArrayList<>();
        // baseStartTime is the cursor in seconds and baseDuration the usual 5 second slot. Each
        // pass pulls the cursor back by its overlap, sets the range from it, then the bottom of
        // the loop adds the item's span.
        float baseStartTime = 0, baseDuration = 5f;
        // Flipped after every first-item video, every slot-4 video and every default-branch item,
        // and passed to the reverse, slide-in and image helpers at those points.
        boolean isHorizontal = true;//横向
        // Some branches advance i inside the body to absorb following items; the loop's own i++
        // then moves past them, which also shifts the 14-step cycle for later items.
        for (int i = 0; i < rawSize; i++) {
            MediaObject mediaObject = rawList.get(i);
            float duration;
            // The first item starts at 0 with no overlap and a 5 second range.
            if (i == 0) {
                mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                // Unlike every other branch, the cursor advance here comes from getDuration()
                // rather than the timeline span, so item 1's start depends on what the media
                // object reports after setTimelineRange(0, 5).
                duration = mediaObject.getDuration();
                // A video first item gets the reverse effect and flips the flag; an image first
                // item gets swing, which adds two animation groups.
                if (mediaObject.getMediaType() == com.rd.vecore.models.MaskType.MEDIA_VIDEO_TYPE) {
                    applyReverseEffect(mediaObject, duration, isHorizontal);
                    isHorizontal = !isHorizontal;
                } else {
                    applySwingEffect(mediaObject, duration);
                }
                musterList.add(mediaObject);
            } else if (i == rawSize - 1 && i > 1) {
                // Subtracting 0 keeps the final item flush with the previous span, no overlap: a
                // cursor at 19 gives the range 19 to 24, faded out by applyFadeEffect.
                baseStartTime -= 0f;
                mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                applyFadeEffect(mediaObject, duration);
                musterList.add(mediaObject);
            } else {
                // 每14个片段循环一次效果
                int randomIndex = i % 14;
                if (randomIndex == 1) {
                    // Pulling back 0.5 s makes this item overlap the previous one by half a
                    // second. For example, a cursor at 5 becomes 4.5, so the window passed to setTimelineRange is
                    // 4.5 to 9.5.
                    baseStartTime -= 0.5f;
                    mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                    duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                    // applyRollEffect adds three animation groups, each spanning 0 to this
                    // duration.
                    applyRollEffect(mediaObject, duration);
                    musterList.add(mediaObject);
                } else if (randomIndex == 2) {
                    // A quarter-second overlap shared by both items below, which get the same
                    // range: a cursor at 9.5 becomes 9.25, so both run 9.25 to 14.25.
                    baseStartTime -= 0.25f;
                    // The previous raw item is cloned, and only the clone gets the new range and
                    // keyframes, so the item already placed in musterList keeps its own timeline.
                    MediaObject previousObject = rawList.get(i - 1).clone();
                    // The clone's clearAnimationGroups() is called with no arguments before new keyframes are built
                    // on it.
                    previousObject.clearAnimationGroups();
                    // The end time is computed once so the clone and the current item end at the
                    // same instant.
                    float baseEndTime = baseDuration + baseStartTime;
                    previousObject.setTimelineRange(baseStartTime, baseEndTime);
                    // The wobble keyframes are timed from the clone's own span, 5 seconds when the
                    // range holds as set, so they finish with the clone.
                    previousObject.setAnimation(buildWobbleKeyframes(previousObject, previousObject.getTimelineTo() - previousObject.getTimelineFrom()));
                    // The clone is added before the current item, so it precedes it in the rebuilt
                    // scene.
                    musterList.add(previousObject);

                    mediaObject.setTimelineRange(baseStartTime, baseEndTime);
                    duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                    // The spin effect on the current item runs over the same window as the
                    // wobbling clone added just above.
                    applySpinEffect(mediaObject, duration);
                    musterList.add(mediaObject);
                } else if (randomIndex == 3) {
                    // Same quarter-second pull-back as slot 2.
                    baseStartTime -= 0.25f;
                    // Slot 3 means i is at least 3, so i - 3 is always a valid index: i = 3 clones
                    // the first item, i = 17 clones item 14.
                    MediaObject previousObject = rawList.get(i - 3).clone();
                    previousObject.clearAnimationGroups();
                    // The clone gets a 4 second range, shorter than the slot: with the cursor at
                    // 14 it runs 14 to 18 while the current item runs 14 to 19, and the shake
                    // keyframes are timed from that 4 second span.
                    previousObject.setTimelineRange(baseStartTime, 4f + baseStartTime);
                    previousObject.setAnimation(buildShakeKeyframes(previousObject, previousObject.getTimelineTo() - previousObject.getTimelineFrom()));
                    musterList.add(previousObject);

                    // The current item's range is the normal 5 second slot from the same
                    // pulled-back start as the clone.
                    float baseEndTime = baseDuration + baseStartTime;
                    mediaObject.setTimelineRange(baseStartTime, baseEndTime);
                    duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                    mediaObject.setTimelineRange(baseStartTime, baseEndTime);
                    applySwingEffect(mediaObject, duration);
                    musterList.add(mediaObject);
                } else if (randomIndex == 4) {
                    // Slot 4 pulls back half a second either way; a video slides in and flips the
                    // flag, an image gets the filter effect.
                    if (mediaObject.getMediaType() == com.rd.vecore.models.MaskType.MEDIA_VIDEO_TYPE) {//视频全屏
                        baseStartTime -= 0.5f;
                        mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                        duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                        applySlideInEffect(mediaObject, duration, isHorizontal);
                        isHorizontal = !isHorizontal;
                    } else {//图片加滤镜
                        baseStartTime -= 0.5f;
                        mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                        duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                        // The last argument decides when applyFilterEffect places its second
                        // keyframe: null gives 0.2 of the span, a config gives 0.5.
                        applyFilterEffect(mediaObject, duration, i == 1 ? new VisualFilterConfig(1) : null);
                    }
                    musterList.add(mediaObject);
                } else {
                    // Every path in this block ends at the shared musterList.add at the bottom, so
                    // the branches below only set ranges and effects, plus any partners they add
                    // themselves.
                    if (randomIndex == 5) {
                        // Slot 5 has no overlap: the push effect starts exactly where the previous
                        // span ended.
                        baseStartTime -= 0f;
                        mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                        duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                        applyPushEffect(mediaObject, duration);
                    } else if (randomIndex == 6) {
                        // When a following item exists, the pair is laid out together and the
                        // following item is absorbed here.
                        if (i <= rawSize - 2) {
                            // A full second of overlap for the pair: a cursor at 30 becomes 29,
                            // the following item runs 29 to 39 and this one 29 to 34.
                            baseStartTime -= 1f;
                            // Absorbs the next raw item; together with the loop's i++ the next
                            // pass starts two items further on.
                            i++;
                            MediaObject nextMediaObject = rawList.get(i);
                            // The following item gets a double slot of 10 seconds and zoom-pan
                            // with duration 5, duration2 5 and index 1, whose keyframes end at 5 +
                            // 5 = 10, the end of that range.
                            nextMediaObject.setTimelineRange(baseStartTime, baseStartTime + baseDuration * 2);
                            applyZoomPanEffect(nextMediaObject, 5f, 5f, 1);
                            // The partner is added now and the current item only at the bottom of
                            // the block, so the partner comes first in the rebuilt scene.
                            musterList.add(nextMediaObject);

                            // The current item gets a normal slot covering the first half of its
                            // partner's window and zoom-pans with no delay and index 0.
                            mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                            applyZoomPanEffect(mediaObject, mediaObject.getTimelineTo() - mediaObject.getTimelineFrom(), 0, 0);
                            // The cursor advances by the partner's span, 10 seconds when its range
                            // holds, so the next item starts after the whole pair.
                            duration = nextMediaObject.getTimelineTo() - nextMediaObject.getTimelineFrom();
                        } else {
                            mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                            duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                            applyZoomPanEffect(mediaObject, duration, 0, 0);
                        }
                    } else if (randomIndex == 7) {
                        // Slot 7 sets no range and no effect and leaves the cursor where it is;
                        // the item is still added below with whatever timeline it already had.
                        duration = 0;
                    } else if (randomIndex == 8) {
                        // A quarter-second overlap applies to both layouts below.
                        baseStartTime -= 0.25f;
                        if (i <= rawSize - 2) {
                            i++;
                            MediaObject nextMediaObject = rawList.get(i);
                            // If the following item is an image, both share one 5 second range:
                            // the following item flashes and the current one bounces.
                            if (nextMediaObject.getMediaType() == com.rd.vecore.models.MaskType.MEDIA_IMAGE_TYPE) {
                                float baseEndTime = baseDuration + baseStartTime;
                                nextMediaObject.setTimelineRange(baseStartTime, baseEndTime);
                                applyFlashEffect(nextMediaObject, nextMediaObject.getTimelineTo() - nextMediaObject.getTimelineFrom());
                                // The flashing partner is added ahead of the bouncing current
                                // item.
                                musterList.add(nextMediaObject);

                                mediaObject.setTimelineRange(baseStartTime, baseEndTime);
                                duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                                applyBounceEffect(mediaObject, duration);
                            } else {
                                // Otherwise the two play in sequence with slide-in, the second
                                // starting half a second before the first ends.
                                mediaObject.setTimelineRange(baseStartTime, baseStartTime + baseDuration);
                                float firstDuration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                                applySlideInEffect(mediaObject, firstDuration, false);
                                musterList.add(mediaObject);

                                // With the cursor at 40 after the pull-back and a first span of 5,
                                // the second item starts at 40 + 5 - 0.5 = 44.5.
                                baseStartTime = baseStartTime + firstDuration - 0.5f;
                                // mediaObject now refers to the following item, so the add at the
                                // bottom of the block appends it after the first item added just
                                // above.
                                mediaObject = rawList.get(i);
                                mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                                // nextMediaObject and mediaObject are the same object after the
                                // reassignment above, so this is the second item's own span.
                                duration = mediaObject.getTimelineTo() - nextMediaObject.getTimelineFrom();
                                applySlideInEffect(mediaObject, duration, false);
                            }
                        } else {
                            // Without a following item the current one bounces alone in a normal
                            // slot.
                            mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                            duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                            applyBounceEffect(mediaObject, duration);
                        }
                    } else if (randomIndex == 9) {
                        // Slot 9 mirrors slot 7: no range, no effect, no cursor movement.
                        duration = 0;
                    } else if (randomIndex == 10 && i < rawSize - 4
                            && mediaObject.getMediaType() == com.rd.vecore.models.MaskType.MEDIA_IMAGE_TYPE
                            && rawList.get(i + 1).getMediaType() == com.rd.vecore.models.MaskType.MEDIA_IMAGE_TYPE
                            && rawList.get(i + 2).getMediaType() == com.rd.vecore.models.MaskType.MEDIA_IMAGE_TYPE
                            && rawList.get(i + 3).getMediaType() == com.rd.vecore.models.MaskType.MEDIA_IMAGE_TYPE) {
                        // 连续四张图片同时开始，依次叠加显示
                        int lastIndex = i + 3;
                        // The test above needs i + 4 to be a valid index, so the group never
                        // reaches the final item, and needs all four items from i to i + 3 to be
                        // images; otherwise slot 10 falls to the default branch.
                        MediaObject nextObject = rawList.get(lastIndex);
                        // The four ranges share one start: the fourth image gets 20 seconds and
                        // pop, whose keyframes end at 4 × 5; the third gets 15 seconds with fly-in
                        // ending at 3 × 5; the second 10 with slide ending at 2 × 5; the current
                        // one 5 with zoom-out. From a cursor of 50 they end at 70, 65, 60 and 55.
                        nextObject.setTimelineRange(baseStartTime, baseStartTime + 20f);
                        applyPopEffect(nextObject, baseDuration);
                        // The fourth, third and second images are added here in that order, and
                        // the current one last at the bottom of the block, so the group appears in
                        // reverse input order.
                        musterList.add(nextObject);

                        nextObject = rawList.get(i + 2);
                        nextObject.setTimelineRange(baseStartTime, 15f + baseStartTime);
                        applyFlyInEffect(nextObject, baseDuration);
                        musterList.add(nextObject);

                        // i is bumped to the second image here; the assignment below then moves it
                        // to the fourth.
                        i++;
                        nextObject = rawList.get(i);
                        nextObject.setTimelineRange(baseStartTime, baseStartTime + 10f);
                        applySlideEffect(nextObject, baseDuration);
                        musterList.add(nextObject);

                        mediaObject.setTimelineRange(baseStartTime, baseStartTime + baseDuration);
                        applyZoomOutEffect(mediaObject, baseDuration);
                        // Jumping i to the fourth image lets the loop's i++ resume right after the
                        // group.
                        i = lastIndex;
                        // The cursor moves by the longest member, 20 seconds, with no pull-back
                        // before or after the group.
                        duration = 20f;
                    } else {
                        // Default for slot 0 from i = 14 on, slots 11 to 13, and slot 10 when its
                        // image test fails: half-second overlap, a video slides in, an image gets
                        // applyImageEffect, and the flag flips either way.
                        baseStartTime -= 0.5f;
                        mediaObject.setTimelineRange(baseStartTime, baseDuration + baseStartTime);
                        duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                        if (mediaObject.getMediaType() == com.rd.vecore.models.MaskType.MEDIA_VIDEO_TYPE) {//视频全屏
                            applySlideInEffect(mediaObject, duration, isHorizontal);
                        } else {
                            applyImageEffect(mediaObject, duration, isHorizontal);
                        }
                        isHorizontal = !isHorizontal;
                    }
                    // Shared add for the whole block; in slot 8's sequential layout this appends
                    // the following item, not the one the pass started with.
                    musterList.add(mediaObject);
                }
            }
            // Adds the span to the cursor, and the next pass subtracts its overlap from this: a
            // range of 4.5 to 9.5 gives 5 and leaves the cursor at 9.5. Slots 7 and 9 add 0.
            baseStartTime += duration;
        }
        // Only the temporary copy is emptied; musterList still holds every item that goes back
        // into the scene.
        rawList.clear();
        // Items go back in the exact order the branches added them.
        for (int i = 0; i < musterList.size(); i++) {
            scene.appendMedia(musterList.get(i));
        }
    }

    /**
     * Builds seven keyframes for the third image of the slot-10 group: two small rects with a
     * filter, a jump to a rect near the left edge, a 1.1 scaleRect, a large central rect, a 1.2
     * scaleRect, then a 2 scaleRect shifted down-left at alpha 0.1. Times are 0, 0.45, 1.45, 1.8,
     * 2.25, 2.8 and 3 times duration, so with 5 they fall at 0, 2.25, 7.25, 9, 11.25, 14 and 15,
     * the end of that item's 15 second range.
     */
    private static void applyFlyInEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF startRectF = RectUtils.scale(new RectF(0.25365853f, 0.35853657f, 0.33170733f, 0.502439f), widthScale, heightScale);
        Rect expectRect = new Rect();
        // Unlike most builders here, the scaled rect goes to fitRectByRatio directly, without
        // scaleToBase, so these clip rects don't depend on baseRectF.
        MediaUtils.fitRectByRatio(startRectF, mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        // new Rect(expectRect) gives the keyframe its own Rect object, so reassigning or refilling
        // expectRect later cannot touch it.
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(startRectF);
        animationObjects.add(animationObject);

        // firstTime is 0.45 of one duration; the third keyframe adds a full duration to it, so the
        // item sits on the left from 1.45 duration onward.
        float firstTime = 0.45f * duration;
        animationObject = new AnimationObject(firstTime);
        RectF secondRectF = RectUtils.scale(new RectF(0.346875f, 0.35f, 0.459375f, 0.54375f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(secondRectF, mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(secondRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(firstTime + duration);
        RectF thirdRectF = RectUtils.scale(new RectF(0.0125f, 0.28125f, 0.165625f, 0.578125f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(thirdRectF, mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(thirdRectF);
        animationObjects.add(animationObject);

        // zoomTime is added to duration for the fourth keyframe and to secondStart for the sixth,
        // giving 1.8 and 2.8 times duration.
        float zoomTime = 0.8f * duration;
        animationObject = new AnimationObject(duration + zoomTime);
        RectF zoomRectF = RectUtils.scaleRect(thirdRectF, 1.1f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(zoomRectF, mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(zoomRectF);
        animationObjects.add(animationObject);

        // secondStart is two durations, so the move to the large rect lands at 2.25 duration,
        // 11.25 seconds for 5.
        float secondStart = duration * 2f;
        animationObject = new AnimationObject(0.25f * duration + secondStart);
        RectF fullRectF = RectUtils.scale(new RectF(0.271875f, 0.0625f, 0.65f, 0.80625f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(fullRectF, mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(fullRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(secondStart + zoomTime);
        RectF enlargedRectF = RectUtils.scaleRect(new RectF(fullRectF), 1.2f);
        Rect lastRect = new Rect();
        MediaUtils.fitRectByRatio(enlargedRectF, mediaObject.getWidth(), mediaObject.getHeight(), lastRect);
        animationObject.setClipRect(new Rect(lastRect));
        animationObject.setShowRectF(enlargedRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration * 3f);
        RectF endRectF = RectUtils.scaleRect(enlargedRectF, 2f);
        // After the 2 scaleRect the final rect is shifted -0.5 across and +0.5 down; its clip
        // reuses lastRect from the previous keyframe, so the crop stays fixed through the last
        // step while the alpha drops to 0.1.
        endRectF.offset(-0.5f, 0.5f);
        animationObject.setAlpha(0.1f);
        animationObject.setClipRect(new Rect(lastRect));
        animationObject.setShowRectF(endRectF);
        animationObjects.add(animationObject);
        mediaObject.setAnimation(animationObjects);
    }

    /**
     * Builds six keyframes for the second image of the slot-10 group, at 0, 0.45, 0.8, 1.45, 1.8
     * and 2 times duration; with 5 that is 0, 2.25, 4, 7.25, 9 and 10, the end of its 10 second
     * range. A small rect slides right to a tall rect, holds at 1.025, moves to a large central
     * rect, grows 1.2, then takes a 2 scaleRect shifted (0.5, 0.5) at alpha 0.1.
     */
    private static void applySlideEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF startRectF = RectUtils.scale(new RectF(0.42682928f, 0.3195122f, 0.5243902f, 0.53170735f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(startRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(startRectF);
        animationObjects.add(animationObject);

        float slideTime = 0.45f * duration;
        animationObject = new AnimationObject(slideTime);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        RectF slideRectF = RectUtils.scale(new RectF(0.703125f, 0.278125f, 0.871875f, 0.615625f), widthScale, heightScale);
        // The slide target is pushed a further 0.08 right after scaling, so the same shift applies
        // whatever the width factor is.
        slideRectF.offset(0.08f, 0f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(slideRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(slideRectF);
        animationObjects.add(animationObject);

        // holdTime is 0.8 duration, after the 0.45 slide, so the 1.025 hold covers 2.25 to 4
        // seconds for 5.
        float holdTime = 0.8f * duration;
        animationObject = new AnimationObject(holdTime);
        Rect holdRect = new Rect();
        RectF holdRectF = RectUtils.scaleRect(slideRectF, 1.025f);
        MediaUtils.fitRectByRatio(scaleToBase(holdRectF), mediaObject.getWidth(), mediaObject.getHeight(), holdRect);
        animationObject.setClipRect(new Rect(holdRect));
        animationObject.setShowRectF(holdRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(slideTime + duration);
        animationObject.setClipRect(new Rect(holdRect));
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        RectF fullRectF = RectUtils.scale(new RectF(0.278125f, 0.0625f, 0.678125f, 0.86875f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(fullRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(fullRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(holdTime + duration);
        RectF enlargedRectF = RectUtils.scaleRect(new RectF(fullRectF), 1.2f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(enlargedRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(enlargedRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        // duration + duration is the item's full span in the slot-10 group, 10 seconds, where the
        // fade to alpha 0.1 completes.
        animationObject = new AnimationObject(duration + duration);
        animationObject.setAlpha(0.1f);
        RectF endRectF = RectUtils.scaleRect(enlargedRectF, 2f);
        endRectF.offset(0.5f, 0.5f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(endRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(endRectF);
        animationObjects.add(animationObject);
        mediaObject.setAnimation(animationObjects);
    }

    /**
     * zoomOut
     */
    private static void applyZoomOutEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF destRectF = RectUtils.scale(new RectF(0f, 0.25609756f, 0.28292683f, 0.6195122f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.45f * duration);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        destRectF = RectUtils.scale(new RectF(0.16829269f, 0.058536585f, 0.82439023f, 0.93658537f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.8f * duration);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1.2f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(destRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.setAlpha(0.1f);
        destRectF = RectUtils.scaleRect(destRectF, 2f);
        destRectF.offset(-0.5f, 0.5f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);
        mediaObject.setAnimation(animationObjects);
    }

    /**
     * 推入
     */
    private static void applyPushEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF diskRectF = RectUtils.scale(new RectF(0.5185185f, 0.44074073f, 0.95185184f, 0.7037037f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.4f * duration);
        RectF pushRectF = RectUtils.scale(new RectF(0.06666667f, 0.2888889f, 0.95185184f, 0.76666665f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(pushRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setShowRectF(pushRectF);
        animationObject.setClipRect(new Rect(expectRect));
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.8f * duration);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        diskRectF = new RectF(-0.022222223f, 0.21111111f, 1.0111111f, 0.76666665f);
        RectUtils.scale(pushRectF, widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setShowRectF(new RectF(diskRectF));
        animationObject.setClipRect(new Rect(expectRect));
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        diskRectF = RectUtils.scaleRect(new RectF(diskRectF), 2f);
        // offset(0.95 - left) puts the doubled rect's left edge at exactly 0.95; a left edge of
        // -0.54, for example, moves by 1.49.
        diskRectF.offset(0.95f - diskRectF.left, 0f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setShowRectF(new RectF(diskRectF));
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setAlpha(0.1f);
        animationObjects.add(animationObject);

        mediaObject.setAnimation(animationObjects);
    }

    /**
     * fade 淡
     */
    private static void applyFadeEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF diskRectF = RectUtils.scale(new RectF(0f, 0.23396227f, 1.0f, 0.7773585f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.8f * duration);
        diskRectF = RectUtils.scale(new RectF(0.09056604f, 0.24150944f, 0.8603774f, 0.7056604f), widthScale, heightScale);
        expectRect = new Rect();
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setShowRectF(diskRectF);
        animationObject.setClipRect(new Rect(expectRect));
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        diskRectF = RectUtils.scaleRect(new RectF(diskRectF), 0.95f);
        animationObject.setShowRectF(new RectF(diskRectF));
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setAlpha(0.1f);
        animationObjects.add(animationObject);
        mediaObject.setAnimation(animationObjects);
    }

    /**
     * 弹跳
     */
    private static void applyBounceEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF destRectF = RectUtils.scale(new RectF(0.25454545f, 0.28181818f, 0.5181818f, 0.6575758f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration * 0.8f);
        destRectF = RectUtils.scale(new RectF(0.13636364f, 0f, 0.869697f, 1.0f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(destRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 2f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setAlpha(0.8f);
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);
        mediaObject.setAnimation(animationObjects);
    }

    /**
     * 重影
     */
    private static void applyFlashEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF destRectF = RectUtils.scale(new RectF(0.45151514f, 0.4030303f, 0.6454545f, 0.57878786f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.75f * duration);
        destRectF = RectUtils.scale(new RectF(0.4939394f, 0.4030303f, 0.8727273f, 0.669697f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(destRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        RectF offsetRectF = new RectF(destRectF);
        offsetRectF.offset(0.01f, 0);
        animationObject.setAlpha(0.1f);
        // The clip is a copy of the previous keyframe's expectRect, so only the 0.01 shift of the
        // show rect and the alpha change in the last step.
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(offsetRectF);
        animationObjects.add(animationObject);
        mediaObject.setAnimation(animationObjects);
    }

    /**
     * 轻扫
     */
    private static void applySwingEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject(0f);
        RectF rectF = RectUtils.scale(new RectF(0.4618182f, 0.19636364f, 0.67636365f, 0.4618182f), widthScale, heightScale);
        RectF offsetRectF = new RectF(rectF);
        // The first frame sits 0.8 to the right of the target; the entry lands on it at 0.2
        // duration.
        offsetRectF.offset(0.8f, 0);
        animationObject.setShowRectF(offsetRectF);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        float enterTime = duration * 0.2f;
        animationObject = new AnimationObject(enterTime);
        offsetRectF = new RectF(rectF);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(offsetRectF);
        expectRect = new Rect();
        // The clip is fitted from rectF, which has the same coordinates as offsetRectF at this
        // point.
        MediaUtils.fitRectByRatio(scaleToBase(rectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        float growTime = 0.3f * duration;
        animationObject = new AnimationObject(growTime);
        RectF destRectF = RectUtils.scaleRect(new RectF(offsetRectF), 1.1f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAlpha(0.5f);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);

        float holdTime = duration * 0.8f;
        animationObject = new AnimationObject(holdTime);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1.13f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAlpha(0.5f);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1f);
        animationObject.setAlpha(0.5f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        // The clip is fitted before the offset, so the last keyframe's clip matches the unshifted
        // rect while its show rect moves by (-0.7, -0.105).
        destRectF.offset(-0.7f, -0.105f);
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);
        mediaObject.addAnimationGroup(new AnimationGroup(0f, duration, animationObjects));

        animationObjects = new ArrayList<>();

        animationObject = new AnimationObject(0f);
        rectF = RectUtils.scale(new RectF(0.19636364f, 0.26909092f, 0.5272727f, 0.74545455f), widthScale, heightScale);
        offsetRectF = new RectF(rectF);
        // The second group enters from 0.8 right and 0.2 down, arriving on its base rect at the
        // same 0.2 duration as the first group.
        offsetRectF.offset(0.8f, 0.2f);
        animationObject.setShowRectF(offsetRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(enterTime);
        offsetRectF = new RectF(rectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
        animationObject.setShowRectF(offsetRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(growTime);
        destRectF = RectUtils.scaleRect(new RectF(rectF), 1.05f);
        Rect sharedRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), sharedRect);
        animationObject.setClipRect(sharedRect);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(holdTime);
        // The 1.25 scaleRect here follows the 1.05 one at 0.3 duration, so the rect keeps growing
        // until 0.8 duration.
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1.25f);
        animationObject.setShowRectF(destRectF);
        // 与上一帧共用同一个 Rect
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), sharedRect);
        animationObject.setClipRect(sharedRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        offsetRectF = RectUtils.scaleRect(destRectF, 1f);
        // The exit slides 0.95 left from the last hold rect with acceleration, taking the final
        // fifth of the span.
        offsetRectF.offset(-0.95f, 0);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE);
        animationObject.setShowRectF(offsetRectF);
        animationObjects.add(animationObject);
        // This group is built with the list-only constructor, unlike the first, which is given 0
        // to duration.
        mediaObject.addAnimationGroup(new AnimationGroup(animationObjects));
    }

    /**
     * 加速器
     */
    private static void applyRollEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF rectF = RectUtils.scale(new RectF(0.29090908f, 0.5527273f, 0.57454544f, 0.75272727f), widthScale, heightScale);
        RectF offsetRectF = new RectF(rectF);
        offsetRectF.offset(0.3f, 0);
        animationObject.setShowRectF(offsetRectF);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        float enterTime = 0.2f * duration;
        animationObject = new AnimationObject(enterTime);
        RectF destRectF = RectUtils.scaleRect(new RectF(rectF), 1f);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        float holdTime = duration * 0.8f;
        animationObject = new AnimationObject(holdTime);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1.33f);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        // The last keyframe of the first group carries two filter configs where the earlier ones
        // carry one.
        animationObject.addVisualFilterConfig(new VisualFilterConfig(65548));
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1f);
        destRectF.offset(-0.6f, -0.105f);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);
        mediaObject.addAnimationGroup(new AnimationGroup(0f, duration, animationObjects));


        animationObjects = new ArrayList<>();
        animationObject = new AnimationObject(0f);
        rectF = RectUtils.scale(new RectF(0.24727273f, 0.6545454f, 0.53090906f, 0.8545455f), widthScale, heightScale);
        offsetRectF = new RectF(rectF);
        offsetRectF.offset(0.35f, 0.102f);
        animationObject.setShowRectF(offsetRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(enterTime);
        destRectF = RectUtils.scaleRect(new RectF(rectF), 1f);
        animationObject.setAlpha(0.6f);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(holdTime);
        animationObject.setAlpha(0.6f);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1.2f);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAlpha(0.6f);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1f);
        destRectF.offset(-0.9f, 0.005f);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);
        mediaObject.addAnimationGroup(new AnimationGroup(0f, duration, animationObjects));

        animationObjects = new ArrayList<>();
        animationObject = new AnimationObject(0f);
        rectF = RectUtils.scale(new RectF(0.16727273f, 0.23636363f, 0.92f, 0.8f), widthScale, heightScale);
        // The third group's first frame is 0.8 of the base rect and 0.8 to the right, and the
        // later frames grow it to 0.9 and then to its base size.
        offsetRectF = RectUtils.scaleRect(new RectF(rectF), 0.8f);
        offsetRectF.offset(0.8f, 0);
        animationObject.setShowRectF(offsetRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(enterTime);
        destRectF = RectUtils.scaleRect(new RectF(rectF), 0.9f);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(holdTime);
        destRectF = RectUtils.scaleRect(new RectF(rectF), 1f);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        offsetRectF = RectUtils.scaleRect(destRectF, 1f);
        // offset(0 - right) puts the right edge at exactly 0: a right edge of 0.92 moves by -0.92.
        offsetRectF.offset(0f - offsetRectF.right, 0f);
        animationObject.setShowRectF(offsetRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);
        mediaObject.addAnimationGroup(new AnimationGroup(0f, duration, animationObjects));
    }

    /**
     * 螺旋
     */
    private static void applySpinEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF rectF = RectUtils.scale(new RectF(0.73030305f, 0.24545455f, 0.8909091f, 0.5242424f), widthScale, heightScale);
        RectF offsetRectF = new RectF(rectF);
        animationObject.setShowRectF(offsetRectF);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        float enterTime = 0.2f * duration;
        animationObject = new AnimationObject(enterTime);
        RectF destRectF = RectUtils.scale(new RectF(0f, 0.23030303f, 0.1969697f, 0.5030303f), widthScale, heightScale);
        animationObject.setAlpha(0.6f);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        float holdTime = duration * 0.8f;
        animationObject = new AnimationObject(holdTime);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1.1f);
        destRectF.offset(0.15f, 0);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.setAlpha(0.6f);
        offsetRectF = new RectF(destRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        offsetRectF.offset(-0.1f, 0);
        animationObject.setShowRectF(offsetRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);
        mediaObject.addAnimationGroup(new AnimationGroup(0f, duration, animationObjects));


        animationObjects = new ArrayList<>();
        animationObject = new AnimationObject(0f);
        rectF = RectUtils.scale(new RectF(0.8060606f, 0.37575758f, 0.91818184f, 0.58181816f), widthScale, heightScale);
        // The rect is moved 1 right before the 1.5 scaleRect, and the entry keyframe moves it back
        // by exactly 1, so the second group slides in horizontally with its size unchanged.
        rectF.offset(1f, 0f);
        destRectF = RectUtils.scaleRect(new RectF(rectF), 1.5f);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(enterTime);
        destRectF = new RectF(destRectF);
        destRectF.offset(-1f, 0);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(holdTime);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1.1f);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.setShowRectF(new RectF(destRectF));
        expectRect = new Rect();
        animationObject.setAlpha(0.5f);
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);
        AnimationGroup animationGroup = new AnimationGroup(0f, duration, animationObjects);
        // Audio mute is set on the second and third groups only; the first is added without it.
        animationGroup.setAudioMute(true);
        mediaObject.addAnimationGroup(animationGroup);

        animationObjects = new ArrayList<>();
        animationObject = new AnimationObject(0f);
        rectF = RectUtils.scale(new RectF(0.23333333f, 0.121212125f, 0.8333333f, 0.91818184f), widthScale, heightScale);
        offsetRectF = RectUtils.scaleRect(new RectF(rectF), 1f);
        offsetRectF.offset(1f, 0f);
        animationObject.setShowRectF(offsetRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(offsetRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(enterTime);
        // backRectF is the entry rect moved back by 1; the hold and end keyframes scale from it by
        // 1.05 and then 1.
        RectF backRectF = new RectF(offsetRectF);
        backRectF.offset(-1f, 0);
        destRectF = RectUtils.scaleRect(new RectF(backRectF), 1f);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(holdTime);
        destRectF = RectUtils.scaleRect(new RectF(backRectF), 1.05f);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        destRectF = RectUtils.scaleRect(backRectF, 1f);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setAlpha(0.8f);
        animationObjects.add(animationObject);
        animationGroup = new AnimationGroup(0f, duration, animationObjects);
        animationGroup.setAudioMute(true);
        mediaObject.addAnimationGroup(animationGroup);
    }

    /**
     * Returns keyframes instead of applying them; slot 3 sets them on a clone of the item three
     * back with a 4 second range, so the times 0, 0.3 and 1 times duration become 0, 1.2 and 4. It
     * starts at alpha 0.2 in a rect from 0.976 to 1.151 across before scaling, reaches mTo at full
     * alpha, then eases to mFrom, 0.116 further right than mTo before scaling.
     */
    private static List<AnimationObject> buildShakeKeyframes(MediaObject mediaObject, float duration) {
        RectF mFrom = new RectF(0.047272727f, 0.24727273f, 0.27272728f, 0.53090906f);
        RectF mTo = new RectF(-0.06909091f, 0.24727273f, 0.14909092f, 0.53090906f);
        RectF mLastFrameRectF = RectUtils.scale(new RectF(0.9756098f, 0.28292683f, 1.1512195f, 0.5731707f), widthScale, heightScale);
        RectF fromRectF = RectUtils.scale(mFrom, widthScale, heightScale);
        RectF toRectF = RectUtils.scale(mTo, widthScale, heightScale);
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        animationObject.setShowRectF(mLastFrameRectF);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(mLastFrameRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setAlpha(0.2f);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.3f * duration);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(toRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(toRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setAlpha(1f);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.setShowRectF(fromRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(fromRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObjects.add(animationObject);
        return animationObjects;
    }

    /**
     * Besides returning keyframes, this also calls setCropRect() and setShowRect() on the media object itself with the
     * first frame's rects.
     */
    private static List<AnimationObject> buildWobbleKeyframes(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF destRectF = RectUtils.scale(new RectF(0.5121212f, 0.46666667f, 0.73030305f, 0.75151515f), widthScale, heightScale);
        destRectF.offset(0.050f, 0);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        // The crop comes from the same fitted Rect as the first keyframe's clip, so the clone's
        // static crop matches its first frame.
        mediaObject.setCropRect(new RectF(expectRect));
        mediaObject.setShowRect(destRectF);
        animationObject.setShowRectF(new RectF(destRectF));
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.2f * duration);
        destRectF = RectUtils.scale(new RectF(-0.018181818f, 0.4848485f, 0.14545454f, 0.7151515f), widthScale, heightScale);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.8f * duration);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 1.33f);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        animationObject.setShowRectF(destRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        destRectF = RectUtils.scaleRect(new RectF(destRectF), 0.95f);
        animationObject.setShowRectF(destRectF);
        animationObject.setAlpha(0.5f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(destRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObjects.add(animationObject);
        return animationObjects;
    }

    /**
     * Slide In
     */
    private static void applySlideInEffect(MediaObject mediaObject, float duration, boolean isHorizontal) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF rectF = RectUtils.scale(new RectF(0.23902439f, 0.104878046f, 0.70487803f, 0.9073171f), widthScale, heightScale);
        // offset(1 - left) moves the rect by whatever puts its left edge at exactly 1: a scaled
        // left edge of 0.239 moves by 0.761.
        rectF.offset(1f - rectF.left, 0);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(rectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(rectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.2f * duration);
        rectF = RectUtils.scale(new RectF(0.23902439f, 0.104878046f, 0.70487803f, 0.9073171f), widthScale, heightScale);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(rectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(rectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration * 0.8f);
        rectF = RectUtils.scale(new RectF(0f, 0f, 1f, 1f), widthScale, heightScale);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(rectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(rectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        rectF = new RectF(rectF);
        // From the scaled unit rect, the shift by -right puts the right edge at 0, so the exit
        // moves the rect left by its full width.
        rectF.offset(0f - rectF.right, 0);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(rectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setAlpha(0.8f);
        animationObject.setShowRectF(rectF);
        animationObjects.add(animationObject);
        mediaObject.setAnimation(animationObjects);
    }

    /**
     * 翻转
     */
    private static void applyReverseEffect(MediaObject mediaObject, float duration, boolean isHorizontal) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF diskRectF = RectUtils.scale(new RectF(0.23902439f, 0.104878046f, 0.70487803f, 0.9073171f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration * 0.8f);
        diskRectF = RectUtils.scaleRect(diskRectF, 1.2f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        diskRectF = new RectF(diskRectF);
        diskRectF.offset(0f - diskRectF.right, 0f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setAlpha(0.8f);
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);
        mediaObject.setAnimation(animationObjects);
    }

    /**
     * Maps a frame rect against baseRectF with RectUtils.mapRect. The builders call it just before
     * fitRectByRatio, so their clip rects follow the canvas from the latest animateScene call
     * while the show rects stay unmapped.
     */
    static RectF scaleToBase(RectF frameRectF) {
        return RectUtils.mapRect(baseRectF, frameRectF);
    }

    /**
     * Filter
     */
    private static void applyFilterEffect(MediaObject mediaObject, float duration, VisualFilterConfig visualFilterConfig) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF diskRectF = RectUtils.scale(new RectF(0.29565218f, 0.4304348f, 0.62608695f, 0.7478261f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        // The first fitted clip is also written to the item's crop rect, so the item's static crop
        // matches its opening frame.
        mediaObject.setCropRect(new RectF(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject((visualFilterConfig == null ? 0.2f : 0.5f) * duration);
        animationObject.addVisualFilterConfig(visualFilterConfig);
        diskRectF = RectUtils.scale(new RectF(0.2826087f, 0.41304347f, 0.65217394f, 0.7695652f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration * 0.8f);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        diskRectF = RectUtils.scale(new RectF(0.08260869f, 0.073913045f, 0.9173913f, 0.92608696f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        diskRectF = new RectF(0f, 0f, 1f, 1f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setShowRectF(diskRectF);
        animationObject.setAlpha(0.8f);
        animationObjects.add(animationObject);

        mediaObject.setAnimation(animationObjects);
    }

    /**
     * 照片淡入
     */
    private static void applyImageEffect(MediaObject mediaObject, float duration, boolean isHorizontal) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        //Fade in, Slide Out
        AnimationObject animationObject = new AnimationObject(0f);
        RectF diskRectF = RectUtils.scale(new RectF(0.24918033f, 0.27213115f, 0.50491804f, 0.6360656f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.4f * duration);
        diskRectF = RectUtils.scale(new RectF(0.19016394f, 0.06557377f, 0.7672131f, 0.90163934f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.8f * duration);
        diskRectF = RectUtils.scale(new RectF(0.14098361f, 0.026229508f, 0.8098361f, 0.95409834f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setShowRectF(diskRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        diskRectF = RectUtils.scaleRect(new RectF(diskRectF), 2f);
        // offset(0.10 - right) puts the right edge at exactly 0.10: a right edge of 1.14 moves by
        // -1.04.
        diskRectF.offset(0.10f - diskRectF.right, 0f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(expectRect);
        animationObject.setShowRectF(diskRectF);
        animationObject.setAlpha(0f);
        animationObjects.add(animationObject);

        mediaObject.setAnimation(animationObjects);
    }

    /**
     * Zoom Pan
     */
    private static void applyZoomPanEffect(MediaObject mediaObject, float duration, float duration2, int index) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF diskRectF = RectUtils.scale(new RectF(0.5043478f, 0.3f, 0.8956522f, 0.7f), widthScale, heightScale);
        if (index > 0) {
            RectF diskRectF1 = new RectF(diskRectF);
            float step = index;
            // For index 1 the start rect takes a 1.05 scaleRect, then moves right by 5% of its
            // width and up by 10% of its height: a width of 0.4 and a height of 0.42 give +0.02
            // and -0.042.
            diskRectF = RectUtils.scaleRect(diskRectF1, step * 0.05f + 1);
            diskRectF.offset(diskRectF.width() * 0.05f * step, -(diskRectF.height() * 0.10f * step));
        }

        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        // The item's crop rect is set from the first fitted clip, so its static crop matches the
        // opening frame.
        mediaObject.setCropRect(new RectF(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);
        if (index > 0) {
            animationObject = new AnimationObject(duration2 / 2);
            diskRectF = new RectF(diskRectF);
            diskRectF.offset(0.1f, 0);
            animationObject.setShowRectF(diskRectF);
            animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
            animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
            // The extra keyframe and the transition keyframe reuse copies of the first expectRect,
            // so the crop stays fixed while only the show rect moves early on.
            animationObject.setClipRect(new Rect(expectRect));
            animationObjects.add(animationObject);
        }
        RectF transRectF = new RectF(diskRectF);
        if (index > 0) {
            // With index > 0 this keyframe sits at duration2 - 0.11 duration, 4.45 for 5 and 5,
            // after the 2.5 one; with index 0 it sits at 0.11 duration + duration2, 0.55 for 5 and
            // 0.
            animationObject = new AnimationObject(duration2 - 0.11f * duration);
            transRectF.offset(-0.1f, 0);
            animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        } else {
            animationObject = new AnimationObject(0.11f * duration + duration2);
            animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
            transRectF.offset(-0.05f, 0.05f);
        }
        animationObject.setShowRectF(transRectF);
        animationObject.setClipRect(new Rect(expectRect));
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.5f * duration + duration2);
        diskRectF = RectUtils.scaleRect(new RectF(transRectF), 1.2f);
        // After the 1.2 scaleRect the rect moves left by half its width and down by half its
        // height.
        diskRectF.offset(-diskRectF.width() / 2, diskRectF.height() / 2);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(0.8f * duration + duration2);
        diskRectF = new RectF(0f, 0f, 1f, 1f);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration2 + duration);
        diskRectF = new RectF(diskRectF);
        // The unit rect moved left by its own width ends at -1 to 0 across for the final keyframe.
        diskRectF.offset(-diskRectF.width(), 0);
        animationObject.setShowRectF(diskRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObjects.add(animationObject);

        mediaObject.setAnimation(animationObjects);
    }

    /**
     * Pop
     */
    private static void applyPopEffect(MediaObject mediaObject, float duration) {
        List<AnimationObject> animationObjects = new ArrayList<>();

        AnimationObject animationObject = new AnimationObject(0f);
        RectF diskRectF = RectUtils.scale(new RectF(0.32682925f, 0.43658537f, 0.44878048f, 0.5365854f), widthScale, heightScale);
        Rect expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        // startTime is 0.45 duration; the third keyframe adds a full duration to it, so the hop to
        // the left lands at 1.45 duration.
        float startTime = 0.45f * duration;
        animationObject = new AnimationObject(startTime);
        diskRectF = RectUtils.scale(new RectF(0.4375f, 0.45625f, 0.590625f, 0.575f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(startTime + duration);
        diskRectF = RectUtils.scale(new RectF(0.2375f, 0.45625f, 0.340625f, 0.58125f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject.setShowRectF(diskRectF);
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration * 2f + 0.85f * duration);
        diskRectF = RectUtils.scale(new RectF(0.60625f, 0.45625f, 0.7625f, 0.675f), widthScale, heightScale);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObject.setShowRectF(diskRectF);
        animationObject.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject);

        // fullTime is three durations, so the large rect arrives at 3.25 and the 1.2 scaleRect at
        // 3.8 times duration, 16.25 and 19 seconds for 5.
        float fullTime = 3f * duration;
        animationObject = new AnimationObject(0.25f * duration + fullTime);
        diskRectF = RectUtils.scale(new RectF(0.05882353f, 0.1495098f, 0.9460784f, 0.8455882f), widthScale, heightScale);
        animationObject.setShowRectF(diskRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(fullTime + 0.8f * duration);
        diskRectF = RectUtils.scaleRect(diskRectF, 1.2f);
        animationObject.setShowRectF(diskRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObjects.add(animationObject);

        animationObject = new AnimationObject(duration * 4f);
        animationObject.setAlpha(0.1f);
        diskRectF = RectUtils.scaleRect(diskRectF, 2f);
        animationObject.setShowRectF(diskRectF);
        expectRect = new Rect();
        MediaUtils.fitRectByRatio(scaleToBase(diskRectF), mediaObject.getWidth(), mediaObject.getHeight(), expectRect);
        animationObject.setClipRect(new Rect(expectRect));
        animationObjects.add(animationObject);

        mediaObject.setAnimation(animationObjects);
    }
}
