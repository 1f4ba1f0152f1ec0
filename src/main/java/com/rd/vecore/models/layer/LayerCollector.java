/*
 * Walks every layer of an AE composition once at construction, recursing into precomp layers, and
 * sorts what it finds into background entries and editable entries. A layer whose name contains
 * "background" becomes a background entry. Other layers qualify as editable when the name part
 * before the first dot is all digits, and their file reference comes from resolveRefId. Each
 * usable in/out keyframe contributes a time segment given as a fraction of the composition length.
 * Editable entries end up sorted by their latest segment end.
 */
package com.rd.vecore.models.layer;

import android.text.TextUtils;

import com.airbnb.lottie.model.layer.Layer;
import com.rd.vecore.ae.AeComposition;
import com.rd.vecore.ae.AeKeyframe;
import com.rd.vecore.ae.AeLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 动画片段中的图层集合，包含可编辑的图层｛@link  #getEditableLayers()｝和背景图层｛@link #getBackgroundLayers()｝
 */
public class LayerCollector {
    private List<LayerInfo> editableLayers = null;
    private List<LayerInfo> backgroundLayers = null;
    private float durationSeconds;
    /**
     * When true, the digits-only name test is skipped and any layer name qualifies as editable.
     */
    private boolean acceptAnyName = false;

    public LayerCollector(AeComposition lottieComposition) {
        editableLayers = new ArrayList<>();
        backgroundLayers = new ArrayList<>();
        // Milliseconds to seconds; every segment scales its fractions by this value.
        durationSeconds = lottieComposition.getDuration() / 1000f;
        for (AeLayer layer : lottieComposition.getLayers()) {
            collectLayers(layer);
        }
        // Ascending by latest end fraction, e.g. an entry ending at 0.4 comes before one ending at
        // 0.9.
        Collections.sort(editableLayers, new Comparator<LayerInfo>() {
            @Override
            public int compare(LayerInfo o1, LayerInfo o2) {
                return Float.compare(o1.getEndFraction(), o2.getEndFraction());
            }
        });
    }

    /**
     * 获取可被编辑的图层（名称为数字的图层会被判定为可编辑图层）
     */
    public List<LayerInfo> getEditableLayers() {
        return editableLayers;
    }

    /**
     * 获取背景图层（名称包含background的图层会被识别为背景图层）
     */
    public List<LayerInfo> getBackgroundLayers() {
        return backgroundLayers;
    }

