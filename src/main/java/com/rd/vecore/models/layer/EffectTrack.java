/*
 * Keeps the effect resources of one media object, keyed by their EffectInfo and fitted to a time
 * window on the track. setRange stores the window's start offset and end, then rebuilds the map
 * from the media's own effect list. loadEffects instead clears the map, fills it from a given
 * source list, copies each accepted info into a caller's list, and then applies the media's visual
 * filters to an ImageObject. Effects whose type lies from SLOW through REVERSE keep their own
 * times with filter id -1, while all others are shifted and clipped by createItem. isPassThrough
 * reports whether the media is a video with no edits.
 */
package com.rd.vecore.models.layer;

import android.graphics.RectF;

import com.rd.vecore.animation.EditorHelper;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EffectTrack {

    /**
     * Maps each accepted EffectInfo to the resource built from it, and getEffects returns its
     * values. rebuildEffects only replaces entries key by key, so entries for infos no longer in
     * the media list stay until clearEffects or loadEffects runs.
     */
    private Map<EffectInfo, EffectResource> effects = new HashMap<>();
    private MGroup group;
    private List<AnimationEffects> animations;
    /**
     * Set once in the constructor and read by rebuildEffects, isPassThrough and loadEffects;
     * setRange skips the rebuild when it is null.
     */
    private final MediaObject media;
    /**
     * Start of the window on the track; createItem adds it to the start and end of every effect
     * outside the SLOW to REVERSE range.
     */
    private float offsetTime;
    /**
     * End of the window; when greater than zero it caps effect end times in createItem, and zero
     * or less means no cap.
     */
    private float endTime;


    public EffectTrack(MediaObject media) {
        this.media = media;
    }

    /**
     * Walks the media's effect list and rebuilds each entry. The old entry for the same info is
     * removed first, so a changed window replaces it. An info whose clipped range comes out empty
     * is removed from the media's own list.
     */
    private void rebuildEffects() {
        ArrayList<EffectInfo> effects = media.getEffects();
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                boolean isTransition = false;
                EffectInfo info = effects.get(i);
                this.effects.remove(info);
                EffectResource effectResource = null;
                EffectType effectType = info.getType();
                // Relies on enum declaration order: every constant declared from SLOW through
                // REVERSE counts, so reordering EffectType changes which effects bypass the
                // window.
                if (effectType.ordinal() >= EffectType.SLOW.ordinal() &&
                        effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                    isTransition = true;
                }
                if (isTransition) {
                    // Uses filter id -1 and the raw times, so these effects are neither offset by
                    // offsetTime nor clipped by endTime.
                    effectResource = new EffectResource(-1, effectType,
                            info.getStartTime(), info.getEndTime());
                } else {
                    effectResource = createItem(info);
                }
                if (effectResource != null) {
                    this.effects.put(info, effectResource);
                } else {
                    //不能加载的特效，一律移除出去
                    media.getEffects().remove(info);
                }
            }
        }
    }


    /**
     * Keeps the existing map instance when there is one, instead of replacing it.
     */
    private void clearEffects() {
        if (effects == null)
            effects = new HashMap<>();
        else
            effects.clear();
    }


    public MGroup getGroup() {
        return group;
    }

    /**
     * Copies the map's non-null values into a new list, in HashMap iteration order, which is not
     * fixed. Returns null rather than an empty list when there are no effects, so callers must
     * check for null.
     */
    public List<EffectResource> getEffects() {
        List<EffectResource> list = null;
        if (effects != null && effects.size() > 0) {
            list = new ArrayList<>();
            Set<Map.Entry<EffectInfo, EffectResource>> set = effects.entrySet();

            if (set != null) {
                for (Map.Entry<EffectInfo, EffectResource> temp : set) {
                    if (temp != null) {
                        EffectResource value = temp.getValue();
                        if (value != null) {
                            list.add(value);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * True only for a video with no effects, no flip, no or empty crop, speed 1, full source
     * duration, no rotation, null or keep-aspect scaling, no animations, and either no visual
     * filter or a single one without values. Any other case, including non-video media, returns
     * false.
     */
    public boolean isPassThrough() {
        if (media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
            ArrayList<EffectInfo> effects = media.getEffects();
            if (effects == null || effects.size() == 0) {

                FlipType flipType = media.getFlipType();
                if (flipType == null || flipType == FlipType.FLIP_TYPE_NONE) {
                    RectF crop = media.getCropRect();
                    if (crop == null || crop.isEmpty()) {

                        // The duration must equal the source duration exactly, so any trimmed clip
                        // fails this test.
                        if (media.getSpeed() == 1 && media.getDuration() == media
                                .getSourceDuration()) {

                            if (media.getTotalRotation() == 0) {

                                AspectRatio ratio = media.getScaleMode();
                                if (ratio == null || ratio == AspectRatio.KEEP_ASPECTRATIO) {


                                    List<?> animations = media.getAnimations();
                                    if (animations == null || animations.size() == 0) {

                                        List<VisualFilterConfig> visualFilterConfigs = media.getVisualFilterConfigs();
                                        if (visualFilterConfigs == null || visualFilterConfigs.size() == 0) {
                                            return true;
                                        } else if (visualFilterConfigs != null) {
                                            if (visualFilterConfigs.size() == 1 && !visualFilterConfigs.get(0).hasValues()) {
                                                return true;
                                            } else if (visualFilterConfigs.size() > 0) {

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return false;
    }

    public List<AnimationEffects> getAnimations() {
        return animations;
    }

    public void setGroup(MGroup group) {
        this.group = group;
    }

    public void setAnimations(List<AnimationEffects> animations) {
        this.animations = animations;
    }

    /**
     * Both fields are stored before the rebuild because createItem reads them.
     */
    public void setRange(float offsetTime, float endTime) {
        this.offsetTime = offsetTime;
        this.endTime = endTime;
        if (media != null)
            rebuildEffects();
    }

    /**
     * Shifts the info's times by offsetTime, caps the end at a positive endTime, and returns null
     * for an empty or reversed range. Example: offset 2, info 1 to 5, endTime 4 gives s = 3 and e
     * = min(4, 7) = 4. With offset 2, info 3 to 5 and endTime 4, s = 5 and e = 4, so the result is
     * null. Extra args pass straight to the resource.
     */
    private EffectResource createItem(EffectInfo info, Object... args) {
        float s = offsetTime + info.getStartTime(),
                e = offsetTime + info.getEndTime();
        if (endTime > 0) {
            e = Math.min(endTime, e);
        }

        if (s < e) {
            return new EffectResource(info.getFilterId(), info.getType(), s, e, args);
        } else
            return null;
    }

    /**
     * Rebuilds the map from src rather than from the media list and appends each kept info to obj,
     * which must not be null once an entry is kept. A null or empty src applies default effect 0
     * to vv and returns before the filters are applied. An info with a filter id other than -1
     * goes into obj without a resource. Null entries and infos without a type are skipped.
     */
    public void loadEffects(ArrayList<EffectInfo> src, ArrayList<EffectInfo> obj, ImageObject vv) {
        clearEffects();
        if (src == null || src.size() <= 0) {
            if (vv != null) {
                vv.applyDefaultEffect(0);
            }
            return;
        }

        EffectInfo info = null;
        EffectResource item = null;
        int size = src.size();
        for (int i = 0; i < size; i++) {
            info = src.get(i);
            if (info == null)
                continue;
            if (-1 != info.getFilterId()) {
                obj.add(info);
                continue;
            }

            if (info.getType() == null) {
                continue;
            }
            EffectType type = info.getType();

            boolean transition = false;
            if (type.ordinal() >= EffectType.SLOW.ordinal() &&
                    type.ordinal() <= EffectType.REVERSE.ordinal()) {
                transition = true;
            }
            if (transition) {
                obj.add(info);
                effects.put(info,
                        new EffectResource(-1, type, info.getStartTime(), info.getEndTime()));

                continue;
            }

            // Any other type is kept only when createItem gives a non-empty range inside the
            // window; otherwise it reaches neither obj nor the map.
            item = createItem(info);
            if (item != null) {
                obj.add(info);
                effects.put(info,
                        item);
            }

        }

        // Runs for every non-empty src, even when nothing was kept, using the media's overlay
        // ratio.
        EditorHelper.applyVisualFilters(vv, media, media.getOverlayRatio());
    }


}
