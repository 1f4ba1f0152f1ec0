package com.airbnb.lottie.model.layer;

import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * The project's reader of the layer data that Lottie keeps package-private (name, ref id, in/out
 * times, transform), for the AE template loader (com.rd.vecore.ae.AeLayer).
 */
public final class LayerAccess {

    private LayerAccess() {
    }

    public static String getName(Layer layer) {
        return layer.getName();
    }

    public static String getRefId(Layer layer) {
        return layer.getRefId();
    }

    public static List<Keyframe<Float>> getInOutKeyframes(Layer layer) {
        return layer.getInOutKeyframes();
    }

    public static AnimatableTransform getTransform(Layer layer) {
        return layer.getTransform();
    }
}
