/*
 * Copies a media object's placement, cropping, timing, filters and blend settings into an
 * ImageObject, interpolating between two keyframes. animationIn supplies the start state: show
 * rect, clip rect, rotation, alpha and time offset. animationOut supplies the end state together
 * with easing, anchor and filters. The media object is the fallback for each rect. Show rects are
 * fractions of drawRect and are converted to pixels by scaleToRect. The finished object is handed
 * back to the media through setMainImage along with drawRect's aspect ratio.
 */
package com.rd.vecore.animation;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;

import java.util.List;

public class ImageAnimationApplier {

    public static void applyAnimation(ImageObject to, MediaObject from, AnimationObject animationIn, AnimationObject animationOut, Rect drawRect) {
        RectF sourceRect = null;
        boolean isContainer = false;
        if (from.getMediaType() == MaskType.MEDIA_IMAGE_TYPE && from.isStaticImage()) {
            to.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        }
        RectF showRectF = null;
        // End show rect: animationOut's if non-empty, else the media's own.
        if (animationOut == null || animationOut.getShowRectF() == null || animationOut.getShowRectF().isEmpty()) {
            showRectF = from.getShowRect();
        } else {
            showRectF = animationOut.getShowRectF();
        }
        // isContainer marks that an end show rect exists; the scale-mode branches below depend on
        // it.
        if (showRectF != null && !showRectF.isEmpty()) {
            sourceRect = scaleToRect(showRectF, drawRect);
            isContainer = true;
        }
        if (isContainer) {
            // Keep aspect maps to mode 1, ignore aspect to 0, and any other mode to 2.
            if (from.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO) {
                to.setMode(1);
            } else if (from.getScaleMode() == AspectRatio.IGNORE_ASPECTRATIO) {
                to.setMode(0);
            } else {
                to.setMode(2);
            }
        }
        Rect clipRect = null;
        // A clip rect is derived only when animationOut has none: the media's crop rect wins,
        // otherwise a container picks one by scale mode.
        if (animationOut.getClipRect() == null || animationOut.getClipRect().isEmpty()) {
            if (from.getCropRect() != null && !from.getCropRect().isEmpty()) { // 设置裁剪框
                if (!isContainer) {
                    to.setMode(1);
                }
                clipRect = toRect(from.getCropRect());
            } else if (isContainer) {
                int width = from.getWidth();
                int height = from.getHeight();
                // Expanding mode: M.fitInsideRatio fills clipRect from the media size and the show
                // rect's aspect ratio.
                if (from.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO_EXPANDING) {
                    clipRect = new Rect();
                    M.fitInsideRatio(width, height, sourceRect.width() / sourceRect.height(), clipRect);
                } else if (from.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO ///  保持长宽比---填充， 用留白的方法。
                        ) {
                    RectF tmpRect = new RectF();
                    // Letterboxes the media inside the show rect. For a 400x300 show rect and
                    // 1920x1080 media, calcW = 533 > 400, so the fitted rect spans 400 wide by 225
                    // high, from y 37.5 to 262.5 within the show rect. The whole media frame is
                    // kept as the clip rect.
                    fitInside(sourceRect.width(), sourceRect.height(), width / (float) (height), tmpRect);
                    sourceRect = new RectF(sourceRect.left + tmpRect.left,
                            sourceRect.top + tmpRect.top,
                            sourceRect.left + tmpRect.right,
                            sourceRect.top + tmpRect.bottom);
                    clipRect = new Rect(0, 0, width, height);
                } else {
                    // Other modes clip to the full source dimensions.
                    int type = from.getSourceWidth();
                    int height0 = from.getSourceHeight();
                    clipRect = new Rect(0, 0, type, height0);
                }
            }
        }
        RectF inSourceRect = null;
        // Start show rect: animationIn's, else the media's, both scaled into drawRect; the pair is
        // passed as begin and end crop rects.
        if (animationIn.getShowRectF() != null) {
            inSourceRect = scaleToRect(animationIn.getShowRectF(), drawRect);
        }
        if (inSourceRect == null) {
            inSourceRect = scaleToRect(from.getShowRect(), drawRect);
        }

        if (inSourceRect != null) {
            to.setCropRectsF(inSourceRect, sourceRect);
        } else {
            RectF sourceRect0 = null;
            if (from.getShowRect() != null && from.getShowRect().isEmpty()) {
                sourceRect0 = scaleToRect(from.getShowRect(), drawRect);
            }
            if (sourceRect0 != null && !sourceRect0.isEmpty()) {
                to.setCropRectsF(sourceRect0, sourceRect);
            } else {
                to.setCropRectsF(sourceRect, sourceRect);
            }
        }

        Rect clipRectBegin = null;
        // Begin and end clip rects each come from their keyframe if it has one, otherwise from the
        // derived clipRect, and are normalised through toRect.
        if (animationIn.hasClipRect()) {
            Rect rc = animationIn.getClipRect();
            RectF rcDst = new RectF(rc);
            clipRectBegin = toRect(rcDst);
        } else {
            clipRectBegin = new Rect(clipRect);
        }
        Rect clipRectEnd = null;
        if (animationOut.hasClipRect()) {
            Rect rc = animationOut.getClipRect();
            RectF rcDst = new RectF(rc);
            clipRectEnd = toRect(rcDst);
        } else {
            clipRectEnd = new Rect(clipRect);
        }
        to.setRects(clipRectBegin, clipRectEnd);
        to.setZoomOut(from.getZoomOut());
        to.setMode(0);

        // Easing comes from animationOut's interpolation ordinal through M.EaseType.fromIndex;
        // without one, a plain move is used.
        if (animationOut == null || animationOut.getAnimationInterpolation() == null) {
            to.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        } else {
            to.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE, M.EaseType.fromIndex(animationOut.getAnimationInterpolation().ordinal()));
        }
        // The duration is converted from seconds to milliseconds; a non-positive value leaves the
        // object's duration as it was.
        if (from.getAnimationDuration() > 0) {
            to.setAnimationDuration((int) (from.getAnimationDuration() * 1000));
        }
        // Keyframe times are scaled by playback speed and added to both the timeline start and the
        // trim start. With timelineFrom 2, in at 0.5, out at 1.5 and speed 2, the timeline runs
        // from 3 to 5 s before MediaUtils.toMillis.
        float offsetTimeIn = animationIn.getAtTime() * from.getSpeed();
        float offsetTimeOut = 0f;
        if (animationOut != null) {
            offsetTimeOut = animationOut.getAtTime() * from.getSpeed();
        }

