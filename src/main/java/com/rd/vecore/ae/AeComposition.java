/*
 * Wraps a Lottie composition with an end frame of its own, which starts at Lottie's and changes
 * through setEndFrame; the duration in frames and milliseconds comes from it. Layers and
 * precomposition layers are wrapped in AeLayer objects cached per Lottie layer. Every lookup
 * therefore returns the same wrapper, and keyframe times moved through it stay in place.
 * AeKeyframe progress is measured against getDurationFrames here, so changing the end frame
 * rescales it.
 */
package com.rd.vecore.ae;

import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.model.layer.Layer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An AE template: a Lottie composition whose layers the loader retimes to the clips it is filled
 * with. Lottie keeps a composition's end frame and its keyframe times read-only, so the moved
 * times and the new end frame are kept here, and each Lottie layer is read once
 * ({@link AeLayer}).
 */
public class AeComposition {
    private final LottieComposition composition;
    /**
     * One wrapper per Lottie layer, filled on demand by wrap.
     */
    private final Map<Layer, AeLayer> layers = new HashMap<>();
    /**
     * Starts at Lottie's end frame; durations read this field, never Lottie's.
     */
    private float endFrame;

    private AeComposition(LottieComposition composition) {
        this.composition = composition;
        endFrame = composition.getEndFrame();
    }

    /**
     * @return null when Lottie could not read the template
     */
    public static AeComposition from(LottieComposition composition) {
        return composition != null ? new AeComposition(composition) : null;
    }

    public LottieComposition getLottieComposition() {
        return composition;
    }

    public Rect getBounds() {
        return composition.getBounds();
    }

    public float getFrameRate() {
        return composition.getFrameRate();
    }

    public float getStartFrame() {
        return composition.getStartFrame();
    }

    public float getDurationFrames() {
        // Example: a start frame of 10 and an end frame of 100 give 90 frames.
        return endFrame - composition.getStartFrame();
    }

    /**
     * @return milliseconds
     */
    public float getDuration() {
        // Example: 90 frames at 30 fps give 3000 ms.
        return getDurationFrames() / composition.getFrameRate() * 1000;
    }

    /**
     * Lengthens (or shortens) the template to end at the given frame.
     */
    public void setEndFrame(float endFrame) {
        // No check is made here; keyframe progress values change with it.
        this.endFrame = endFrame;
    }

    public List<AeLayer> getLayers() {
        return wrap(composition.getLayers());
    }

    /**
     * @return the layers of the precomposition with the given ref id, or null
     */
    public List<AeLayer> getPrecomps(String refId) {
        return wrap(composition.getPrecomps(refId));
    }

    public Map<String, LottieImageAsset> getImages() {
        return composition.getImages();
    }

    /**
     * A null list stays null; each call builds a new list, but its elements are the cached
     * wrappers.
     */
    private List<AeLayer> wrap(List<Layer> list) {
        if (list == null) {
            return null;
        }
        List<AeLayer> result = new ArrayList<>();
        for (Layer layer : list) {
            AeLayer aeLayer = layers.get(layer);
            if (aeLayer == null) {
                aeLayer = new AeLayer(this, layer);
                layers.put(layer, aeLayer);
            }
            result.add(aeLayer);
        }
        return result;
    }
}
