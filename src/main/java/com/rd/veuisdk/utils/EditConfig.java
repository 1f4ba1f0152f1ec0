/*
 * Gathers, in one contract, the filter and overlay settings of its two parent interfaces plus
 * type, name, visibility, alpha, brightness, loop, offset, zoom-out and media-mute state for one
 * edited item.
 */
package com.rd.veuisdk.utils;

public interface EditConfig extends VisualFilterSettings, OverlaySettings {

    /**
     * Type and name have no separate setters, so both are always written together.
     */
    void setTypeAndName(int type, String name);

    void setVisible(boolean visible);

    void setAlpha(int alpha);

    void setLoop(boolean loop);

    void setOffset(int offset);

    int getBrightness();

    void setBrightness(int brightness);

    boolean isLoop();

    int getAlpha();

    boolean isVisible();

    int getType();

    int getOffset();

    String getName();

    /**
     * 图片是否使用缩小的默认动画
     */
    boolean isZoomOut();

    void setZoomOut(boolean zoomOut);

    /**
     * 视频媒体是否静音
     */
    boolean isMediaMute();

    void setMediaMute(boolean mediaMute);
}
