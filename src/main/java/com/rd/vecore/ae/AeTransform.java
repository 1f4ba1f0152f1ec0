/*
 * Wraps the five animatable parts of a Lottie layer transform in AeValue objects bound to the
 * owning composition, all created in the constructor. The getters always return those same
 * instances, so changes made through them persist for the layer. AeLayer creates one transform per
 * layer, on first use.
 */
package com.rd.vecore.ae;

import android.graphics.PointF;

import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.value.ScaleXY;

/**
 * The transform of an AE template layer (Lottie's {@link AnimatableTransform}): position,
 * opacity, scale, rotation and anchor point, each with movable keyframe times.
 */
public class AeTransform {
    private final AeValue<PointF, PointF> position;
    private final AeValue<Integer, Integer> opacity;
    private final AeValue<ScaleXY, ScaleXY> scale;
    private final AeValue<Float, Float> rotation;
    private final AeValue<PointF, PointF> anchorPoint;

    /**
     * Package-private; in this code only AeLayer.getTransform creates it.
     */
    AeTransform(AeComposition composition, AnimatableTransform transform) {
        position = new AeValue<>(composition, transform.getPosition());
        opacity = new AeValue<>(composition, transform.getOpacity());
        scale = new AeValue<>(composition, transform.getScale());
        rotation = new AeValue<>(composition, transform.getRotation());
        anchorPoint = new AeValue<>(composition, transform.getAnchorPoint());
    }

    public AeValue<PointF, PointF> getPosition() {
        return position;
    }

    public AeValue<Integer, Integer> getOpacity() {
        return opacity;
    }

    public AeValue<ScaleXY, ScaleXY> getScale() {
        return scale;
    }

    public AeValue<Float, Float> getRotation() {
        return rotation;
    }

    public AeValue<PointF, PointF> getAnchorPoint() {
        return anchorPoint;
    }
}