        to.setTimeline(MediaUtils.toMillis(from.getTimelineFrom() + offsetTimeIn), MediaUtils.toMillis(from.getTimelineFrom() + offsetTimeOut));
        // When both keyframes land on the same time, the start is pulled back by 1 so the span is
        // not empty; a zero start is left alone.
        if (to.getTimelineEnd() == to.getTimelineStart() && to.getTimelineStart() > 0) {
            to.setTimeline(to.getTimelineStart() - 1, to.getTimelineEnd());
        }
        // Horizontal flip maps to 1, vertical to 2, and anything else to 0.
        if (from.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
            to.setRotation2(1);
        } else if (from.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
            to.setRotation2(2);
        } else {
            to.setRotation2(0);
        }

        if (from.getTrimEnd() != 0) {
            to.setClipRange(MediaUtils.toMillis(from.getTrimStart() + offsetTimeIn), MediaUtils.toMillis(from.getTrimStart() + offsetTimeOut));
        } else {
            to.setClipRange(MediaUtils.toMillis(from.getTrimStart() + offsetTimeIn), MediaUtils.toMillis(from.getTrimStart() + offsetTimeOut));

        }
        /**滤镜,动画滤镜优先级更高*/
        List<VisualFilterConfig> animationOutFilters = animationOut.getVisualFilterConfigs();
        // animationOut's filters replace the media's filters entirely rather than adding to them;
        // only the first insert passes true, and flushEffects runs after all inserts.
        if (animationOutFilters != null && animationOutFilters.size() > 0) {
            for (int j = 0, len = animationOutFilters.size(); j < len; j++) {
                final VisualFilterConfig firter = animationOutFilters.get(j);
                to.insertEffect(firter.getFilterType(), firter.toVisualParams(), (j == 0));
            }
        } else {
            List<VisualFilterConfig> filters = (from).getVisualFilterConfigs();
            if (filters != null) {
                int insertId = 0;
                while (insertId < filters.size()) {
                    to.insertEffect(filters.get(insertId).getFilterType(), filters
                            .get(insertId).toVisualParams(), (insertId == 0));
                    insertId++;
                }
            }
        }
        to.flushEffects();
        // Rotation runs from animationIn to animationOut about animationOut's anchor, or about the
        // centre (0.5, 0.5) when no anchor is set.
        if (animationOut.getAnchorPoint() == null) {
            to.setAnchor(animationIn.getRotate(), animationOut.getRotate(), new PointF(0.5f, 0.5f));
        } else {
            to.setAnchor(animationIn.getRotate(), animationOut.getRotate(), animationOut.getAnchorPoint());
        }

