/*
 * Holds one edit item's settings in plain fields, starting from the defaults below until loadFrom
 * copies them from a ShortVideoInfoImp. Every setter stores its argument as given, with no range
 * checks and no effect on other fields. Rotation, mirrored and hidden have accessors only on this
 * class, not on EditConfig, so callers must hold an EditConfigImp to reach them.
 */
package com.rd.veuisdk.utils;

import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.veuisdk.model.GraffitiInfo;
import com.rd.veuisdk.model.ShortVideoInfoImp;

import java.util.ArrayList;

public class EditConfigImp implements EditConfig {
    private VisualFilterConfig filterConfig;
    private int type = 1;
    private String name;
    private ArrayList<GraffitiInfo> graffitiList;
    private CaptionLiteObject caption;
    /**
     * Alpha starts at 100 and brightness at 50; neither setter clamps, so any int can be stored.
     */
    private int alpha = 100, brightness = 50;
    private int offset = 0;
    private boolean mirrored = false;
    private int filterIndex = 0;
    private int filterMode = 0;
    /**
     * Hidden and visible are separate flags: setHidden never changes visible and setVisible never
     * changes hidden, so both can be true at once.
     */
    private boolean hidden = false;
    private boolean visible = true, loop = true;
    private int rotation = 0;
    /**
     * Scale stays at 0.5 until setScale or loadFrom replaces it.
     */
    private float scale = 0.5f;
    private int layer = 0;
    private boolean zoomOut = false;
    private boolean mediaMute = false;

    /**
     * Overwrites every field of this object from obj, including type and name, so earlier setter
     * calls are lost; a null obj leaves all fields unchanged. FilterConfig, graffitiList and
     * caption take the references that obj's getters return, with no copy made here, so this
     * object and obj may share them.
     */
    public void loadFrom(ShortVideoInfoImp obj) {
        if (obj != null) {
            filterIndex = obj.getFilterIndex();
            offset = obj.getOffset();
            hidden = obj.isHidden();
            filterMode = obj.getFilterMode();
            filterConfig = obj.getFilterConfig();
            type = obj.getType();
            alpha = obj.getAlpha();
            brightness = obj.getBrightness();
            mirrored = obj.isMirrored();
            name = obj.getName();
            layer = obj.getLayer();
            visible = obj.isVisible();
            loop = obj.isLoop();
            graffitiList = obj.getGraffitiList();
            caption = obj.getCaption();
            scale = obj.getScale();
            rotation = obj.getRotation();
            zoomOut = obj.isZoomOut();
            mediaMute = obj.isMediaMute();
        }
    }

    @Override
    public boolean isZoomOut() {
        return zoomOut;
    }

    @Override
    public void setZoomOut(boolean zoomOut) {
        this.zoomOut = zoomOut;
    }

    @Override
    public boolean isMediaMute() {
        return mediaMute;
    }

    @Override
    public void setMediaMute(boolean mediaMute) {
        this.mediaMute = mediaMute;
    }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Not declared by EditConfig, so callers holding only the interface can neither read nor set
     * rotation.
     */
    public int getRotation() {
        return rotation;
    }

    @Override
    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    @Override
    public boolean isLoop() {
        return loop;
    }

    @Override
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public ArrayList<GraffitiInfo> getGraffitiList() {
        return graffitiList;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Like getRotation, isMirrored and isHidden exist only on this class.
     */
    public boolean isMirrored() {
        return mirrored;
    }

    @Override
    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    @Override
    public int getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int getOffset() {

        return offset;
    }

    @Override
    public CaptionLiteObject getCaption() {
        return caption;
    }

    @Override
    public int getLayer() {
        return layer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public float getScale() {
        return scale;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setOffset(int offset) {

        this.offset = offset;
    }

    @Override
    public int getBrightness() {
        return brightness;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setGraffitiList(ArrayList<GraffitiInfo> graffitiList) {
        this.graffitiList = graffitiList;
    }

    @Override
    public void setCaption(CaptionLiteObject caption) {
        this.caption = caption;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setFilterConfig(VisualFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    @Override
    public int getFilterMode() {
        return filterMode;
    }

    @Override
    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    /**
     * Sets type and name in one call; calling it after loadFrom replaces the values loaded from
     * obj.
     */
    @Override
    public void setTypeAndName(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
