/*
 * Rebuilds a scene's media list into a timed sequence: applyToScene copies the scene's media,
 * empties the scene, and re-appends each media, usually followed by a clone that continues the
 * same source, with start times chained through a running startTime. The private builders turn one
 * media object into keyframes (AnimationObject) or into per-slice AnimationGroups, cutting the
 * picture into rows or columns whose show rects slide in or out while their clip rects cover
 * matching slices of a safe rect. Every builder that calls mapToScaleRect or reads aspectRatio or
 * normalRect depends on the static values that the latest applyToScene call set first.
 */
package com.rd.veuisdk.animation;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.TimelineMode;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.ae.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every member is static.
 */
class SceneAnimator2 {

    // Normalized area used for the strip animations, chosen by the aspect ratio
    private static RectF normalRect = new RectF(0.15384616f, 0.0f, 0.65384614f, 1.0f);
    /**
     * Canvas rect from RectUtils.createCanvasRect for the current ratio; mapToScaleRect maps
     * normalized rects into it, so it must be set before any builder runs.
     */
    private static RectF scaleRect;
    /**
     * Ratio of the latest applyToScene call; the row, fade and column builders compare it by exact
     * float equality to choose how many slices to make.
     */
    private static float aspectRatio;

    /**
     * Rebuilds the media list of the scene: each media gets its own animations
     * and, except the first one, a cloned follow-up with a second animation.
     */
    public static void applyToScene(Scene scene, float recommendRatio) {
        aspectRatio = recommendRatio;

        // Exact float equality: only a ratio equal to 16f/9 or to 1 gets a narrower area, and any
        // other ratio, even a close one, uses the whole width.
        if (recommendRatio == 16f / 9) {

            normalRect.set(0.15384616f, 0.0f, 0.65384614f, 1.0f);
        } else if (recommendRatio == 1) {

            normalRect.set(0.2f, 0.0f, 0.8f, 1f);
        } else {

            normalRect.set(0.0f, 0.0f, 1.0f, 1.0f);
        }

        scene.setMode(TimelineMode.COMBINATION_MODE);
        // Set before any builder below runs, since mapToScaleRect reads it.
        scaleRect = RectUtils.createCanvasRect(recommendRatio);
        // Copy the media first, because clearing the scene's own list below would otherwise empty
        // the list being iterated.
        List<MediaObject> list = new ArrayList<>();
        list.addAll(scene.getMediaObjects());
        int n = list.size();

        scene.getMediaObjects().clear();


        // Running timeline position; each branch places its pieces from here, and each iteration
        // ends by adding the length of the last piece placed.
        float startTime = 0f;
        for (int i = 0; i < n; i++) {

            MediaObject mo = list.get(i);
            // Provisional one-second range; branches that need another length reset it, and the
            // mod 0 branch uses the duration read back from it for its overlap.
            mo.setTimelineRange(startTime, startTime + 1f);
            float duration = mo.getTimelineTo() - mo.getTimelineFrom();
            // First media plays alone full-frame for up to 4 seconds, or less when the source is
            // shorter, with a reveal whose clip grows from half size to full.
            if (i == 0) {
                float time = 4.0f;
                mo.setShowRect(null);
                if (mo.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                    mo.setPlayRange(0, mo.getSourceDuration());
                }

                mo.setTimelineRange(startTime, startTime + Math.min(time, mo.getSourceDuration()));
                duration = mo.getTimelineTo() - mo.getTimelineFrom();
                mo.setAnimation(buildRevealAnimations(mo, duration, new RectF(0, 0, 1f, 1f)));
                scene.appendMedia(mo);
            } else if (i == 1) {
                // The safe rect this fills is not needed here, so a throwaway Rect is passed.
                buildStripAnimations(mo, new Rect());
                scene.appendMedia(mo);

                startTime += duration;

                MediaObject mo2 = mo.clone();
                mo2.setShowRect(null);
                if (mo.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                    // The clone's play range starts at the first piece's duration, so a video
                    // resumes after the part the intro already showed.
                    mo2.setPlayRange(mo.getDuration(), mo2.getSourceDuration());
                }
                mo2.setTimelineRange(startTime, startTime + 4);

                duration = mo2.getTimelineTo() - mo2.getTimelineFrom();
                // buildRevealAnimations also sets the clone's visual filter config to null and its
                // show rect to normalRect.
                mo2.setAnimation(buildRevealAnimations(mo2, duration, normalRect));
                scene.appendMedia(mo2);

            } else if (i == n - 1 && i > 2) {
                mo.setTimelineRange(startTime, startTime + 3f);
                Rect safeRect = new Rect();
                RectF sceneRect = new RectF(0, 0, 1, 1);
                RectF scaledSceneRect = mapToScaleRect(sceneRect);
                MediaUtils.fitRectByRatio(scaledSceneRect, mo.getWidth(), mo.getHeight(), safeRect);
                // Safe rect is the media fitted into the scaled full scene, then passed through
                // RectUtils.scaleRect with 0.5; the hold ends on it and the fade clone slices it.
                safeRect = RectUtils.scaleRect(safeRect, 0.5f);
                mo.setAnimation(buildHoldAnimations(mo, new Rect(safeRect), sceneRect));
                scene.appendMedia(mo);

                duration = mo.getTimelineTo() - mo.getTimelineFrom();

                MediaObject mo2 = mo.clone();
                // The clone drops the hold's groups so the fade builder's groups are the only ones
                // it carries.
                mo2.clearAnimationGroups();
                startTime += duration;

                mo2.setTimelineRange(startTime, startTime + 2f);
                if (mo2.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                    mo2.setPlayRange(mo.getDuration(), mo2.getSourceDuration());
                }
                buildFadeAnimations(mo2, new Rect(safeRect));
                scene.appendMedia(mo2);
                duration = mo2.getTimelineTo() - mo2.getTimelineFrom();

            } else {


                Rect safeRect = new Rect();
                // Middle media cycle by index: 2, 5, 8… hold then columns; 4, 7… rows then move;
                // 3, 6… strips then move.
                int mod = i % 3;
                if (mod == 2) {
                    mo.setTimelineRange(startTime, startTime + 4);
                    RectF sceneRect = new RectF(0, 0, 1, 1);
                    RectF scaledSceneRect = mapToScaleRect(sceneRect);
                    MediaUtils.fitRectByRatio(scaledSceneRect, mo.getWidth(), mo.getHeight(), safeRect);
                    safeRect = RectUtils.scaleRect(safeRect, 0.5f);
                    mo.addAnimationGroup(new AnimationGroup(buildHoldAnimations(mo, new Rect(safeRect), sceneRect)));
                    scene.appendMedia(mo);

                    // Advances past the 4-second hold; the clone's 2 seconds are added at the end
                    // of the iteration.
                    startTime += mo.getDuration();

                    MediaObject mo2 = mo.clone();
                    mo2.clearAnimationGroups();
                    if (mo2.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                        mo2.setPlayRange(mo.getDuration(), mo2.getSourceDuration());
                    }
                    mo2.setTimelineRange(startTime, startTime + 2f);
                    // A copy is passed, so the half-scaled rect buildColumnAnimations writes into
                    // it is dropped and safeRect keeps the value computed above.
                    buildColumnAnimations(mo2, new Rect(safeRect));
                    scene.appendMedia(mo2);
                    duration = mo2.getTimelineTo() - mo2.getTimelineFrom();
                } else {
                    RectF showRectF;
                    if (mod == 1) {

                        // Keeps the one-second range set at the loop start and fills safeRect with
                        // the unscaled fitted rect.
                        showRectF = buildRowAnimations(mo, safeRect);
                    } else {

                        // duration still holds the range set at the loop start, so this pulls the
                        // start back by a fifth of it to overlap the previous piece; with a
                        // duration of 1, startTime 10 gives a strip covering 9.8 to 10.8.
                        startTime -= 0.2f * duration;
                        mo.setTimelineRange(startTime, startTime + 1);
                        showRectF = buildStripAnimations(mo, safeRect);
                    }

                    scene.appendMedia(mo);
                    startTime += mo.getDuration();

                    MediaObject mo2 = mo.clone();
                    mo2.clearAnimationGroups();


                    // The 3-second clone follows the first piece, keeping the returned show rect
                    // while its clip shrinks from safeRect.
                    mo2.setTimelineRange(startTime, startTime + 3f);
                    if (mo2.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                        mo2.setPlayRange(mo.getDuration(), mo2.getSourceDuration());
                    }
                    duration = mo2.getTimelineTo() - mo2.getTimelineFrom();

                    mo2.setAnimation(buildMoveAnimations(mo2, duration, new RectF(showRectF), new Rect(safeRect)));

                    scene.appendMedia(mo2);
                }
            }
            // duration was left by the branch as the length of its last piece.
            startTime += duration;
        }
    }

