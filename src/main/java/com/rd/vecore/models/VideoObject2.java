/*
 * Describes one source video clip: color, size, rotation, looping and reverse settings are
 * forwarded to a VideoParams instance, while name, an audio flag and a cached aspect ratio live
 * here. The aspectRatio field is -1 when the ratio should come from the stored width and height,
 * and 0 or more when it was set explicitly; setSize and setAspectRatio move it between these two
 * states.
 */
package com.rd.vecore.models;

import com.rd.xpk.editor.modal.VideoParams;

/**
 * 视频资源的描述类，作用是可以按照不同的需求进行调色，比例等
 */
public class VideoObject2 extends ClipSettings {
    private VideoParams model;
    private String name;
    private float aspectRatio = -1;
    private boolean audioOn = false;

    public VideoObject2() {
        model = new VideoParams();
        // Runs setAspectRatio(640, 0), which sets aspectRatio to 0 and calls setSize(640, 0); so a
        // new object reports a ratio of 0 until setSize gets two positive values.
        setAspectRatio(0f);
    }

    @Override
    public String toString() {
        return super.toString() + "video:" + model + ",audio:" + getSettings();
    }

    /**
     * 设置源视频 旋转角度
     *
     * @param rotation 旋转角度
     */
    public void setRotation(int rotation) {
        model.setRotation(rotation);

    }

    /**
     * 设置亮度参数
     */
    public VideoObject2 setBrightness(int brightness) {
        model.setBrightness(brightness);
        return this;
    }

    /**
     * 设置对比度参数
     */
    public VideoObject2 setContrast(int contrast) {
        model.setContrast(contrast);
        return this;
    }

    /**
     * 设置饱和度参数
     */
    public VideoObject2 setSaturation(int saturation) {
        model.setSaturation(saturation);
        return this;
    }

    /**
     * 获取视频宽高比，未设置时按宽/高计算
     */
    public float getAspectRatio() {
        // With no valid size and no explicit ratio, the ratio is pinned to 0, so the division
        // below is never reached with a zero or negative height.
        if ((model.getWidth() <= 0 || model.getHeight() <= 0) && aspectRatio < 0) {
            aspectRatio = 0;
        }
        // Example: after setSize(1920, 1080) the field is -1, so the result is 1920 / 1080, about
        // 1.78; after setAspectRatio(1.5f) it is 1.5 whatever the size.
        return aspectRatio >= 0 ? aspectRatio
                : (float) model.getWidth() / model.getHeight();
    }

    /**
     * 获取视频基本参数
     */
    public VideoParams getModel() {
        return model;
    }

    /**
     * 获取视频 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取视频 对比度
     */
    public int getContrast() {
        return model.getContrast();
    }

    /**
     * 获取视频 饱和度
     */
    public int getSaturation() {
        return model.getSaturation();
    }

    /**
     * 获取视频 高
     */
    public int getHeight2() {
        return model.getHeight();
    }

    /**
     * 获取视频 宽
     */
    public int getWidth2() {
        return model.getWidth();
    }

    /**
     * 获取视频 音频开关
     */
    public boolean isAudioOn() {
        return audioOn;
    }


    /**
     * 是否倒放
     */
    public boolean isReversed() {
        return model.isReversed();
    }

    /**
     * 设置视频尺寸大小,单位像素
     *
     * @param width  宽，宽高均大于0时限制在176到3840之间
     * @param height 高，宽高均大于0时限制在176到3840之间
     */
    public VideoObject2 setSize(final int width, final int height) {
        if (width > 0 && height > 0) {
            // Each side is clamped to 176..3840, e.g. 5000 x 100 becomes 3840 x 176, and the
            // explicit ratio is dropped so getAspectRatio divides width by height.
            int w = Math.max(176, Math.min(3840, width));
            int h = Math.max(176, Math.min(3840, height));
            model.setVideoSize(w, h);
            aspectRatio = -1;
        } else {
            // A zero or negative side is passed through unclamped and the current aspectRatio is
            // kept.
            model.setVideoSize(width, height);
        }
        return this;
    }

    /**
     * 设置画面没有内容处的背景色
     *
     * @param color ARGB
     */
    public VideoObject2 setBackgroundColor(int color) {
        model.setBackgroundColor(color);
        return this;
    }

    /**
     * 设置源视频循环播放
     *
     * @param looping 是否循环
     */
    public VideoObject2 setLooping(boolean looping) {
        model.setLooping(looping);
        return this;
    }

    /**
     * 设置音频开关
     */
    @Deprecated
    public VideoObject2 setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
        return this;
    }

    /**
     * 设置原始视频宽高比
     *
     * @param height      尺寸，最小为176
     * @param aspectRatio 宽高比，小于0时忽略
     */
    public VideoObject2 setAspectRatio(final int height, final float aspectRatio) {
        if (aspectRatio >= 0) {
            this.aspectRatio = aspectRatio;
            // The size, raised to at least 176 but not capped, goes to setSize as the width with
            // height 0, so it takes the unclamped branch and the ratio just stored survives.
            int h = Math.max(height, 176);
            setSize(h, 0);
        }
        return this;
    }

    /**
     * 设置原始视频宽高比 宽度默认640
     */
    public VideoObject2 setAspectRatio(float aspectRatio) {
        setAspectRatio(640, aspectRatio);
        return this;
    }

    /**
     * 设置倒放
     *
     * @param reversed 是否倒放
     */
    public VideoObject2 setReversed(boolean reversed) {
        model.setReversed(reversed);
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }
}
