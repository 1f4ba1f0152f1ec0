/*
 * Copies the start value and frames of a Lottie keyframe into fields the loader can move, and
 * gives start and end as progress on the owning composition's timeline.
 */
package com.rd.vecore.ae;

import com.airbnb.lottie.value.Keyframe;

/**
 * A keyframe of an AE template (Lottie's {@link Keyframe}) whose start and end frames the loader
 * may move: Lottie keeps them read-only, so the moved times live here. Progress is measured on
 * the template's timeline, which the loader may lengthen ({@link AeComposition#setEndFrame}).
 */
public class AeKeyframe<T> {
    public final T startValue;
    public float startFrame;
    /**
     * A keyframe that holds to the end has no end frame in Lottie; it ends where it starts here.
     */
    public float endFrame;
    private final AeComposition composition;

    AeKeyframe(AeComposition composition, Keyframe<T> keyframe) {
        this.composition = composition;
        startValue = keyframe.startValue;
        startFrame = keyframe.startFrame;
        // Copied once at construction; later changes to these fields do not reach Lottie.
        endFrame = keyframe.endFrame != null ? keyframe.endFrame : keyframe.startFrame;
    }

    public float getStartProgress() {
        // Example: a composition starting at 0 and 100 frames long, with start frame 25, gives
        // 0.25.
        return (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }

    public float getEndProgress() {
        return (endFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
}
