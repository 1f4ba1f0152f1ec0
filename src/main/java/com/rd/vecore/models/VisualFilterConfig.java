/*
 * Holds colour adjustments and a built-in or lookup-table filter for video, using Float.NaN to
 * mark each value as unset. Setters for brightness, contrast, saturation, white balance and
 * intensity ignore out-of-range input, while setFeather clamps. toVisualParams turns the values
 * into named effect parameters, and the parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.VisualM;

/**
 * RGB滤镜+特效滤镜值类
 *
 * @see #setBrightness(float)
 * @see #setContrast(float)
 * @see #setWhiteBalance(float)
 * @see #setSaturation(float)
 */
public class VisualFilterConfig implements Parcelable {
    /**
     * 0 means no filter type is set, which hasValues treats as empty.
     */
    private int filterType = 0;
    /**
     * NaN means not set; reset returns each float here to NaN.
     */
    private float brightness = Float.NaN;
    private float exposure = Float.NaN;
    private float contrast = Float.NaN;
    private float saturation = Float.NaN;
    private float whiteBalance = Float.NaN;
    private float intensity = Float.NaN;
    private String lookupPath;
    private float feather = Float.NaN;

    /**
     * Used only by clone, which fills every field afterwards.
     */
    private VisualFilterConfig() {

    }

    public float getFeather() {
        return feather;
    }

    /**
     * 设置羽化，范围[0，1]
     */
    public VisualFilterConfig setFeather(float feather) {
        // Clamps rather than ignores: 1.5 becomes 1 and -0.2 becomes 0.
        this.feather = Math.max(0, Math.min(feather, 1));
        return this;
    }

    /**
     * 应用内置色彩效果
     *
     * @param filterType
     */
    public VisualFilterConfig(int filterType) {
        // The number is stored without range checks; getFilterType returns it and hasValues counts
        // any nonzero value.
        this.filterType = filterType;
    }

    /**
     * 用户应用的色谱图
     *
     * @param filterPath
     */
    public VisualFilterConfig(String filterPath) {
        // 65537: 用户色谱图滤镜类型
        this.filterType = 65537;
        this.lookupPath = filterPath;
    }

    /**
     * 获取当前使用的滤镜类型.
     */
    public int getFilterType() {
        return filterType;
    }

    /**
     * 混合强度 [0.0，1.0]
     */
    public float getIntensity() {
        return intensity;
    }

    public boolean hasValues() {
        // True when a filter type is set or any float is not NaN; the path constructor always sets
        // a nonzero type, so a lookup filter counts even with no adjustments.
        return filterType != 0 || !Float.isNaN(brightness) || !Float.isNaN(exposure)
                || !Float.isNaN(contrast) || !Float.isNaN(saturation) || !Float.isNaN(whiteBalance)
                || !Float.isNaN(intensity) || !Float.isNaN(feather);
    }


    /**
     * 重置,还原默认值
     */
    public VisualFilterConfig reset() {

        // filterType and lookupPath are kept, so only the adjustments return to unset.
        brightness = Float.NaN;
        exposure = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        whiteBalance = Float.NaN;
        intensity = Float.NaN;
        feather = Float.NaN;
        return this;
    }

    /**
     * 设置视频色彩亮度,范围[-1，1],默认为{@link Float#NaN}。
     *
     * @param brightness 亮度值。
     */
    public VisualFilterConfig setBrightness(float brightness) {

        // Out-of-range input is ignored and the previous value kept: setBrightness(1.5) leaves
        // brightness unchanged, still NaN if never set.
        if (brightness >= -1 && brightness <= 1)
            this.brightness = brightness;
        return this;

    }

    /**
     * 设置视频色彩对比度, 范围[0，4],默认为{@link Float#NaN}
     *
     * @param contrast 对比度数值
     */
    public VisualFilterConfig setContrast(float contrast) {
        // As with brightness, values outside [0, 4] leave the current contrast as it is.
        if (contrast >= 0 && contrast <= 4)
            this.contrast = contrast;
        return this;
    }