        // The width is cast to float before dividing, so a 1920x1080 draw rect gives 1.777… rather
        // than 1.
        from.setMainImage(to, (float) (drawRect.width()) / (drawRect.height()));

        // Keyframe alpha 0–1 is inverted onto 100–0: alpha 1 gives 0 and alpha 0.25 gives 75. The
        // end value is passed twice.
        int alphaBegin = (int) (100 - (animationIn.getAlpha()) * 100);
        int alphaEnd = (int) ((100 - (animationOut.getAlpha()) * 100));
        to.setAnimationParams(alphaBegin, alphaEnd, alphaEnd);
        to.setBlendEnabled(from.isBlendEnabled());
        to.setMuted(from.getBlendFunc() == MediaObject.BlendFactor.BLEND_GL_ONE);
        // The mask source is applied as a label only when MediaUtils.exists3 accepts it.
        if (from.getMask() != null && MediaUtils.exists3(null, from.getMask().getSource())) {
            to.setLabel(from.getMask().getSource(), 1, 255, null);
        }
    }

    /**
     * Truncates the origin to whole pixels and takes right and bottom from the truncated width and
     * height passed through MediaUtils.alignUp with 2, not from rcDst's own edges.
     */
    static Rect toRect(RectF rcDst) {
        Rect rc = new Rect();
        rc.left = (int) rcDst.left;
        rc.top = (int) rcDst.top;
        rc.right = rc.left + MediaUtils.alignUp((int) rcDst.width(), 2);
        rc.bottom = rc.top + MediaUtils.alignUp((int) rcDst.height(), 2);
        return rc;
    }

    /**
     * Centres the largest rect of the given aspect ratio inside width x height. It fills the full
     * height when the rounded width fits; otherwise it fills the width and truncates the height.
     */
    public static void fitInside(float width, float height, float aspectRatio, RectF dstRect) {
        float targetW = width, targetH = height;
        float ratio = aspectRatio;
        int calcW = Math.round(targetH * ratio);
        if (targetW >= calcW) {
            float left = (targetW - calcW) / 2;
            dstRect.left = left;
            dstRect.right = left + calcW;
            dstRect.top = 0;
            dstRect.bottom = targetH;
        } else {
            dstRect.left = 0;
            dstRect.right = targetW;
            int calcH = (int) (targetW / ratio);
            float top = (targetH - calcH) / 2;
            dstRect.top = top;
            dstRect.bottom = top + calcH;
        }
    }


    /**
     * Maps a rect given as fractions onto drawRect's pixels: drawRect (0,0,1000,500) and fractions
     * (0.1,0.2,0.5,0.6) give (100,100,500,300). A null or empty input returns null, and a null
     * drawRect leaves the fractions unscaled.
     */
    private static RectF scaleToRect(RectF showRectF, Rect drawRect) {
        RectF sourceRect = null;
        if (showRectF != null && !showRectF.isEmpty()) {
            sourceRect = new RectF(showRectF);
            if (drawRect != null) {
                int destWidth = drawRect.width();
                int destHeight = drawRect.height();
                sourceRect.set(drawRect.left + sourceRect.left * destWidth, drawRect.top + sourceRect.top * destHeight,
                        drawRect.left + sourceRect.right * destWidth, drawRect.top + sourceRect.bottom * destHeight);
            }
            float sw = sourceRect.width();
            float sh = sourceRect.height();
            // Sides shorter than 1.6 grow from the left and top edges up to 1.6.
            if (sw < 1.6f || sh < 1.6f) {// keep a minimal visible size
                sourceRect.set(sourceRect.left, sourceRect.top,
                        sourceRect.left + Math.max(1.6f, sw),
                        sourceRect.top + Math.max(1.6f, sh));
            }
        }
        return sourceRect;
    }
}
