/*
 * Overlay state that EditConfig extends: scale, caption, graffiti list and layer, each with its
 * own getter and setter.
 */
package com.rd.veuisdk.utils;

import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.veuisdk.model.GraffitiInfo;

import java.util.ArrayList;

public interface OverlaySettings {
    void setScale(float scale);

    void setCaption(CaptionLiteObject caption);

    /**
     * The list is passed as a reference, so an implementation may keep the caller's list.
     */
    void setGraffitiList(ArrayList<GraffitiInfo> graffitiList);

    float getScale();

    void setLayer(int layer);

    ArrayList<GraffitiInfo> getGraffitiList();

    CaptionLiteObject getCaption();

    int getLayer();
}