    /**
     * Cuts the media into horizontal rows (7 when aspectRatio is exactly 16/9, otherwise 9) that
     * slide in from the right into place; fills safe with the media fitted into the scaled full
     * scene and returns the full normalized rect.
     */
    private static RectF buildRowAnimations(MediaObject mo, Rect safe) {


        RectF mcr = new RectF(0, 0, 1f, 1f);
        RectF rowSceneRect = new RectF(mcr);

        MediaUtils.fitRectByRatio(mapToScaleRect(rowSceneRect), mo.getWidth(), mo.getHeight(), safe);


        float[] starts, ends;
        if (mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE) {

            if (aspectRatio == 16f / 9) {

                // Times are in tenths of the duration: image row i waits off screen until
                // duration/10*starts[i] and arrives by duration/10*ends[i]; with duration 1, row 1
                // waits until 0.2 and lands at 0.65.
                starts = new float[]{0.1f, 2f, 0f, 1.5f, 0.5f, 1.5f, 3f};
                ends = new float[]{6f, 6.5f, 7f, 7.5f, 7.8f, 8f, 8.2f};
            } else {

                starts = new float[]{0.1f, 2f, 0f, 1.5f, 0.5f, 1.5f, 3f, 3.5f, 4f};
                ends = new float[]{6f, 6.5f, 7f, 7.5f, 7.8f, 8f, 8.2f, 8.3f, 8.5f};
            }

        } else {
            if (aspectRatio == 16 / 9f) {

                // Video rows all start moving at 0 and arrive at 0.8 of the duration.
                starts = new float[]{0.0f, 0.0f, 0.0f, 0f, 0, 0, 0};
                ends = new float[]{8f, 8f, 8f, 8f, 8, 8, 8};

            } else {

                starts = new float[]{0.0f, 0.0f, 0.0f, 0f, 0, 0, 0, 0f, 0};
                ends = new float[]{8f, 8f, 8f, 8f, 8, 8, 8, 8, 8};

            }
        }

        float xCount = starts.length;

        float top = rowSceneRect.top;
        RectF rowMcr = new RectF(rowSceneRect.left, top,
                rowSceneRect.right, top + rowSceneRect.height() / xCount);


        float height = rowSceneRect.height() / xCount;
        // Band height is truncated to whole pixels, so bands can fall short of the bottom of safe;
        // a height of 1000 over 9 rows gives 111-pixel bands covering 999.
        int height2 = (int) (safe.height() / xCount);
        int top2 = safe.top;
        Rect rect = new Rect(safe.left, top2,
                safe.right, top2 + height2);

        float duration = mo.getDuration();
        boolean isImg = mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE;
        for (int i = 0; i < xCount; i++) {
            // Each row copies the previous rect before offsetting, so earlier rows' keyframes keep
            // their own rects.
            rect = new Rect(rect);
            if (i > 0) {
                rect.offset(0, height2);
            }
            rowMcr = new RectF(rowMcr);
            if (i > 0) {
                rowMcr.offset(0, height);
            }
            RectF temp = new RectF(rowMcr);
            // The start position is the row shifted one full width to the right, off screen.
            temp.offset(1, 0);
            List<AnimationObject> temps = new ArrayList<>();

            AnimationObject ao = null;

            if (isImg) {
                // The extra image keyframe at 0 keeps the row off screen until its start time.
                ao = new AnimationObject(0);
                ao.setClipRect(rect);
                ao.setShowRectF(temp);
                temps.add(ao);
                ao = new AnimationObject(duration / 10 * starts[i]);
            } else {
                ao = new AnimationObject(duration / 10 * starts[i]);
                // Video rows start half a width further right per row, so row 0 starts at +1 and
                // row 8 at +5, and lower rows cover more distance in the same time.
                temp.offset(0.5f * i, 0);
            }
            ao.setShowRectF(temp);
            ao.setClipRect(rect);
            temps.add(ao);


            ao = new AnimationObject(duration / 10 * ends[i]);
            ao.setShowRectF(rowMcr);
            ao.setClipRect(rect);
            // Rows alternate interpolation so neighbouring rows move out of step.
            ao.setAnimationInterpolation(i % 2 == 0 ?
                    AnimationObject.Interpolation.ACCELERATE_DECELERATE : AnimationObject.Interpolation.DECELERATE);
            temps.add(ao);

            // The final keyframe holds the row in place until the end of the media.
            ao = new AnimationObject(duration);
            ao.setShowRectF(rowMcr);
            ao.setClipRect(rect);
            temps.add(ao);
            AnimationGroup ag = new AnimationGroup(temps);

            mo.addAnimationGroup(ag);
        }

        return mcr;
    }


