/*
 * Wraps one animated property of a Lottie layer. Each of its keyframes becomes an AeKeyframe bound
 * to the composition, built once in the constructor. The same list is handed out every time, so
 * edits made to those keyframe objects persist.
 */
package com.rd.vecore.ae;

import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.value.Keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated property of an AE template layer (Lottie's {@link AnimatableValue}), with its
 * keyframes as {@link AeKeyframe}s, made once so that moved times stay.
 */
public class AeValue<K, A> {
    private final List<AeKeyframe<K>> keyframes = new ArrayList<>();

    /**
     * @param value null for a property Lottie leaves out (one at its identity, such as scale 100%):
     *              it has no keyframes
     */
    AeValue(AeComposition composition, AnimatableValue<K, A> value) {
        // A null value leaves the list empty instead of failing, so callers can iterate every
        // property the same way.
        if (value != null) {
            for (Keyframe<K> keyframe : value.getKeyframes()) {
                keyframes.add(new AeKeyframe<>(composition, keyframe));
            }
        }
    }

    public List<AeKeyframe<K>> getKeyframes() {
        return keyframes;
    }
}
