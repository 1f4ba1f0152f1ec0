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

    private AeValue(AeComposition composition, AnimatableValue<K, A> value) {
        for (Keyframe<K> keyframe : value.getKeyframes()) {
            keyframes.add(new AeKeyframe<>(composition, keyframe));
        }
    }

    /**
     * @return null for a property the template does not have
     */
    static <K, A> AeValue<K, A> of(AeComposition composition, AnimatableValue<K, A> value) {
        return value != null ? new AeValue<>(composition, value) : null;
    }

    public List<AeKeyframe<K>> getKeyframes() {
        return keyframes;
    }
}