    /**
     * Cuts the media into rows (6 when aspectRatio is exactly 16/9, otherwise 8) that start in
     * place and slide out to the left over the media's timeline range.
     */
    private static void buildFadeAnimations(MediaObject mo, Rect safe) {

        RectF mcr = new RectF(0, 0, 1f, 1f);

        float starts[];
        if (mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE) {
            if (aspectRatio == 16 / 9f) {
                // Image row i holds in place until duration/10*starts[i], then leaves.
                starts = new float[]{0.1f, 1.5f, 1, 1.2f, 1.9f, 2.3f};
            } else {
                starts = new float[]{0.1f, 1.5f, 1, 1.2f, 1.9f, 2.3f, 2.5f, 3};
            }
        } else {
            if (aspectRatio == 16 / 9f) {
                starts = new float[]{0, 0, 0, 0, 0, 0};
            } else {
                starts = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            }
        }

        float xCount = starts.length;

        float top = mcr.top;
        RectF rowMcr = new RectF(mcr.left, top, mcr.right, top + mcr.height() / xCount);

        float height = mcr.height() / xCount;
        int height2 = (int) (safe.height() / xCount);
        int top2 = safe.top;
        Rect rect = new Rect(safe.left, top2, safe.right, top2 + height2);

        float duration = mo.getTimelineTo() - mo.getTimelineFrom();
        boolean isImg = mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE;
        for (int i = 0; i < xCount; i++) {
            rect = new Rect(rect);
            if (i > 0) {
                rect.offset(0, height2);
            }
            rowMcr = new RectF(rowMcr);
            if (i > 0) {
                rowMcr.offset(0, height);
            }

            List<AnimationObject> temps = new ArrayList<>();

            AnimationObject ao = null;

            if (isImg) {
                ao = new AnimationObject(0);
                ao.setShowRectF(rowMcr);
                ao.setClipRect(new Rect(rect));
                temps.add(ao);

                ao = new AnimationObject(duration / 10 * starts[i]);
                ao.setShowRectF(rowMcr);
                ao.setClipRect(new Rect(rect));
                temps.add(ao);

            } else {

                ao = new AnimationObject(0);
                ao.setShowRectF(rowMcr);
                ao.setClipRect(new Rect(rect));
                temps.add(ao);
            }

            ao = new AnimationObject(duration);
            RectF temp = new RectF(rowMcr);
            if (isImg) {
                temp.offset(-1, 0);
            } else {
                // Video rows get an extra shift of (i - xCount)/2, which is always negative: with
                // 6 rows, row 0 ends at -4 and row 5 at -1.5, so upper rows travel further and
                // leave faster.
                temp.offset(-1 + (i - xCount) * 0.5f, 0);
            }

            ao.setClipRect(new Rect(rect));
            ao.setShowRectF(temp);
            ao.setAnimationInterpolation(AnimationObject.Interpolation.ACCELERATE_DECELERATE);
            temps.add(ao);
            AnimationGroup ag = new AnimationGroup(temps);
            mo.addAnimationGroup(ag);
        }
    }