    private void collectLayers(AeLayer layer) {
        boolean isEditLayer = false;
        // One pass per in/out keyframe; background and editable handling both run per keyframe.
        for (AeKeyframe<Float> timeLine : layer.getInOutKeyframes()) {
            String layerName = layer.getName();
            // Background entries are deduplicated by full name, so only the first keyframe seen
            // for a name adds a segment, even across different layers with that name.
            if (layerName.toLowerCase().contains("background".toLowerCase())) {
                boolean hasExist = false;
                for (LayerInfo layerInfo : backgroundLayers) {
                    if (layerInfo.getName().equals(layerName)) {
                        hasExist = true;
                        break;
                    }
                }
                if (hasExist) continue;
                LayerInfo layerInfo = new LayerInfo(layerName, layer.getRefId(), durationSeconds);
                LayerInfo.TimeSegment timeSegment = new LayerInfo.TimeSegment(timeLine.getStartProgress(), timeLine.getEndProgress(), durationSeconds);
                layerInfo.addSegment(timeSegment);
                backgroundLayers.add(layerInfo);
                continue;
            }
            // The keyframe is skipped, adding nothing, when its start value is 0 or its end
            // progress is above 1.3; e.g. an end of 1.5 is skipped, while 1.2 passes and is later
            // clamped to 1 by TimeSegment.
            if ((float) timeLine.startValue == 0 || timeLine.getEndProgress() > 1.3F) {
                // 图层未被隐藏，且在时间线上位置未超过1.3倍，则认为是“有效图层”
                continue;
            }
            String layerKeyword = layerName;
            // Only the text before the first dot is kept, e.g. "12.png" becomes "12".
            if (layerKeyword.contains(".")) {
                layerKeyword = layerName.substring(0, layerName.indexOf("."));
            }
            if (acceptAnyName || TextUtils.isDigitsOnly(layerKeyword)) {
                // 图层名为digit，则认定该图层为可编辑图层
                boolean hasExist = false;
                // For an existing entry with the same keyword, the segment is added only if it
                // ends later than the entry's current latest end, e.g. an entry ending at 0.5
                // gains a segment ending at 0.8 but not one ending at 0.3.
                for (LayerInfo layerInfo : editableLayers) {
                    if (!layerInfo.getName().equals(layerKeyword)) {
                        continue;
                    }
                    hasExist = true;
                    if (timeLine.getEndProgress() > layerInfo.getEndFraction()) {
                        // 这里将最晚出现的可编辑图层作为目标图层
                        LayerInfo.TimeSegment timeSegment = new LayerInfo.TimeSegment(timeLine.getStartProgress(), timeLine.getEndProgress(), durationSeconds);
                        layerInfo.addSegment(timeSegment);
                    }
                    break;
                }

                // isEditLayer is set even when resolveRefId finds no image and no entry is
                // created, which still stops recursion into this layer.
                if (!hasExist) {
                    isEditLayer = true;
                    String fileName = resolveRefId(layer);
                    if (fileName != null) {
                        LayerInfo layerInfo = new LayerInfo(layerKeyword, fileName, durationSeconds);
                        LayerInfo.TimeSegment timeSegment = new LayerInfo.TimeSegment(timeLine.getStartProgress(), timeLine.getEndProgress(), durationSeconds);
                        layerInfo.addSegment(timeSegment);
                        editableLayers.add(layerInfo);
                    }
                }
            }
        }
        // A layer that started a new editable entry has its nested layers left unwalked. A layer
        // that only matched an existing entry still recurses.
        if (isEditLayer) {
            return;
        }
        // Nested layers are looked up by the layer's getRefId() value and walked recursively only for
        // precomp layers.
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            // 内部为图层集合，则递归处理
            if (layer.getComposition().getPrecomps(layer.getRefId()) != null) {
                List<AeLayer> nestLayers = layer.getComposition().getPrecomps(layer.getRefId());
                for (AeLayer nestLayer : nestLayers) {
                    collectLayers(nestLayer);
                }
            }
        }
    }

    /**
     * Returns getRefId() for an image layer, otherwise the first non-null result found depth-first in its
     * nested layers. A background-named layer returns null and, as a side effect, registers a
     * background entry with no segments.
     */
    private String resolveRefId(AeLayer layer) {
        String layerName = layer.getName();
        if (layerName.toLowerCase().contains("background".toLowerCase())) {
            boolean hasExist = false;
            for (LayerInfo layerInfo : backgroundLayers) {
                if (layerInfo.getName().equals(layerName)) {
                    hasExist = true;
                    break;
                }
            }
            if (!hasExist) {
                LayerInfo layerInfo = new LayerInfo(layerName, layer.getRefId(), durationSeconds);
                backgroundLayers.add(layerInfo);
            }
            return null;
        } else if (layer.getLayerType() == Layer.LayerType.IMAGE) {
            return layer.getRefId();
        } else {
            if (layer.getComposition().getPrecomps(layer.getRefId()) != null) {
                List<AeLayer> nestLayers = layer.getComposition().getPrecomps(layer.getRefId());
                for (AeLayer nestLayer : nestLayers) {
                    // The second call repeats the same search and returns the same reference; a
                    // background layer met along the way is not registered twice because entries
                    // are checked by name first.
                    if (resolveRefId(nestLayer) != null) {
                        return resolveRefId(nestLayer);
                    }
                }
            }
            return null;
        }

    }

}
