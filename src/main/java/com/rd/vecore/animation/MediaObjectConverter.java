/*
 * Turns a MediaObject clip description into engine-level ImageObject or VideoObject entries,
 * appends them to caller-supplied track lists, and returns how many milliseconds each clip adds to
 * a running timeline total. Normalized 0..1 rectangles and quad corners are mapped into the pixel
 * rectangle `gap` by transformPoint and transformRect. Clips without animation go through
 * applyMediaToImage. Animated clips are either split by addRectFImage/addRectFVideo into one
 * object per pair of consecutive keyframes, timed by fixImageCombination in combination mode, or
 * built as one keyframed object by buildMediaByAnimation. addVideoObject also picks audio filters,
 * preferring the media's own setting over the shared one passed in.
 */
package com.rd.vecore.animation;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.TimelineMode;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.ae.MediaUtils;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.PointQuad;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

/**
 * {@link MediaObject} 转换成 {@link VisualM} 工具类。
 *
 */
public class MediaObjectConverter {

    /**
     * 将MediaObject设置给Image对象（不包含动画信息）
     *
     * @param bUseEditorHelper 是否使用 {@link EditorHelper} 设置画面滤镜
     * @param forceKeepAR      是否强制保持长宽比
     */
    public static void applyMediaToImage(Context context, ImageObject iObj,
                                         MediaObject media, boolean bUseEditorHelper, Rect gap,
                                         boolean forceKeepAR) {
        // 是否显示静态图片
        if (media.getMediaType() == MaskType.MEDIA_IMAGE_TYPE && media.isStaticImage())
            iObj.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);

        // rect ends up as the destination area in gap pixels, or null when rectangle mode finds no
        // usable show rect. pointQuad is filled only in quad mode. bExist records whether a
        // destination area was found, and it drives the mode and crop choices below.
        RectF rect = null;
        PointQuad pointQuad = null;
        boolean bExist = false;
        // 表明不是四点裁切模式，是普通模式(即四点裁切的点未设置)
        if (media.isRectCrop()) {
            // 非四点裁切模式下，裁切/显示 区域
            rect = media.getShowRect();
            // In rectangle mode an empty or missing show rect defaults to the whole frame
            // (0,0,1,1) for expand-fill. For keep-aspect it does so only when forceKeepAR is true,
            // which the add methods in this class pass in combination mode. Any other scale mode
            // keeps the empty rect, so rect becomes null and bExist stays false.
            AspectRatio aspectRatio = media.getScaleMode();
            if (aspectRatio == AspectRatio.KEEP_ASPECTRATIO_EXPANDING) { // 保持长宽比：扩大填充；裁切区域为空时，设置为(0,0,1,1)
                if (rect == null || rect.isEmpty()) {
                    rect = new RectF(0, 0, 1, 1);
                }
            } else if (aspectRatio == AspectRatio.KEEP_ASPECTRATIO && forceKeepAR) {
                if (rect == null || rect.isEmpty()) {
                    rect = new RectF(0, 0, 1, 1);
                }

            }

            // transformRect scales the normalized rect into gap; e.g. (0,0,1,1) in a gap of
            // (10,20,110,220) gives (10,20,110,220), the full gap.
            if (rect != null && !rect.isEmpty()) {
                rect = transformRect(rect, gap);
                bExist = true;
            } else {
                rect = null;
            }
        }
        // 四点裁切模式
        else {
            // Quad mode: each normalized corner is mapped into gap pixels, and the four corners
            // are passed to PointQuad in the order left-top, left-bottom, right-top, right-bottom.
            PointF ltPoint = transformPoint(media.getTopLeft(), gap);
            PointF lbPoint = transformPoint(media.getBottomLeft(), gap);
            PointF rtPoint = transformPoint(media.getTopRight(), gap);
            PointF rbPoint = transformPoint(media.getBottomRight(), gap);
            // LT 左上 ，LB,左下 ，RT右上， RB 右下
            pointQuad = new PointQuad(ltPoint, lbPoint, rtPoint, rbPoint);

            // Axis-aligned bounding box of the four mapped corners; e.g. corner x values 10, 12,
            // 90 and 95 give left 10 and right 95. It is used only for the aspect-ratio crop math,
            // because the quad itself is what gets applied.
            float randX1 = Math.min(Math.min(ltPoint.x, lbPoint.x), Math.min(rtPoint.x, rbPoint.x));
            float randX2 = Math.max(Math.max(ltPoint.x, lbPoint.x), Math.max(rtPoint.x, rbPoint.x));
            float rangY1 = Math.min(Math.min(ltPoint.y, lbPoint.y), Math.min(rtPoint.y, rbPoint.y));
            float rangY2 = Math.max(Math.max(ltPoint.y, lbPoint.y), Math.max(rtPoint.y, rbPoint.y));
            rect = new RectF(randX1, rangY1, randX2, rangY2);

            bExist = true;
        }
        // Display mode is set only when a destination area exists: 1 for keep-aspect, 0 for
        // ignore-aspect, 2 for every other mode including expand-fill. The explicit-crop branch
        // below can overwrite this value.
        if (bExist) {
            if (media.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO) {
                iObj.setMode(1);
            } else if (media.getScaleMode() == AspectRatio.IGNORE_ASPECTRATIO) {
                iObj.setMode(0);
            } else {
                iObj.setMode(2);
            }
        }

        // 裁切区域
        Rect crop = null;
        // Source crop in media pixels. When it is unset, the crop is derived from the scale mode,
        // and only when a destination area exists. When it is set, it is used directly, with its
        // size rounded by alignUp.
        RectF cropF = media.getCropRect();// 裁剪区域
        if (cropF == null || cropF.isEmpty()) { // 裁剪区域为空
            if (bExist) {
                if (media.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO_EXPANDING) { // 保持长宽比：扩大填充
                    // Expand-fill: fitRectByRatio sizes the source crop to the destination rect.
                    // Width and height are swapped for a total rotation of 90 or 270, so the ratio
                    // is measured against the frame as it appears after rotation.
                    crop = new Rect();
                    // 旋转90/270度时宽高互换
                    if (media.getTotalRotation() != 90 && media.getTotalRotation() != 270) {
                        MediaUtils.fitRectByRatio(rect, media.getWidth(), media.getHeight(), crop);
                    } else {
                        MediaUtils.fitRectByRatio(rect, media.getHeight(), media.getWidth(), crop);
                    }

                } else if (media.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO) { // 保持长宽比：完整显示
                    // Keep-aspect: fitInside works in rect's own size using the source
                    // width/height ratio. The result is shifted by rect's top-left corner to give
                    // an absolute rect, and the whole source frame becomes the crop. The float
                    // division makes a 1920x1080 source give about 1.778.
                    RectF destRc = new RectF();
                    int iwc = media.getWidth();
                    int ihc = media.getHeight();
                    float targetRatio = iwc / (ihc + 0.0F);// width/height;
                    ImageAnimationApplier.fitInside(rect.width(), rect.height(), targetRatio, destRc);
                    rect = new RectF(rect.left + destRc.left, rect.top + destRc.top,
                            rect.left + destRc.right, rect.top + destRc.bottom);
                    crop = new Rect(0, 0, media.getWidth(), media.getHeight());
                } else {// 忽略长宽比
                    crop = new Rect(0, 0, media.getWidth(), media.getHeight());
                }
            }
        } else {
            if (!bExist) {
                iObj.setMode(1);
            } else {
                iObj.setMode(0);
            }
            crop = new Rect();
            crop.left = (int) cropF.left;
            crop.top = (int) cropF.top;
            // The (int) casts drop fractions before alignment; e.g. a crop width of 101.6 becomes
            // 101 before alignUp(…, 2) is applied. Right and bottom are measured from the
            // truncated left/top.
            crop.right = crop.left + MediaUtils.alignUp((int) cropF.width(), 2);
            crop.bottom = crop.top + MediaUtils.alignUp((int) cropF.height(), 2);

            // The show rect is remapped again here. transformRect returns null if the show rect or
            // gap is null, so rect can become null on this path.
            RectF showRectF = media.getShowRect();
            if (bExist) {
                rect = transformRect(showRectF, gap);
                iObj.setMode(2);
            }
        }