    /**
     * Cuts the media into vertical columns (5 when aspectRatio is exactly 0.56666666f, otherwise
     * 7) that start in place and rise out of the top; overwrites safe with the half-scaled fitted
     * rect and returns the full normalized rect.
     */
    private static RectF buildColumnAnimations(MediaObject mo, Rect safe) {

        float[] starts, ends;

        if (mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE) {

            if (aspectRatio == 0.56666666f) {

                starts = new float[]{0.1f, 1.5f, 1f, 2f, 2.1f};
                // Image times are in tenths of the duration: column i holds until starts[i] and is
                // gone by ends[i]; an end of 10 means the exit lasts until the media ends.
                ends = new float[]{9f, 8.5f, 8f, 10f, 9.4f};
            } else {

                starts = new float[]{0.1f, 1.5f, 1f, 2f, 2.1f, 2.5f, 1.9f};
                ends = new float[]{9f, 8.5f, 8f, 10f, 9.4f, 8.3f, 9.9f};
            }
        } else {
            if (aspectRatio == 0.56666666f) {

                starts = new float[]{0.0f, 0f, 0f, 0f, 0};
                ends = new float[]{10f, 10f, 10f, 10f, 10};
            } else {

                starts = new float[]{0.0f, 0f, 0f, 0f, 0, 0, 0};
                ends = new float[]{10f, 10f, 10f, 10f, 10, 10, 10};
            }
        }

        float xCount = starts.length;


        RectF colSceneRect = new RectF(0, 0, 1, 1);

        Rect rect = new Rect();
        MediaUtils.fitRectByRatio(mapToScaleRect(colSceneRect), mo.getWidth(), mo.getHeight(), rect);

        float left = colSceneRect.left;
        RectF colMcr = new RectF(left, colSceneRect.top,
                left + colSceneRect.width() / xCount, colSceneRect.bottom);

        rect = new Rect(rect);
        rect = RectUtils.scaleRect(rect, 0.5f);
        // Writes into the caller's Rect, so callers see the half-scaled fitted rect.
        safe.set(rect.left, rect.top, rect.right, rect.bottom);

        float width = colSceneRect.width() / xCount;
        // Column width is truncated to whole pixels, so the columns can leave a thin strip
        // uncovered at the right.
        int width2 = (int) (rect.width() / xCount);
        int left2 = rect.left;
        rect = new Rect(left2, rect.top, left2 + width2, rect.bottom);

        float duration = mo.getDuration();
        boolean isImg = mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE;
        for (int i = 0; i < xCount; i++) {
            rect = new Rect(rect);
            if (i > 0) {
                rect.offset(width2, 0);
            }
            colMcr = new RectF(colMcr);
            if (i > 0) {
                colMcr.offset(width, 0);
            }

            List<AnimationObject> temps = new ArrayList<>();
            AnimationObject ao = null;

            if (isImg) {
                ao = new AnimationObject(0);
                ao.setShowRectF(new RectF(colMcr));
                ao.setClipRect(rect);
                temps.add(ao);

                ao = new AnimationObject(duration / 10 * starts[i]);
                ao.setShowRectF(new RectF(colMcr));
                ao.setClipRect(rect);
                temps.add(ao);

            } else {

                ao = new AnimationObject(0);
                ao.setShowRectF(new RectF(colMcr));
                ao.setClipRect(new Rect(rect));
                temps.add(ao);
            }
            if (isImg) {
                ao = new AnimationObject(duration / 10 * ends[i]);
                RectF temp = new RectF(colMcr);
                temp.offset(0, -1);
                ao.setShowRectF(temp);
                ao.setClipRect(rect);
                ao.setAnimationInterpolation(i % 2 == 0 ?
                        AnimationObject.Interpolation.ACCELERATE_DECELERATE : AnimationObject.Interpolation.DECELERATE);
                temps.add(ao);

                ao = new AnimationObject(duration);
                ao.setShowRectF(temp);
                ao.setClipRect(rect);
                temps.add(ao);

            } else {

                RectF temp = new RectF(colMcr);
                // Video columns rise a further half height per index: column 0 ends at -1 and
                // column 6 at -4, all reaching their end at the same moment.
                temp.offset(0, -1 + i * -0.5f);

                ao = new AnimationObject(duration);
                ao.setAnimationInterpolation(i % 2 == 0 ?
                        AnimationObject.Interpolation.ACCELERATE_DECELERATE : AnimationObject.Interpolation.DECELERATE);
                ao.setShowRectF(temp);
                ao.setClipRect(rect);
                temps.add(ao);
            }

            AnimationGroup ag = new AnimationGroup(temps);
            mo.addAnimationGroup(ag);
        }


        return colSceneRect;
    }

