/*
 * Wraps one Lottie layer: its in/out keyframes are copied into AeKeyframe objects at construction,
 * and its AeTransform is created on first request. Name, ref id and type are read from Lottie on
 * every call. AeComposition keeps one AeLayer per Lottie layer, so these copies are shared by
 * every caller that looks the layer up.
 */
package com.rd.vecore.ae;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.LayerAccess;
import com.airbnb.lottie.value.Keyframe;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of an AE template (Lottie's {@link Layer}) as the template loader reads and retimes it:
 * its in/out times and transform keyframes, read once from Lottie, keep the times the loader
 * moves.
 */
public class AeLayer {
    private final Layer layer;
    private final AeComposition composition;
    /**
     * Filled in the constructor; the getter returns this list itself, so edits change the layer.
     */
    private final List<AeKeyframe<Float>> inOutKeyframes = new ArrayList<>();
    private AeTransform transform;

    AeLayer(AeComposition composition, Layer layer) {
        this.composition = composition;
        this.layer = layer;
        for (Keyframe<Float> keyframe : LayerAccess.getInOutKeyframes(layer)) {
            inOutKeyframes.add(new AeKeyframe<>(composition, keyframe));
        }
    }

    public Layer.LayerType getLayerType() {
        return layer.getLayerType();
    }

    public String getName() {
        return LayerAccess.getName(layer);
    }

    public String getRefId() {
        return LayerAccess.getRefId(layer);
    }

    public AeComposition getComposition() {
        return composition;
    }

    /**
     * The spans in which the layer is shown (start value 1) or hidden (0).
     */
    public List<AeKeyframe<Float>> getInOutKeyframes() {
        return inOutKeyframes;
    }

    public AeTransform getTransform() {
        if (transform == null) {
            // Built on the first call; later calls return the same object.
            transform = new AeTransform(composition, LayerAccess.getTransform(layer));
        }
        return transform;
    }
}