        // Rectangle mode passes the same rect as both start and end crop, so nothing moves over
        // the clip. Quad mode passes only the quad, and rect served only for the aspect math.
        if (media.isRectCrop()) {
            iObj.setCropRectsF(rect, rect);
        } else {
            iObj.setCrop(pointQuad);// 四点裁切
        }
        // The same source crop is used at start and end; crop stays null when there is neither an
        // explicit crop nor a destination area.
        iObj.setRects(crop, crop);
        iObj.setRotation(media.getUserRotation());// 旋转
        // Length is taken from the source duration, and only when the clip duration is positive.
        // The clip range is always taken from trim start and end.
        if (media.getDuration() > 0) {
            iObj.setLength(MediaUtils.toMillis(media.getSourceDuration()));
        }
        iObj.setClipRange(MediaUtils.toMillis(media.getTrimStart()), MediaUtils.toMillis(media.getTrimEnd()));
        applyFlip(iObj, media);

        // The timeline is set only when its end is non-zero; otherwise the object keeps its
        // existing timeline, which the add methods set afterwards anyway.
        if (media.getTimelineTo() != 0) {
            iObj.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()), MediaUtils.toMillis(media.getTimelineTo()));
        }

        // 设置每个片段原始画面比例
        float ratio = 0f;
        // Ratio of the gap, e.g. 1280x720 gives about 1.778. It stays 0 when gap is null or empty,
        // and it is handed to whichever filter setup is chosen below.
        if (null != gap && !gap.isEmpty()) {
            ratio = gap.width() / (gap.height() + 0.0f);
        }

        // bUseEditorHelper selects EditorHelper's filter application; otherwise the media applies
        // itself to the object through setMainImage with the same ratio.
        if (bUseEditorHelper) {
            EditorHelper.applyVisualFilters(iObj, media, ratio);
        } else {
            media.setMainImage(iObj, ratio);
        }
        // Media alpha is inverted onto a 0..100 scale and truncated: alpha 1 gives 0, 0.25 gives
        // 75, 0.333 gives 66 (100 - 33.3 = 66.7, cut to 66). The two leading -1 arguments are
        // passed unchanged.
        int alpha = (int) (100 - media.getAlpha() * 100);
        iObj.setAnimationParams(-1, -1, alpha);
        iObj.setScale2(media.getScale());
        // The muted flag is true only for the BLEND_GL_ONE blend factor.
        iObj.setMuted(media.getBlendFunc() == MediaObject.BlendFactor.BLEND_GL_ONE);

        // 设置贴片
        if(null!=media.getMask() && MediaUtils.exists3(context,media.getMask().getSource())){
            // The mask source is attached as a label only when a mask is set and exists3 reports
            // that its source exists for this context.
            iObj.setLabel(media.getMask().getSource(),1,255,null);
        }
    }

    /**
     * 创建 四点裁切Image对象
     *
     */
    public static int addPointFImage(List<VisualM> list, TimelineMode mode,
                                     MediaObject media, AnimationGroup group, int nTotal, int offsetValue,
                                     boolean linear, int offset, int creationTime,Rect gap) {
        // Image driven by quad keyframes; its length is the media duration converted with
        // toMillis. buildMediaByAnimation installs the keyframe quads, rects, clip range and
        // filters before this method decides the timeline.
        ImageObject iObj = new ImageObject(media.getMediaPath(), MediaUtils.toMillis(media.getDuration()), media.getWidth(),
                media.getHeight());
        buildMediaByAnimation(iObj, media, group,gap);
        // Mirroring sets the flip flag, and the mirror ranges are copied only when the media is
        // mirrored.
        iObj.setFlipped(media.isMirrored());
        if (media.isMirrored()) {
            iObj.setRange9And10(media.getMirrorRangeX(), media.getMirrorRangeY());
        }
        // Returned delta; it stays 0 in combination mode and is filled only in the other branch.
        int timeDelta = 0;
        // 组合模式下，时间特效同动画组
        if (mode == TimelineMode.COMBINATION_MODE) {
            iObj.setMode(0);

            // The group line range is used only when it starts at or after 0, is non-empty, and
            // ends within the media's timeline span. E.g. media timeline 2..7 s (span 5) with
            // group 1..3 gives 1..3 in linear mode, or 3..5 offset by the timeline start
            // otherwise, each before toMillis.
            float start = group.getLineFrom();
            float end = group.getLineTo();
            if (start >= 0 && start < end && end <= media.getTimelineTo() - media.getTimelineFrom()) {
                if (linear) {
                    iObj.setTimeline(MediaUtils.toMillis(start),
                            MediaUtils.toMillis(end));
                } else {
                    iObj.setTimeline(MediaUtils.toMillis(media.getTimelineFrom() + start),
                            MediaUtils.toMillis(media.getTimelineFrom() + end));
                }
            } else if (media.getTrimDuration() > 0) {
                if(linear){
                    iObj.setTimeline(0, 0);
                } else{
                    iObj.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()),
                            MediaUtils.toMillis(media.getTimelineTo()));
                }
            } else {
                if(linear){
                    iObj.setTimeline(0, 0);
                } else{
                    iObj.setTimeline(0, MediaUtils.toMillis(media.getSourceDuration()));
                }
            }
        } else {
            // The clip is cut to nTotal - offset when nTotal is non-zero and the length exceeds
            // it; e.g. nTotal 5000, offset 1000 and length 6000 give a clip of 0..4000.
            if (nTotal != 0 && iObj.getLength() > nTotal - offset) {
                iObj.setClipRange(0, nTotal - offset);
            }

            // Linear timeline runs from 0 for the clip length, which reflects any cut made just
            // above.
            if (linear) {
                int startTime = 0;
                int endTime = iObj.getLength();
                iObj.setTimeline(startTime, endTime);
            } else {
                if (media.getTrimDuration() > 0) {
                    iObj.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()),
                            MediaUtils.toMillis(media.getTimelineTo()));
                } else {
                    // An untrimmed, non-linear image starts at creationTime and lasts its
                    // duration; e.g. creationTime 1000 with duration 3000 gives 1000..4000.
                    iObj.setTimeline(creationTime, iObj.getDuration() + creationTime);
                }
            }
            // The delta is the trimmed duration in milliseconds, or the object length when
            // untrimmed, minus offsetValue; e.g. a 3 s trim with offsetValue 500 gives 2500 if
            // toMillis yields milliseconds.
            timeDelta += (media.getTrimDuration() > 0 ? MediaUtils.toMillis(media.getTrimDuration())
                    : iObj.getLength()) - offsetValue;
        }

        // Logs the computed timing at error level on every call, under the ApplyTimeEffectHandler
        // tag.
        Log.e("ApplyTimeEffectHandler", mode + " createPointFImage: nTimelineTotal:"+timeDelta+" trim:"+iObj.getClipStart()+"<>"+iObj.getClipEnd()+">>line:>"+iObj.getTimelineStart()+" < >"+iObj.getTimelineEnd()+
        ">>mo.line:"+media.getTimelineFrom()+"<>"+media.getTimelineTo()+">>"+iObj.getLength());


        // The object is appended only after all timing is set, and the caller owns the list.
        list.add(iObj);
        return timeDelta;
    }

    /**
     * 创建 四点裁切Video对象
     *
     */
    public static int addVideoWithAnimation(List<VisualM> hotTrack, List<VideoObject> sounds,
                                            TimelineMode mode, MediaObject media,
                                            AnimationGroup group, int nTotal, int offsetValue, int nTimelineOffset,
                                            boolean linear, int offset, Rect gap) {
        // The length is duration times 1000 cast to int, which truncates; e.g. 2.0005 s gives
        // 2000.
        VideoObject vo = new VideoObject(media.getMediaPath(), (int) (media.getDuration() * 1000), media.getWidth(),
                media.getHeight(), media.hasAudio());
        // buildMediaByAnimation sets the keyframes and clip range. Because of its instanceof check
        // it does not set a length on a VideoObject, so the constructor length stands.
        buildMediaByAnimation(vo, media, group,gap);

        vo.setScale2(media.getSpeed());
        vo.setFlipped(media.isMirrored());
        if (media.isMirrored()) {
            vo.setRange9And10(media.getMirrorRangeX(), media.getMirrorRangeY());
        }

        // Volume goes in as the factor, speed as scale2 and the vertical flip through setFlipped2.
        // These are plain copies of media settings that the timeline code below does not read.
        vo.setFactor(media.getVolume());// 设置变速倍率
        vo.setScale2(media.getSpeed());
        vo.setFlipped2(media.isFlippedVertically());

        // 设置视频播放方向
        boolean bReverse = media.isReversed();
        // Clip mode 2 marks reversed playback and 0 marks forward playback; the same mapping is
        // used in every video path here.
        vo.setClipMode(bReverse ? 2 : 0);

        int timeDelta = 0;
        if (mode == TimelineMode.COMBINATION_MODE) {
            vo.setMode(0);

            // Same group-range check as addPointFImage, but with no linear variant: a valid range
            // is always offset by the media timeline start. Otherwise the media timeline is used
            // when non-empty, and 0 to the source duration as the last resort.
            float start = group.getLineFrom();
            float end = group.getLineTo();
            if (start >= 0 && start < end && end <= media.getTimelineTo() - media.getTimelineFrom()) {
                int startTime = MediaUtils.toMillis(media.getTimelineFrom() + start);
                int endTime = MediaUtils.toMillis(media.getTimelineFrom() + end);
                vo.setTimeline(startTime, endTime);
            } else if (media.getTimelineFrom() >= 0 && media.getTimelineTo() > media.getTimelineFrom()) {
                vo.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()), MediaUtils.toMillis(media.getTimelineTo()));
            } else {
                vo.setTimeline(0, MediaUtils.toMillis(media.getSourceDuration()));
            }
        } else {
            // Other modes: linear starts at 0 for the object length, a trimmed clip follows the
            // media timeline, and an untrimmed clip starts at offset for its duration.
            if (linear) {
                int startTime = 0;
                int endTime = vo.getLength();
                vo.setTimeline(startTime, endTime);
            } else {
                if (media.getTrimDuration() > 0) {
                    vo.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()),
                            MediaUtils.toMillis(media.getTimelineTo()));
                } else {
                    vo.setTimeline(offset, vo.getDuration() + offset);
                }
            }
        }

        // When offsetValue is non-zero and the video would run past it, the clip end is pulled in.
        // E.g. clip start 0, offsetValue 8000, nTotal 6000 and duration 3000 give a clip of
        // 0..2000.
        if (offsetValue != 0
                && nTotal + vo.getDuration() > offsetValue) {
            vo.setClipRange(vo.getClipStart(), vo.getClipStart() + offsetValue - nTotal);
        }

        // The video joins the visual track before the audio decisions, so it is shown whether or
        // not its sound is used.
        hotTrack.add(vo);

        // 设置视频背景音乐
        if (media.hasAudio()) {
            // A muted group silences the video outright. Otherwise silence follows the media's
            // mute flag, and only unmuted videos are added to the sound list.
            if (!group.isAudioMute()) {// 不替换背景音乐
                vo.setSilent(media.isMuted());
                // 如果没有设置了静音，那么就登记下
                if (!media.isMuted()) {
                    vo.setFactor(media.getVolume());// 设置变速倍率
                    sounds.add(vo);
                }
            } else {
                vo.setSilent(true);
            }
        }

        // Only linear mode reports a delta, equal to the video duration; every other mode returns
        // 0.
        if (mode == TimelineMode.LINEAR_MODE)
            timeDelta += vo.getDuration();
        return timeDelta;
    }



    /**
     * 将图片MediaObject转成ImageOject
     *
     */
    public static int addImageObject(Context context, List<VisualM> list, TimelineMode mode,
                                     MediaObject media, int nTotal, int offsetValue,
                                     int offset,  boolean linear, boolean bPV, Rect gap) {
        // nLength is the media duration in milliseconds. It sets the object's initial length,
        // which the clip cut below compares against.
        int nLength = MediaUtils.toMillis(media.getDuration());
        ImageObject iObj = new ImageObject(media.getMediaPath(), nLength, media.getWidth(),
                media.getHeight());
        iObj.setFlipped(media.isMirrored());
        if (media.isMirrored()) {
            iObj.setRange9And10(media.getMirrorRangeX(), media.getMirrorRangeY());
        }

        // 将MedaiObject设置给Image对象（不包含动画信息）
        applyMediaToImage(context, iObj, media, bPV, gap, mode == TimelineMode.COMBINATION_MODE);
        int nTimelineTotal = 0;
        // Combination mode forces mode 0 and static animation, overriding what applyMediaToImage
        // set. Linear gives an empty 0..0 timeline; otherwise the media timeline is used when
        // valid, else 0 to the source duration.
        if (mode == TimelineMode.COMBINATION_MODE) {
            iObj.setMode(0);
            // 去掉图片动画
            iObj.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);

            if (linear) {
                int startTime = 0;
                int endTime = 0;
                iObj.setTimeline(startTime, endTime);
            } else {
                if (media.getTimelineFrom() >= 0 && media.getTimelineTo() > media.getTimelineFrom()) {
                    iObj.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()),
                            MediaUtils.toMillis(media.getTimelineTo()));
                } else {
                    iObj.setTimeline(0, MediaUtils.toMillis(media.getSourceDuration()));
                }
            }
        } else {
            // The clip is cut to the remaining room offsetValue - nTotal when offsetValue is
            // non-zero; e.g. offsetValue 10000, nTotal 7000 and length 5000 give a clip of
            // 0..3000.
            if (offsetValue != 0 && nLength > offsetValue - nTotal) {
                iObj.setClipRange(0, offsetValue - nTotal);
            }

            if (linear) {
                int startTime = 0;
                int endTime = 0;
                iObj.setTimeline(startTime, endTime);
            } else {
                if (media.getTimelineFrom() >= 0 && media.getTimelineTo() > media.getTimelineFrom()) {
                    iObj.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()),
                            MediaUtils.toMillis(media.getTimelineTo()));
                } else {
                    // Without a valid media timeline, non-linear images here get an empty 0..0
                    // timeline.
                    iObj.setTimeline(0, 0);
                }
            }
            // The returned total subtracts offset, not offsetValue. E.g. an untrimmed length of
            // 4000 with offset 200 gives 3800; a trim of 2 s gives 1800.
            nTimelineTotal += (media.getTrimDuration() > 0 ? MediaUtils.toMillis(media.getTrimDuration())
                    : iObj.getLength()) - offset;
        }

        list.add(iObj);
        return nTimelineTotal;
    }

    /**
     * 将视频MediaObject转成VideoObject
     *
     */
    public static int addVideoObject(Context context, List<VisualM> list, List<VideoObject> sounds,
                                     TimelineMode mode, MediaObject media, int nTotal,
                                     int offsetValue, int nTimelineOffset, boolean linear,
                                     boolean bPV, int offset, Rect gap,
                                     MusicFilterType musicFilterType,float podcast,
                                     MusicFilterType.MusicReverbOption[] leftEffect,
                                     MusicFilterType.MusicReverbOption[] rightEffect) {
        // nLength is the media duration in milliseconds, used as the video's initial length before
        // trims narrow the clip.
        int nLength = MediaUtils.toMillis(media.getDuration());
        VideoObject vo = new VideoObject(media.getMediaPath(), nLength, media.getWidth(), media.getHeight(),
                media.hasAudio());

        // Shared setup from applyMediaToImage (crops, trim clip range, base timeline, filters,
        // alpha, mask) runs first; the video-specific settings after it then override or extend
        // it.
        applyMediaToImage(context, vo, media, bPV, gap, mode == TimelineMode.COMBINATION_MODE);

        vo.setScale2(media.getSpeed());
        vo.setFlipped(media.isMirrored());
        if (media.isMirrored()) {
            vo.setRange9And10(media.getMirrorRangeX(), media.getMirrorRangeY());
        }
        vo.setFactor(media.getVolume());// 设置变速倍率
        vo.setScale2(media.getSpeed());
        vo.setFlipped2(media.isFlippedVertically());

        // 设置视频播放方向
        boolean bReverse = media.isReversed();
        vo.setClipMode(bReverse ? 2 : 0);

        // Combination mode forces mode 0 and static animation. Linear gives 0..0. A trimmed clip
        // takes the media timeline and a clip of trimStart..trimStart+trimDuration; an untrimmed
        // one runs 0 to the source duration.
        if (mode == TimelineMode.COMBINATION_MODE) {
            vo.setMode(0);
            // 去掉图片动画
            vo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);

            if (linear) {
                int startTime = 0;
                int endTime = 0;
                vo.setTimeline(startTime, endTime);
            } else {
                if (media.getTrimDuration() > 0) {
                    vo.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()),
                            MediaUtils.toMillis(media.getTimelineTo()));
                    vo.setClipRange(MediaUtils.toMillis(media.getTrimStart()), MediaUtils.toMillis(media.getTrimStart() + media.getTrimDuration()));
                } else {
                    vo.setTimeline(0, MediaUtils.toMillis(media.getSourceDuration()));
                }
            }
        } else {
            // Other modes follow the same rules, except that an untrimmed, non-linear video gets
            // an empty 0..0 timeline.
            if (linear) {
                int startTime = 0;
                int endTime = 0;
                vo.setTimeline(startTime, endTime);
            } else {

                if (media.getTrimDuration() > 0) {
                    vo.setTimeline(MediaUtils.toMillis(media.getTimelineFrom()),
                            MediaUtils.toMillis(media.getTimelineTo()));
                    vo.setClipRange(MediaUtils.toMillis(media.getTrimStart()), MediaUtils.toMillis(media.getTrimStart() + media.getTrimDuration()));
                } else {
                    vo.setTimeline(0, 0);
                }
            }
        }

        // Same clip cut as addVideoWithAnimation, applied after the trim-based clip range, so it
        // shortens the end of the trimmed range.
        if (offsetValue != 0 && nTotal + vo.getDuration() > offsetValue) {
            vo.setClipRange(vo.getClipStart(), vo.getClipStart() + offsetValue - nTotal);
        }

        // 设置视频背景音乐
        if (media.hasAudio()) {
            // Unlike the animated paths there is no group mute here: silence follows the media's
            // mute flag alone.
            vo.setSilent(media.isMuted());
            if (!media.isMuted()) {
                // An audible video keeps the clip mode chosen from its isReverse value
                // before audio filters are applied.
                vo.setClipMode(bReverse ? 2 : 0);
                // Filters are applied before the final volume factor is set and before the video
                // is registered in the sound list.
                applyVideoAudioFilter(vo, media, musicFilterType, podcast, leftEffect, rightEffect);
                vo.setFactor(media.getVolume());
                sounds.add(vo);
            }
        }

        // Only linear mode reports a delta: duration minus nTimelineOffset. E.g. 5000 - 300 gives
        // 4700.
        int nTimelineTotal = 0;
        if (mode == TimelineMode.LINEAR_MODE)
            nTimelineTotal += vo.getDuration() - nTimelineOffset;

        //是否循环播放
        applyVideoLoopFlag(vo, media);
        // The loop flag just above reads the timeline, so it has to run after every setTimeline
        // call; the object is appended last.
        list.add(vo);
        return nTimelineTotal;
    }


    //根据传入标识判断视频是否循环播放
    private static void applyVideoLoopFlag(VideoObject vo, MediaObject mediaObject){
        // Looping is only ever switched on here. A zero-length or inverted timeline, such as the
        // 0..0 linear case, never loops even if the media asks for it.
        if(vo.getTimelineStart()<vo.getTimelineEnd()&&mediaObject.isLooping()){
            vo.setLooping(true);
        }
    }


    /**
     * 创建 矩形裁切Image对象
     *
     */
    public static int addRectFImage(List<VisualM> list, TimelineMode mode,
                                    MediaObject media, AnimationGroup group, int nTotal, int offsetValue,
                                    boolean linear, int offset, int creationTime, Rect gap) {
        // The group must hold at least one keyframe, because index 0 is read unconditionally.
        List<AnimationObject> arrayList = group.getAnimationObjects();
        int nSize = arrayList.size();
        int start = 0;
        AnimationObject object = arrayList.get(start);
        // A keyframe at time 0 opens the first segment; otherwise a synthetic keyframe at 0 does.
        // E.g. keyframe times 0, 2, 5 and 2, 5 both yield the segments 0-2 and 2-5.
        if (object.getAtTime() == 0.0f) {
            start++;
        } else {
            object = new AnimationObject(0.0F);
        }
        int nTimelineTotal = 0;

        // Becomes true when fixImageCombination rejects a segment; that ends the loop and also
        // stops the tail segment from being appended.
        boolean bAddRectImgAnim = false; // 如果动画点时间错误等原因，是否添加rectImg
        for (int i = start; i < nSize; i++) {
            AnimationObject itImage = arrayList.get(i);

            float totalTime = media.getTrimDuration();
            // Processing stops at the first keyframe with a time of 0 or less, or past the trim
            // duration when trimmed. Segments already built stay in the list.
            if (itImage.getAtTime() <= 0 || (totalTime > 0 && itImage.getAtTime() > totalTime)) {
                Log.e("ApplyTimeEffectHandler", "createRectFImage: please check Image AnimationObject.setAtTime(float)！" + itImage + "  " + media.getTimelineFrom() + "<>" + media.getTimelineTo() + "   " + totalTime);
                break;
            }

            // Each segment is its own ImageObject; applyAnimation builds it from the segment's
            // start keyframe (object) and end keyframe (itImage) within gap.
            ImageObject iObj = new ImageObject(media.getMediaPath(), (int) (media.getDuration() * 1000), media.getWidth(),
                    media.getHeight());
            ImageAnimationApplier.applyAnimation(iObj, media, object,
                            itImage,gap);
            iObj.setFlipped(media.isMirrored());
            if (media.isMirrored()) {
                iObj.setRange9And10(media.getMirrorRangeX(), media.getMirrorRangeY());
            }
            if (mode == TimelineMode.COMBINATION_MODE) {
                // In combination mode fixImageCombination sets the timeline. A true result means
                // the segment starts beyond the allowed range, so it is dropped and the loop ends.
                if (fixImageCombination(iObj, media, group, object, itImage, linear)) {
                    bAddRectImgAnim = true;
                    break;
                }
            } else {
                int startTime;
                int endTime;
                // The clip cut is the same as in addPointFImage: to nTotal - offset when nTotal is
                // non-zero and the length exceeds it.
                if (nTotal != 0 && iObj.getLength() > nTotal - offset) {
                    iObj.setClipRange(0, nTotal - offset);
                }

                // Linear segments sit at their raw keyframe times; trimmed ones are shifted by the
                // media timeline start, others by creationTime. E.g. creationTime 1000 with
                // keyframes at 0 and 2 s gives 1000..3000.
                if (linear) {
                    startTime = MediaUtils.toMillis(object.getAtTime());
                    endTime = MediaUtils.toMillis(itImage.getAtTime());
                    iObj.setTimeline(startTime, endTime);
                } else {
                    if (media.getTrimDuration() > 0) {
                        startTime = MediaUtils.toMillis(media.getTimelineFrom() + object.getAtTime());
                        endTime = MediaUtils.toMillis(media.getTimelineFrom()
                                + itImage.getAtTime());
                        iObj.setTimeline(startTime, endTime);
                    } else {
                        startTime = creationTime + MediaUtils.toMillis(object.getAtTime());
                        endTime = creationTime + MediaUtils.toMillis(itImage.getAtTime());
                        iObj.setTimeline(startTime, endTime);
                    }

                }
                // Each segment adds its span minus offsetValue, so offsetValue is subtracted once
                // per segment. E.g. two 2 s segments with offsetValue 100 add 3800. A non-positive
                // span falls back to the object length.
                float totalTimeCur = itImage.getAtTime() - object.getAtTime();
                nTimelineTotal += (totalTimeCur > 0 ? MediaUtils.toMillis(totalTimeCur)
                        : iObj.getLength()) - offsetValue;
            }
            list.add(iObj);
            // The current end keyframe becomes the next segment's start, which keeps segments
            // contiguous.
            object = itImage;
        }

        // 最后一个动画点早于结束时间时，补充到结束时间的数据
        float start2 = arrayList.get(nSize - 1).getAtTime();
        float group_len = group.getDuration();
        float imageTime = media.getTrimDuration() > 0 ? media.getTrimDuration() : media
                .getDuration();
        if (!bAddRectImgAnim && start2 > 0 && start2 < (group_len > 0 ? group_len : imageTime)) {
            AnimationObject itImage2 = new AnimationObject(group_len > 0 ? group_len : imageTime);
            ImageObject iObj = new ImageObject(media.getMediaPath(), MediaUtils.toMillis(media.getDuration()), media.getWidth(),
                    media.getHeight());
            ImageAnimationApplier.applyAnimation(iObj, media, object,
                            itImage2,gap);
            iObj.setFlipped(media.isMirrored());
            if (media.isMirrored()) {
                iObj.setRange9And10(media.getMirrorRangeX(), media.getMirrorRangeY());
            }

            if (mode == TimelineMode.COMBINATION_MODE) {
                // In combination mode the tail's rejection result replaces the flag, and the tail
                // is appended only when it was accepted.
                bAddRectImgAnim = fixImageCombination(iObj, media, group, object, itImage2, linear);
            } else {
                int startTime;
                int endTime;
                if (nTotal != 0 && iObj.getLength() > nTotal - offset) {
                    iObj.setClipRange(0, nTotal - offset);
                }
                if (linear) {
                    startTime = MediaUtils.toMillis(object.getAtTime());
                    endTime = MediaUtils.toMillis(itImage2.getAtTime());
                    iObj.setTimeline(startTime, endTime);
                } else {
                    if (media.getTrimDuration() > 0) {
                        startTime = MediaUtils.toMillis(media.getTimelineFrom()
                                + object.getAtTime());
                        endTime = MediaUtils.toMillis(media.getTimelineFrom()
                                + itImage2.getAtTime());
                        iObj.setTimeline(startTime, endTime);
                    } else {
                        startTime = creationTime + MediaUtils.toMillis(object.getAtTime());
                        endTime = creationTime + MediaUtils.toMillis(itImage2.getAtTime());
                        iObj.setTimeline(startTime, endTime);
                    }
                }
                float totalTimeMax = itImage2.getAtTime() - object.getAtTime();
                nTimelineTotal += (totalTimeMax > 0 ? MediaUtils.toMillis(totalTimeMax)
                        : iObj.getLength()) - offsetValue;
            }
            if (!bAddRectImgAnim)
                list.add(iObj);
        }
        // The total stays 0 in combination mode, because only the other branch adds to it.
        return nTimelineTotal;
    }

    // 图片动画和时间特效处理
    private static boolean fixImageCombination(ImageObject iObj, MediaObject media, AnimationGroup group, AnimationObject start, AnimationObject itImg, boolean bLinearRanges) {
        // Sets a segment's timeline from the group or media range. It returns true, leaving the
        // timeline unset, when the segment would start at or after the allowed end, so the caller
        // drops it.
        float start2;
        float end;
        float duration = media.getTimelineTo() - media.getTimelineFrom();
        float groupst = group.getLineFrom();
        float groupend = group.getLineTo();
        // A valid group range ends within the media timeline span. E.g. media timeline 2..10 with
        // group 1..4, non-linear: the start becomes 3 and the limit min(10, 6) = 6. Keyframes 0..2
        // map to 3..5, while a segment starting at keyframe 5 maps to 8 ≥ 6 and is rejected. In
        // linear mode the limit is min(8, 4) = 4.
        if (groupst >= 0 && groupst < groupend && groupend <= duration) {// 组的设置
            float groupLimit;
            if (bLinearRanges) {
                groupLimit = Math.min(duration, groupend);
            } else {
                groupst += media.getTimelineFrom();
                groupLimit = Math.min(media.getTimelineTo(), media.getTimelineFrom() + groupend);
            }
            start2 = start.getAtTime() + groupst;
            end = Math.min(groupLimit, itImg.getAtTime() + groupst);
            if (start2 >= groupLimit) {// 当设置的时间特效超过动画组或者总时长，不再添加 {1、组比总时长大 2、范围超出总范围}
                Log.e("ApplyTimeEffectHandler", "fixImageCombination: exception: target childAnimMedia:" + start2 + "<>" + end + "  group:" + groupst + "<>" + groupLimit + " " + group + " parentMedia :" + media.getTimelineFrom() + "<>" + media.getTimelineTo()
                + " object:" + itImg);
                return true;
            }
            iObj.setTimeline(MediaUtils
                            .toMillis(start2),
                    MediaUtils.toMillis(end));
        } else if (media.getTimelineFrom() < media.getTimelineTo()) {
            // Without a valid group range, keyframe times are offset by the timeline start and the
            // end is clamped to the timeline end. E.g. timeline 2..6 with keyframes 3..5 gives
            // 5..6, and a segment starting at 4 reaches 6 and is rejected. Linear mode uses the
            // raw keyframe times once the check passes.
            start2 = media.getTimelineFrom() + start.getAtTime();
            end = Math.min(media.getTimelineTo(), media.getTimelineFrom() + itImg.getAtTime());
            if (start2 >= media.getTimelineTo()) {// 当设置的时间特效超过动画组或者总时长，不再添加{1、组比总时长大 2、范围超出总范围}
                Log.e("ApplyTimeEffectHandler", "fixImageCombination:xx exception:  target childAnimMedia 222:" + start2 + "<>" + end + "  group:" + group + " parentMedia :" + media.getTimelineFrom() + "<>" + media.getTimelineTo()
                        + " object:" + itImg +" start:"+start);
                return true;
            }
            if (bLinearRanges) {
                iObj.setTimeline(MediaUtils.toMillis(start.getAtTime()),
                        MediaUtils.toMillis(itImg.getAtTime()));
            } else {
                iObj.setTimeline(MediaUtils.toMillis(start2),
                        MediaUtils.toMillis(end));
            }
        } else {
            // With neither a valid group range nor a non-empty media timeline, the raw keyframe
            // times are used and the segment is never rejected.
            iObj.setTimeline(MediaUtils.toMillis(start.getAtTime()),
                    MediaUtils.toMillis(itImg.getAtTime()));
        }
        return false;
    }

    // video 动画处理
    public static int addRectFVideo(List<VisualM> hotTrack, List<VideoObject> vo,
                                    TimelineMode mode, MediaObject media,
                                    AnimationGroup group, int nTotal, int offsetValue,
                                    int nTimelineOffset, boolean linear, int offset, Rect gap) {

        // Same segment splitting as addRectFImage, including the synthetic keyframe at 0; the
        // group again needs at least one keyframe.
        List<AnimationObject> arrayList = group.getAnimationObjects();
        int nSize = arrayList.size();

        int start = 0;
        AnimationObject obj = arrayList.get(start);
        if (obj.getAtTime() == 0.0f) {
            start++;
        } else {
            obj = new AnimationObject(0.0F);
        }
        int nTimelineTotal = 0;
        boolean bAddRectImgAnim = false; // 如果动画点时间错误等原因，是否添加rectImg
        for (int i = start; i < nSize; i++) {
            AnimationObject itImage = arrayList.get(i);
            // Only a non-positive keyframe time stops the loop here; there is no trim-duration
            // check as in the image version.
            if (itImage.getAtTime() <= 0) {
                Log.e("ApplyTimeEffectHandler", "createRectFVideo: please check video AnimationObject.setAtTime(float)！");
                break;
            }
            // Each segment's length is the source duration times 1000, truncated to int.
            VideoObject iObj = new VideoObject(media.getMediaPath(), (int) (media.getSourceDuration() * 1000),
                    media.getWidth(), media.getHeight(),
                    media.hasAudio());
            ImageAnimationApplier.applyAnimation(iObj, media, obj,
                            itImage, gap);

            iObj.setFlipped(media.isMirrored());
            if (media.isMirrored()) {
                iObj.setRange9And10(media.getMirrorRangeX(), media.getMirrorRangeY());
            }

            iObj.setFactor(media.getVolume());// 设置变速倍率
            iObj.setScale2(media.getSpeed());
            iObj.setFlipped2(media.isFlippedVertically());

            // 设置播放方向
            boolean bReverse = media.isReversed();
            iObj.setClipMode(bReverse ? 2 : 0);
            // In combination mode a rejected segment ends the loop and blocks the tail, exactly as
            // in addRectFImage.
            if (mode == TimelineMode.COMBINATION_MODE) {
                if (fixImageCombination(iObj, media, group, obj, itImage, linear)) {
                    bAddRectImgAnim = true;
                    break;
                }
            } else {
                // Linear segments use the raw keyframe times; trimmed ones are shifted by the
                // media timeline start, untrimmed ones by offset.
                if (linear) {
                    int startTime = MediaUtils.toMillis(obj.getAtTime());
                    int endTime = MediaUtils.toMillis(itImage.getAtTime());
                    iObj.setTimeline(startTime, endTime);
                } else {
                    if (media.getTrimDuration() > 0) {
                        int startTime = MediaUtils.toMillis(media.getTimelineFrom()
                                + obj.getAtTime());
                        int endTime = MediaUtils.toMillis(media.getTimelineFrom()
                                + itImage.getAtTime());
                        iObj.setTimeline(startTime, endTime);
                    } else {
                        int startTime = offset + MediaUtils.toMillis(obj.getAtTime());
                        int endTime = offset + MediaUtils.toMillis(itImage.getAtTime());
                        iObj.setTimeline(startTime, endTime);
                    }
                }
                // Each segment adds its timeline span minus nTimelineOffset, which is subtracted
                // once per segment.
                nTimelineTotal += iObj.getTimelineEnd() - iObj.getTimelineStart() - nTimelineOffset;
            }

            // The clip cut toward offsetValue is applied per segment, from each segment's own clip
            // start.
            if (offsetValue != 0 && nTotal + iObj.getDuration() > offsetValue) {
                iObj.setClipRange(iObj.getClipStart(), iObj.getClipStart() + offsetValue - nTotal);
            }
            // Audio is registered per segment, so an unmuted video adds one sound-list entry for
            // each segment appended to hotTrack.
            hotTrack.add(iObj);

            // 设置视频背景音乐
            if (media.hasAudio()) {
                if (!group.isAudioMute()) {// 不替换背景音乐
                    iObj.setSilent(media.isMuted());
                    // 如果没有设置了静音，那么就登记下
                    if (!media.isMuted()) {
                        iObj.setFactor(media.getVolume());// 设置变速倍率
                        vo.add(iObj);
                    }
                } else {
                    iObj.setSilent(true);
                }
            }
            obj = itImage;
        }

        // 最后一个动画点早于结束时间时，补充到结束时间的数据
        float totalTime = group.getDuration();
        float start2 = arrayList.get(nSize - 1).getAtTime(); // last time float
        float durationTime = media.getTrimDuration() > 0 ? media.getTrimDuration() : media
                .getSourceDuration();
        if (!(totalTime > 0)) {
            totalTime = durationTime;
        }
        if (!bAddRectImgAnim && start2 > 0 && start2 < totalTime) {
            // The tail ends at min(trim duration, group line end). With no trim the minimum is at
            // most 0; e.g. trim 0 and line end 5 give 0, and the check below skips the tail.
            AnimationObject itImage2 = totalTime > 0 ? new AnimationObject(
                    Math.min(media.getTrimDuration(), group.getLineTo()))
                    : new AnimationObject(media.getSourceDuration());
            if (itImage2.getAtTime() > 0) {
                // The tail video's length is durationTime times 1000, truncated, unlike the loop,
                // which uses the source duration.
                VideoObject iObj = new VideoObject(media.getMediaPath(), (int) (durationTime * 1000),
                        media.getWidth(), media.getHeight(),
                        media.hasAudio());
                ImageAnimationApplier.applyAnimation(iObj, media, obj,
                                itImage2, gap);

                iObj.setFlipped(media.isMirrored());
                if (media.isMirrored()) {
                    iObj.setRange9And10(media.getMirrorRangeX(), media.getMirrorRangeY());
                }

                iObj.setFactor(media.getVolume());// 设置变速倍率
                iObj.setScale2(media.getSpeed());
                iObj.setFlipped2(media.isFlippedVertically());

                // 设置播放方向
                boolean bReverse = media.isReversed();
                iObj.setClipMode(bReverse ? 2 : 0);

                if (mode == TimelineMode.COMBINATION_MODE) {
                    // As with images, the tail's rejection flag in combination mode decides
                    // whether it is added at all.
                    bAddRectImgAnim = fixImageCombination(iObj, media, group, obj, itImage2, linear);
                } else {
                    if (linear) {
                        int startTime = MediaUtils.toMillis(obj.getAtTime());
                        int endTime = MediaUtils.toMillis(itImage2.getAtTime());
                        iObj.setTimeline(startTime, endTime);
                    } else {
                        if (media.getTrimDuration() > 0) {
                            int startTime = MediaUtils.toMillis(media.getTimelineFrom()
                                    + obj.getAtTime());
                            int endTime = MediaUtils.toMillis(media.getTimelineFrom()
                                    + itImage2.getAtTime());
                            iObj.setTimeline(startTime, endTime);
                        } else {
                            int startTime = offset + MediaUtils.toMillis(obj.getAtTime());
                            int endTime = offset + MediaUtils.toMillis(itImage2.getAtTime());
                            iObj.setTimeline(startTime, endTime);
                        }
                    }
                    nTimelineTotal += iObj.getTimelineEnd() - iObj.getTimelineStart() - nTimelineOffset;
                }

                if (offsetValue != 0 && nTotal + iObj.getDuration() > offsetValue) {
                    iObj.setClipRange(iObj.getClipStart(), iObj.getClipStart() + offsetValue - nTotal);
                }

                // An accepted tail gets the same audio handling as the loop segments.
                if (!bAddRectImgAnim) {
                    hotTrack.add(iObj);

                    // 设置视频背景音乐
                    if (media.hasAudio()) {
                        if (!group.isAudioMute()) {// 不替换背景音乐
                            iObj.setSilent(media.isMuted());
                            // 如果没有设置了静音，那么就登记下
                            if (!media.isMuted()) {
                                iObj.setFactor(media.getVolume());// 设置变速倍率
                                vo.add(iObj);
                            }
                        } else {
                            iObj.setSilent(true);
                        }
                    }
                }
            }
        }

        return nTimelineTotal;
    }

    /**
     * Builds one object holding every keyframe quad at its time, the start and end source rects,
     * the clip range and the visual filters. The Rect parameter is the pixel area that keyframe
     * coordinates are mapped into.
     */
    private static void buildMediaByAnimation(ImageObject iObj,
                                              MediaObject media, AnimationGroup group, Rect object) {
        if (media.getMediaType() == MaskType.MEDIA_IMAGE_TYPE
                && media.isStaticImage())
            iObj.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        List<AnimationObject> arrayList = group.getAnimationObjects();

        // The first keyframe is read unconditionally, so the group must hold at least one
        // keyframe. Its quad is installed at its own time.
        AnimationObject itImage = arrayList.get(0);
        PointF startPointF1 = transformPoint(itImage.getLt(), object);
        PointF startPointF2 = transformPoint(itImage.getLb(), object);
        PointF startPointF3 = transformPoint(itImage.getRt(), object);
        PointF startPointF4 = transformPoint(itImage.getRb(), object);

        PointQuad pointQuad = new PointQuad(startPointF1, startPointF2, startPointF3, startPointF4);
        // Keyframe alpha is inverted onto 0..100 the same way as in applyMediaToImage; e.g. 0.5
        // gives 50.
        int alpha1 = (int) (100 - itImage.getAlpha() * 100);

        // 基于四点模型进行模型矫正
        iObj.setCrop(pointQuad, MediaUtils.toMillis(itImage.getAtTime()), alpha1);


        // 计算当前四点的矩形区域
        float randX1 = Math.min(Math.min(startPointF1.x, startPointF2.x), Math.min(startPointF3.x, startPointF4.x));
        // Bounding box of the first keyframe's quad, used only to size the source crop.
        float randX2 = Math.max(Math.max(startPointF1.x, startPointF2.x), Math.max(startPointF3.x, startPointF4.x));
        float rangY1 = Math.min(Math.min(startPointF1.y, startPointF2.y), Math.min(startPointF3.y, startPointF4.y));
        float rangY2 = Math.max(Math.max(startPointF1.y, startPointF2.y), Math.max(startPointF3.y, startPointF4.y));
        RectF rect = new RectF(randX1, rangY1, randX2, rangY2);

        Rect crp = null;
        // Without an explicit crop, expand-fill fits a crop to the source using the bounding-box
        // ratio. Keep-aspect and ignore-aspect use the full source frame.
        if (media.getCropRect() == null || media.getCropRect().isEmpty()) { // 未设置裁剪区域
            if (media.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO_EXPANDING) {
                crp = new Rect();
                // The ratio is the bounding box's width over height; e.g. 400x300 gives about
                // 1.333.
                M.fitInsideRatio(media.getWidth(), media.getHeight(), rect.width()
                        / rect.height(), crp);
            } else if (media.getScaleMode() == AspectRatio.KEEP_ASPECTRATIO) {
                RectF destRc = new RectF();
                int iwc = media.getWidth();
                int ihc = media.getHeight();
                float targetRatio = iwc / (ihc + 0.0F);// width/height;
                ImageAnimationApplier.fitInside(rect.width(), rect.height(),
                        targetRatio, destRc);
                crp = new Rect(0, 0, media.getWidth(),
                        media.getHeight());
            } else {
                int w = media.getWidth(), h = media.getHeight();
                crp = new Rect(0, 0, w, h);
            }
        } else {
            // An explicit crop is converted to integer pixels by ImageAnimationApplier.toRect.
            crp = ImageAnimationApplier.toRect(media.getCropRect());
        }

        int size = arrayList.size();
        float totalTime = media.getTrimDuration();

        // The time window is the group duration when positive; otherwise the trim duration,
        // falling back to the source duration when that is not positive.
        float group_len = group.getDuration();
        if (group_len > 0) {
            totalTime = group_len;
        } else if (!(totalTime > 0)) {
            totalTime = media.getSourceDuration();
        }
        float lastTime = 0;
        AnimationObject lastAmination = null;
        int lastIndex = size - 1;
        // lastTime starts as the last listed keyframe time scaled by speed (e.g. speed 2 at 3 s
        // gives 6), then becomes that of the last keyframe accepted below.
        lastTime = arrayList.get(lastIndex).getAtTime() * media
                .getSpeed();// 最后一个画框（裁剪）的时间
        for (int i = 1; i < size; i++) {
            itImage = arrayList.get(i);
            startPointF1 = transformPoint(itImage.getLt(), object);
            startPointF2 = transformPoint(itImage.getLb(),
                    object);
            startPointF3 = transformPoint(itImage.getRt(),
                    object);
            startPointF4 = transformPoint(itImage.getRb(), object);
            pointQuad = new PointQuad(startPointF1, startPointF2,
                    startPointF3, startPointF4);

            alpha1 = (int) (100 - itImage.getAlpha() * 100);
            // Keyframes past the window are logged and skipped without stopping the loop, so later
            // in-window keyframes are still installed.
            if (itImage.getAtTime() <= totalTime) {
                lastTime = itImage.getAtTime() * media
                        .getSpeed();
                iObj.setCrop(pointQuad, MediaUtils.toMillis(itImage.getAtTime()), alpha1);
                lastAmination = itImage;
            } else {
                Log.e("ApplyTimeEffectHandler", "buildMediaByAnimPointF: time error： atTime:" + itImage.getAtTime() + ">> mo:" + media.getDuration() + ">>" + totalTime);
            }

        }
        // 首尾两个动画点的显示范围
        AnimationObject animFirst = arrayList.get(0);
        // The start rect is the first keyframe's show rect when it keeps the full picture,
        // otherwise a copy of the crop. The end rect follows the last accepted keyframe, or the
        // crop when only the first keyframe exists.
        Rect use = null;
        if (null != animFirst && animFirst.isKeepIntact()) { // 保持完整动画
            RectF src = new RectF(animFirst.getShowRectF()); // 复制一份数据
            use = ImageAnimationApplier.toRect(src);
        } else {
            use = new Rect(crp);
        }
        Rect useEnd = null;
        if (null != lastAmination && lastAmination.isKeepIntact()) {// 动画是保留完整动画
            RectF src = new RectF(lastAmination.getShowRectF());
            useEnd = ImageAnimationApplier.toRect(src);
        } else {
            useEnd = new Rect(crp);
        }
        iObj.setRects(use, useEnd);
        int rotation = media.getUserRotation();
        iObj.setRotation(rotation);// 旋转
        iObj.setMode(0);
        // Easing comes from itImage, which after the loop is the last listed keyframe (or the
        // first, if there is only one), whether or not it was accepted.
        if (itImage != null && itImage.getAnimationInterpolation() != null) {
            iObj.setAnimationType(
                    M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                    M.EaseType.fromIndex(itImage.getAnimationInterpolation().ordinal()));
        } else {
            iObj.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        }

        // Only non-video objects take a length from the media duration.
        if (!(iObj instanceof VideoObject) && media.getDuration() > 0) {
            iObj.setLength((int) (media.getDuration() * 1000));
        }

        // The clip starts at trim start plus the scaled first keyframe time. With a valid group
        // trim inside the source, both ends add it; e.g. trim start 1, first 0, lastTime 4 and
        // group trim 0.5..2 give 1.5..7. Otherwise the clip ends at the media trim end.
        float start = arrayList.get(0).getAtTime() * media
                .getSpeed();

        if (group.getTrimStart() < group.getTrimEnd() && group.getTrimEnd() <= media.getSourceDuration()) {
            iObj.setClipRange(
                    MediaUtils.toMillis(media.getTrimStart() + start + group
                            .getTrimStart()),
                    MediaUtils.toMillis(media.getTrimStart() + lastTime + group
                            .getTrimEnd()));
        } else {
            iObj.setClipRange(
                    MediaUtils.toMillis(media.getTrimStart() + start),
                    MediaUtils.toMillis(media.getTrimEnd()));
        }

        applyFlip(iObj, media);

        // 设置画面特效，期望效果，动画的最后一段设置的画面特效显示
        List<VisualFilterConfig> yourFilter = arrayList.get(lastIndex).getVisualFilterConfigs();
        // The last listed keyframe's filters win when it has any; otherwise the media's filters
        // are used. In both loops only the first inserted effect gets true.
        if (null != yourFilter && yourFilter.size() > 0) {
            int nEffectCount = yourFilter.size();
            for(int i=0;i<nEffectCount;i++) {
                VisualFilterConfig config = yourFilter.get(i);
                iObj.insertEffect(config.getFilterType(), config.toVisualParams(), i == 0 ? true : false);
            }
        } else {// 设置当前画面特效
            List<VisualFilterConfig> arr = media.getVisualFilterConfigs();
            for(int i=0;arr!=null && i< arr.size();i++)
            {
                iObj.insertEffect(arr.get(i).getFilterType(),arr.get(i).toVisualParams(),i==0?true:false);
            }
        }

        // Effects are flushed after all inserts. setMainImage then gets the area's width over
        // height as a float, e.g. 1280x720 gives about 1.778.
        iObj.flushEffects();
        // 设置每个片段原始画面比
        media.setMainImage(iObj,((float) object.width()) / object.height());
        iObj.setScale2(media.getScale());
        iObj.setMuted(media.getBlendFunc() == MediaObject.BlendFactor.BLEND_GL_ONE);

        // 设置贴片
        if(null!=media.getMask() && MediaUtils.exists3(null,media.getMask().getSource())){
            // Same mask rule as in applyMediaToImage, but exists3 is called with a null context.
            iObj.setLabel(media.getMask().getSource(),1,255,null);
        }
    }

    /**
     * Maps a normalized point into rc; e.g. (0.5, 0.25) in (100,0,300,400) gives (200,100). Values
     * outside 0..1 land outside rc, and a null input gives null.
     */
    public static PointF transformPoint(PointF prcpnt, Rect rc) {

        if (prcpnt == null || rc == null) {
            return null;
        }

        int iWidth = rc.width();
        int iHeight = rc.height();
        PointF dstPnt = new PointF();
        dstPnt.x = rc.left + prcpnt.x * iWidth;
        dstPnt.y = rc.top + prcpnt.y * iHeight;

        return dstPnt;
    }

    /**
     * Maps each edge of a normalized rect into gap; e.g. (0.1,0.1,0.9,0.9) in (0,0,1000,500) gives
     * (100,50,900,450). A null input gives null.
     */
    public static RectF transformRect(RectF prc, Rect gap) {
        if (prc == null || gap == null) {
            return null;
        }

        int iWah = gap.width();
        int iHah = gap.height();
        return new RectF(gap.left + prc.left * iWah, gap.top
                + prc.top * iHah, gap.left + iWah * prc.right,
                gap.top + iHah * prc.bottom);
    }


    /**
     * 设置背景音乐音效
     *
     * @param audioObject 背景音乐object对象
     * @param media 媒体对象，设置了音效时优先使用
     * @param musicFilterType 所有背景音乐的音效
     * @param podcast 所有背景音乐人声大小
     * @param leftEffect 所有背景音乐的人声音效
     * @param rightEffect 所有背景音乐的自定义音效
     */
     public static void applyAudioFilter(AudioObject audioObject, MediaObject media,
                                         MusicFilterType musicFilterType, float podcast,
                                         MusicFilterType.MusicReverbOption[] leftEffect,
                                         MusicFilterType.MusicReverbOption[] rightEffect){
        // Priority: the media's own filter, then the shared filter, then normal. Only the custom
        // type carries a reverb builder, built from the media's values or from the shared
        // arguments respectively.
        MusicFilterType type = media.getMusicFilter();
        if (type != null) {
            audioObject.setVolumeCurve(type.ordinal(), type == MusicFilterType.MUSIC_FILTER_CUSTOM?
                    buildReverbConfig(media.getMusicVolume(),media.getReverbOptions(),media.getMusicReverbOptions()):null);
        }else if(musicFilterType != null){
            audioObject.setVolumeCurve(musicFilterType.ordinal(),musicFilterType== MusicFilterType.MUSIC_FILTER_CUSTOM?
                    buildReverbConfig(podcast,leftEffect,rightEffect):null);
        }
        else {
            audioObject.setVolumeCurve(MusicFilterType.MUSIC_FILTER_NORMAL.ordinal(), null);
        }
    }


    /**
     * Pitch is podcast × 0.28981614 + 0.8655366; e.g. podcast 0 gives 0.8655366 and podcast 1
     * gives 1.15535274. The second argument fills the left points and the third the right points.
     */
    public static AudioObject.Builder buildReverbConfig(float podcast ,
                                                        MusicFilterType.MusicReverbOption[] musicReverbOptions,
                                                        MusicFilterType.MusicReverbOption[] leftEffect){
        // 人声
        float v = podcast * 0.28981614F + 0.8655366F;
        AudioObject.Builder builder = new AudioObject.Builder();
        builder.setPitch(v);
        AudioObject.Builder.Point2[] options = null;
        // A non-null array, even an empty one, becomes a Point2 array of the same length built
        // through toParams; a null array is passed on as null.
        if (null != musicReverbOptions) {
            int length = musicReverbOptions.length;
            if (length >= 0) {
                options = new AudioObject
                        .Builder.Point2[length];
                for(int index = 0; index < length; index++){
                    options[index] = musicReverbOptions[index].toParams();
                }
            }
        }
        builder.setLeftPoints(options);

        AudioObject.Builder.Point2[] builds = null;
        if (null != leftEffect) {
            int length = leftEffect.length;
            if (length >= 0) {
                builds = new AudioObject
                        .Builder.Point2[length];
                for(int index = 0; index < length; index++){
                    builds[index] = leftEffect[index].toParams();
                }
            }
        }
        builder.setRightPoints(builds);
        return builder;
    }

    /**
     * 设置视频音效
     *
     * @param vo              视频对象
     * @param media           媒体对象，设置了音效时优先使用
     * @param musicFilterType 视频应用的音效类
     * @param podcast         如果是自定义音效时的人声大小
     * @param leftEffect      自定义音效时的人声音效
     * @param rightEffect     自定义音效时的背景音效
     */
    public static void applyVideoAudioFilter(VideoObject vo, MediaObject media,
                                             MusicFilterType musicFilterType, float podcast,
                                             MusicFilterType.MusicReverbOption[] leftEffect,
                                             MusicFilterType.MusicReverbOption[] rightEffect){
        // Same priority as applyAudioFilter. With neither filter set, only the audio factor is set
        // to the normal ordinal, with no reverb builder.
        MusicFilterType type = media.getMusicFilter();
        if (type != null) {
            vo.setAudioMode(type.ordinal(), type == MusicFilterType.MUSIC_FILTER_CUSTOM?
                    buildReverbConfig(media.getMusicVolume(),media.getReverbOptions(),media.getMusicReverbOptions()):null);
        }else if(musicFilterType != null){
            vo.setAudioMode(musicFilterType.ordinal(),musicFilterType== MusicFilterType.MUSIC_FILTER_CUSTOM?
                    buildReverbConfig(podcast,leftEffect,rightEffect):null);
        }
        else {
            vo.setAudioFactor(MusicFilterType.MUSIC_FILTER_NORMAL.ordinal());
        }
    }


    /**
     * Flip type is encoded for setRotation2: horizontal 1, vertical 2, anything else 0, so any
     * previous flip is reset.
     */
    public static void applyFlip(ImageObject io, MediaObject mediaObj) {
        if (mediaObj.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
            io.setRotation2(1);
        } else if (mediaObj.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
            io.setRotation2(2);
        } else io.setRotation2(0);
    }
}