    // Maps a normalized scene rect into the rect built for the current aspect ratio
    private static RectF mapToScaleRect(RectF scene) {
        // Reads the static scaleRect, so the result depends on the ratio of the last applyToScene
        // call.
        return RectUtils.mapRect(scaleRect, scene);
    }

    /**
     * Cuts normalRect into four vertical columns that rise from below into place; crops the media
     * to the half-scaled fitted rect, fills safe with that rect in whole pixels, sets visual
     * filter config 1 and returns a copy of normalRect.
     */
    private static RectF buildStripAnimations(MediaObject mo, Rect safe) {
        float[] starts, ends;


        if (mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE) {


            // Unlike the row and column builders, these are fractions of the duration, not tenths:
            // image column i waits until starts[i]*duration and lands at ends[i]*duration.
            starts = new float[]{0.1f, 0.15f, 0.1f, 0.2f};
            ends = new float[]{0.7f, 0.75f, 0.8f, 0.85f};
        } else {

            starts = new float[]{0.1f, 0.1f, 0.1f, 0.1f};
            ends = new float[]{0.7f, 0.7f, 0.7f, 0.7f};
        }

        float xCount = starts.length;

        RectF colSceneRect = new RectF(normalRect);
        Rect rect = new Rect();
        MediaUtils.fitRectByRatio(mapToScaleRect(colSceneRect), mo.getWidth(), mo.getHeight(), rect);
        float left = colSceneRect.left;
        RectF colMcr = new RectF(left, colSceneRect.top,
                left + colSceneRect.width() / xCount, colSceneRect.bottom);

        RectF r = new RectF(rect);
        r = RectUtils.scaleRect(r, 0.5f);
        safe.set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
        mo.setCropRect(r);


        try {
            // A failure to build the config is printed and then ignored.
            mo.setVisualFilterConfig(new VisualFilterConfig(1));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // Example: at 16:9, normalRect spans 0.1538 to 0.6538, so each column is 0.125 wide.
        float width = colSceneRect.width() / xCount;
        int width2 = (int) (r.width() / xCount);
        float left2 = r.left;
        rect = new Rect((int) left2, (int) r.top, (int) (left2 + width2), (int) r.bottom);

        float duration = mo.getDuration();
        boolean isImg = mo.getMediaType() == MaskType.MEDIA_IMAGE_TYPE;
        for (int i = 0; i < xCount; i++) {
            rect = new Rect(rect);
            if (i > 0) {
                rect.offset(width2, 0);
            }
            colMcr = new RectF(colMcr);
            if (i > 0) {
                colMcr.offset(width, 0);
            }

            RectF temp = new RectF(colMcr);
            // Column i starts i+1 heights below its place, so column 0 starts at +1 and column 3
            // at +4, and the later columns move faster.
            temp.offset(0, 1 * (i + 1));

            List<AnimationObject> temps = new ArrayList<>();
            AnimationObject ao = null;

            if (isImg) {
                ao = new AnimationObject(0);
                ao.setShowRectF(temp);
                ao.setClipRect(new Rect(rect));
                temps.add(ao);

                ao = new AnimationObject(starts[i] * duration);
                ao.setShowRectF(temp);
                ao.setClipRect(new Rect(rect));
                temps.add(ao);

            } else {

                ao = new AnimationObject(0);
                ao.setShowRectF(temp);
                ao.setClipRect(new Rect(rect));


                temps.add(ao);
            }
            ao = new AnimationObject(ends[i] * duration);
            ao.setShowRectF(colMcr);
            ao.setClipRect(new Rect(rect));
            ao.setAnimationInterpolation(i % 2 == 0 ?
                    AnimationObject.Interpolation.ACCELERATE_DECELERATE : AnimationObject.Interpolation.DECELERATE);
            temps.add(ao);

            ao = new AnimationObject(duration);
            ao.setShowRectF(colMcr);
            ao.setClipRect(new Rect(rect));
            temps.add(ao);
            // This group gets an explicit 0..duration range, unlike the groups the other builders
            // make.
            AnimationGroup ag = new AnimationGroup(0, duration, temps);


            mo.addAnimationGroup(ag);
        }


        return colSceneRect;
    }

    /**
     * Returns two keyframes for a fixed show rect whose clip grows, decelerating, from the
     * half-scaled fitted rect to the full fitted rect; also sets the media's show rect to boxRect
     * and its visual filter config to null.
     */
    private static List<AnimationObject> buildRevealAnimations(MediaObject mo,
                                                               float duration, RectF boxRect) {

        List<AnimationObject> temp = new ArrayList<>();

        AnimationObject ao = new AnimationObject(0);
        ao.setShowRectF(boxRect);
        Rect rect = new Rect();
        MediaUtils.fitRectByRatio(mapToScaleRect(boxRect), mo.getWidth(), mo.getHeight(), rect);

        Rect rect2 = new Rect(rect);
        RectF r = new RectF(rect2);
        r = RectUtils.scaleRect(r, 0.5f);
        // The start clip is built from truncated integer coordinates, so refitting rect below
        // leaves it unchanged.
        ao.setClipRect(new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        mo.setShowRect(boxRect);
        try {
            mo.setVisualFilterConfig(null);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        temp.add(ao);

        ao = new AnimationObject(duration);
        ao.setAnimationInterpolation(AnimationObject.Interpolation.DECELERATE);
        ao.setShowRectF(boxRect);
        // Refits into the same rect to get the full-size end clip.
        MediaUtils.fitRectByRatio(mapToScaleRect(boxRect), mo.getWidth(), mo.getHeight(), rect);
        ao.setClipRect(rect);
        temp.add(ao);
        return temp;
    }

    /**
     * Sets show and crop rects on the media, then returns two keyframes that keep the show rect
     * while the clip goes from safe to RectUtils.scaleRect(safe, 0.5f).
     */
    private static List<AnimationObject> buildMoveAnimations(MediaObject mo,
                                                             float duration, RectF boxRect, Rect safe) {

        mo.setShowRect(new RectF(boxRect));
        mo.setCropRect(new RectF(safe));

        List<AnimationObject> temp = new ArrayList<>();

        AnimationObject ao = new AnimationObject(0);
        ao.setShowRectF(boxRect);
        ao.setClipRect(new Rect(safe));
        temp.add(ao);

        RectF temp2 = new RectF(boxRect);

        ao = new AnimationObject(duration);
        ao.setShowRectF(new RectF(temp2));
        ao.setClipRect(RectUtils.scaleRect(safe, 0.5f));
        temp.add(ao);
        return temp;
    }

    /**
     * Returns two keyframes in the fixed boxRect: over getDuration the clip goes from the media
     * fitted into the scaled boxRect to the given clipRect; also sets the media's show rect to
     * boxRect.
     */
    private static List<AnimationObject> buildHoldAnimations(MediaObject mo,
                                                             Rect clipRect,
                                                             RectF boxRect) {
        float duration = mo.getDuration();

        List<AnimationObject> list = new ArrayList<>();

        AnimationObject ao = new AnimationObject(0);
        ao.setShowRectF(boxRect);
        Rect rect = new Rect();
        MediaUtils.fitRectByRatio(mapToScaleRect(boxRect), mo.getWidth(), mo.getHeight(), rect);
        ao.setClipRect(rect);
        mo.setShowRect(boxRect);
        list.add(ao);

        ao = new AnimationObject(duration);
        ao.setShowRectF(boxRect);
        ao.setClipRect(clipRect);
        list.add(ao);

        return list;
    }
}
