/*
 * Holds an AE composition's size and duration together with its layers, and splits those layers
 * into editable and non-editable groups. setLayerInfos gives each UNKNOWN layer an edit mode from
 * its name, sorts the list and stores it. classifyLayers must then run to fill the two group lists
 * that getEditableLayers, getNoneEditLayers and findLayerByName read. The list getters return new
 * lists, and clone builds a new instance over the same composition, calling clone on every layer
 * in all three lists.
 */
package com.rd.vecore.models.layer;

import com.rd.vecore.ae.AeComposition;

import com.rd.vecore.models.Clip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AeFragmentInfo implements Clip {
    private AeComposition composition;
    private List<EditableClip> layerInfos = new ArrayList<>();
    private int width;
    private int height;
    private List<LayerInfo> editableLayers = new ArrayList<>();
    private List<LayerInfo> noneEditLayers = new ArrayList<>();
    private boolean useAllScene;
    private String label;

    /**
     * 是否使用所有片段，不进行裁切
     * 如果添加的片段超过最原始的长时，将使用最大长度
     *
     * @return true，否则 false
     */
    @Override
    public boolean isValid() {
        // Returns the useAllScene flag as set by setEnabled; nothing is computed here.
        return useAllScene;
    }

    public float getAspectRatio() {
        // Integer sizes are cast to float before dividing, e.g. 1920 x 1080 gives about 1.778; a
        // zero height yields Infinity or NaN rather than an exception.
        return (float) width / height;
    }

    public List<LayerInfo> getEditableLayers() {
        // Callers get their own list, so adding or removing entries does not touch the stored one;
        // the LayerInfo objects themselves are shared.
        List<LayerInfo> temp = new ArrayList<>();
        temp.addAll(editableLayers);
        return temp;
    }

    public void setLayerInfos(List<LayerInfo> infoList) {
        // Cleared first, so a null or empty argument leaves the fragment with no layers.
        layerInfos.clear();
        if (null != infoList && infoList.size() > 0) {
            for (EditableClip layerInfo : infoList) {
                if (layerInfo.getEditMode() == EditMode.UNKNOWN) {
                    // Matching is case-insensitive: a name containing "background" or 背景 becomes
                    // NONE_EDIT and any other becomes EDIT, while layers whose mode is already set
                    // keep it. The caller's objects are changed in place.
                    String name = layerInfo.getName().toLowerCase();
                    if (name.contains("background".toLowerCase()) || name.contains("背景".toLowerCase())) {
                        layerInfo.setEditMode(EditMode.NONE_EDIT);
                    } else {
                        layerInfo.setEditMode(EditMode.EDIT);
                    }
                }
            }
            // Sorts the caller's list in place using LayerInfo.compareTo, i.e. by the start of
            // each layer's earliest segment.
            Collections.sort(infoList);
            layerInfos.addAll(infoList);
        }
    }


    /**
     * 获取在Ae工程中的label信息
     *
     * @return str
     */
    public String getLabel() {
        return label;
    }

    public AeFragmentInfo(AeComposition lottieComposition) {
        this.composition = lottieComposition;
        width = lottieComposition.getBounds().width();
        height = lottieComposition.getBounds().height();
    }

    public void classifyLayers() {
        // Rebuilt from layerInfos on each call; a layer still UNKNOWN lands in neither list. The
        // casts require every entry to be a LayerInfo.
        editableLayers.clear();
        noneEditLayers.clear();
        for (EditableClip layerInfo : layerInfos) {
            if (layerInfo.getEditMode() == EditMode.NONE_EDIT) {
                noneEditLayers.add((LayerInfo) layerInfo);
            } else if (layerInfo.getEditMode() == EditMode.EDIT) {
                editableLayers.add((LayerInfo) layerInfo);
            }
        }
    }

    @Override
    public float getDuration() {
        // Converts the composition duration to seconds, e.g. 5000 becomes 5.0.
        return composition.getDuration() / 1000.0f;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public AeComposition getComposition() {
        return composition;
    }

    @Override
    public String toString() {
        return "AEFragmentInfoImpl{" +
                "mAeComposition=" + composition +
                ", mListLayerInfo=" + layerInfos +
                ", width=" + width +
                ", height=" + height +
                ", editableLayers=" + editableLayers +
                ", noneEditLayers=" + noneEditLayers +
                ", mUseAllScene=" + useAllScene +
                '}';
    }

    public List<LayerInfo> getNoneEditLayers() {
        List<LayerInfo> temp = new ArrayList<>();
        temp.addAll(noneEditLayers);
        return temp;
    }

    private AeFragmentInfo(AeFragmentInfo fragment) {
        this.composition = fragment.composition;
        // Size is read again from the composition bounds rather than copied from the source
        // fragment.
        this.width = composition.getBounds().width();
        this.height = composition.getBounds().height();
    }

    @Override
    public Clip clone() {
        // The private constructor sets only composition and size, so the flag, label and the three
        // layer lists are copied here.
        AeFragmentInfo fragmentInfo = new AeFragmentInfo(this);
        fragmentInfo.useAllScene = this.useAllScene;
        fragmentInfo.label = this.label;
        if (layerInfos != null) {
            int size = layerInfos.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    fragmentInfo.layerInfos.add(this.layerInfos.get(i).clone());
                }
            }
        }
        if (editableLayers != null) {
            int size = editableLayers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    fragmentInfo.editableLayers.add(this.editableLayers.get(i).clone());
                }
            }
        }
        if (noneEditLayers != null) {
            int size = noneEditLayers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    fragmentInfo.noneEditLayers.add(this.noneEditLayers.get(i).clone());
                }
            }
        }

        return fragmentInfo;
    }

    @Override
    public Clip setEnabled(boolean useAllScene) {
        this.useAllScene = useAllScene;
        return this;
    }

    @Override
    public List<EditableClip> getNamedValues() {
        List<EditableClip> temp = new ArrayList<>();
        temp.addAll(layerInfos);
        return temp;
    }

    /**
     * 通过名字查找需要修改的layer
     *
     * @param layerName 指定的名字
     * @return null, 找不到该图层
     */
    public EditableClip findLayerByName(String layerName) {
        // Matches on getRefId, not on the name, and only within the classified lists, so
        // classifyLayers must have run. Because the second loop can overwrite the first result, a
        // reference id present in both lists returns the non-editable layer.
        EditableClip layer = null;
        for (EditableClip l : editableLayers) {
            if (l.getRefId().equals(layerName)) {
                layer = l;
                break;
            }
        }
        for (EditableClip l : noneEditLayers) {
            if (l.getRefId().equals(layerName)) {
                layer = l;
                break;
            }
        }
        return layer;
    }
}