    /**
     * 设置视频频色彩饱和度,范围[0，2],默认为{@link Float#NaN}。
     *
     * @param saturation 饱和度数值
     */
    public VisualFilterConfig setSaturation(float saturation) {
        if (saturation >= 0 && saturation <= 2)
            this.saturation = saturation;
        return this;
    }

    /**
     * 白平衡，范围[0，1],默认为{@link Float#NaN}。
     *
     * @param whiteBalance 白平衡数值
     */
    public VisualFilterConfig setWhiteBalance(float whiteBalance) {
        if (whiteBalance >= 0 && whiteBalance <= 1)
            this.whiteBalance = whiteBalance;
        return this;
    }

    /**
     * 特效滤镜的混合比例。
     *
     * @param alpha 混合强度. 范围[0f,1]
     * @return this本身。
     */
    public VisualFilterConfig applyIntensity(float alpha) {
        // Delegates to setIntensity, so values outside [0, 1] are ignored.
        setIntensity(alpha);
        return this;
    }

    /**
     * 设置等同于{@link #applyIntensity(float)}。
     */
    public VisualFilterConfig setIntensity(float intensity) {
        if (intensity >= 0 && intensity <= 1)
            this.intensity = intensity;
        return this;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor read for read, or values land in the
        // wrong fields.
        dest.writeInt(this.filterType);
        dest.writeFloat(this.brightness);
        dest.writeFloat(this.exposure);
        dest.writeFloat(this.contrast);
        dest.writeFloat(this.saturation);
        dest.writeFloat(this.whiteBalance);
        dest.writeFloat(this.intensity);
        dest.writeString(this.lookupPath);
        dest.writeFloat(this.feather);

    }

    /**
     * @hide
     */
    public VisualM.EffectParams toVisualParams() {
        VisualM.EffectParams effectParams = new VisualM.EffectParams();
        // Unset values are passed as NaN.
        effectParams.putFloat("brightness", brightness);
        effectParams.putFloat("contrast", contrast);
        effectParams.putFloat("exposure", exposure);
        effectParams.putFloat("saturation", saturation);
        effectParams.putFloat("whiteblance", whiteBalance);
        effectParams.putFloat("default", intensity);
        effectParams.putFloat("feather", feather);
        // The lookup path is added only for the 65537 type with a non-empty path, and in that case
        // intensity is also set as the params' duration.
        if (!TextUtils.isEmpty(lookupPath) && getFilterType() == 65537) {
            effectParams.putString("lookupfilterpath", lookupPath);
            effectParams.setDuration(intensity);
        }
        return effectParams;
    }


    /**
     * 内部使用
     *
     * @hide
     */
    @Override
    public VisualFilterConfig clone() {
        VisualFilterConfig config = new VisualFilterConfig();
        config.filterType = filterType;
        config.brightness = brightness;
        config.exposure = exposure;
        config.contrast = contrast;
        config.saturation = saturation;
        config.whiteBalance = whiteBalance;
        config.intensity = intensity;
        config.lookupPath = lookupPath;
        config.feather = feather;
        return config;
    }

    /**
     * 返回设置的滤镜色彩表路径
     */
    public String getLookupPath() {
        return lookupPath;
    }

    /**
     * Reads in writeToParcel's order: type, six floats through intensity, lookup path, then
     * feather.
     */
    protected VisualFilterConfig(Parcel in) {
        this.filterType = in.readInt();
        this.brightness = in.readFloat();
        this.exposure = in.readFloat();
        this.contrast = in.readFloat();
        this.saturation = in.readFloat();
        this.whiteBalance = in.readFloat();
        this.intensity = in.readFloat();
        this.lookupPath = in.readString();
        this.feather = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel source) {
            return new VisualFilterConfig(source);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };
}
