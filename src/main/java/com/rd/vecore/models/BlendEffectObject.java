/*
 * Describes a blend effect that combines the primary media with a secondary image under a chosen
 * mode, with intensity, opacity, fade times, order, label and an enabled flag. A missing secondary
 * name means the primary blends with itself, which isSameAsPrimary reports. clone copies every
 * field into a new object, and the Parcelable writer and reader share one fixed field order.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 混合效果对象
 */
public class BlendEffectObject implements Parcelable {
    private String primaryName;//图A-> 当前媒体资源
    private String secondaryName;//图B-> 混合效果对应的图,为空时视为与图A相同
    private BlendMode blendMode;//混合模式
    private float intensity = 0f;//混合程度
    private float opacity = 0f;//透明度
    /**
     * This is false until setEnabled is called.
     */
    private boolean enabled;//效果是否启用
    private String label;//当前效果类型名称 可选
    private float fadeOut,//淡出时间
            fadeIn;//淡入时间
    /**
     * Only set and parcelled here; this code does nothing else with it.
     */
    private int order;//排版顺序

    /**
     * @param primaryName:当前媒体资源
     * @param blendMode:混合模式
     */
    public BlendEffectObject(String primaryName, BlendMode blendMode) {
        this.primaryName = primaryName;
        this.blendMode = blendMode;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public BlendEffectObject setSecondaryName(String secondaryName) {
        this.secondaryName = secondaryName;
        return this;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getLabel() {
        return label;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public float getIntensity() {
        return intensity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 与主图是同一张
     */
    public boolean isSameAsPrimary() {
        // A null or empty secondary name counts as the primary, so an object with no secondary
        // image reports true; otherwise the names are compared exactly and null-safely.
        if (TextUtils.isEmpty(secondaryName))
            return true;
        return TextUtils.equals(secondaryName, primaryName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.primaryName);
        dest.writeString(this.secondaryName);
        // The mode is stored by ordinal with -1 for null, so inserting new constants before
        // existing ones changes how stored values map back.
        dest.writeInt(this.blendMode == null ? -1 : this.blendMode.ordinal());
        dest.writeFloat(this.intensity);
        dest.writeFloat(this.opacity);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.label);
        dest.writeInt(this.order);
        // fadeIn is written before fadeOut, and the Parcel constructor reads them in that same
        // order.
        dest.writeFloat(this.fadeIn);
        dest.writeFloat(this.fadeOut);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getOpacity() {
        return opacity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum BlendMode {
        /**
         * 屏幕模式
         */
        SCREEN,
        /**
         * 蒙版模式
         */
        MASK,
    }

    @Override
    public BlendEffectObject clone( ) {
        // Every field is a primitive, an enum or a String, so this field-by-field copy shares no
        // mutable state with the original.
        BlendEffectObject temp = new BlendEffectObject(primaryName,blendMode);
        temp.secondaryName = secondaryName;
        temp.intensity = intensity;
        temp.opacity = opacity;
        temp.enabled = enabled;
        temp.label = label;
        temp.order = order;
        temp.fadeIn = fadeIn;
        temp.fadeOut = fadeOut;
        return temp;
    }

    public void setFadeIn(float fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFadeOut(float fadeOut) {
        this.fadeOut = fadeOut;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public static final Parcelable.Creator<BlendEffectObject> CREATOR = new
            Parcelable.Creator<BlendEffectObject>() {
                @Override
                public BlendEffectObject createFromParcel(Parcel source) {
                    return new BlendEffectObject(source);
                }

                @Override
                public BlendEffectObject[] newArray(int size) {
                    return new BlendEffectObject[size];
                }
            };

    protected BlendEffectObject(Parcel in) {
        this.primaryName = in.readString();
        this.secondaryName = in.readString();
        int tmpBlendMode = in.readInt();
        // -1 restores a null mode, and any other value indexes BlendMode directly.
        this.blendMode = tmpBlendMode == -1 ? null : BlendMode.values()[tmpBlendMode];
        this.intensity = in.readFloat();
        this.opacity = in.readFloat();
        this.enabled = in.readByte() != 0;
        this.label = in.readString();
        this.order = in.readInt();
        this.fadeIn = in.readFloat();
        this.fadeOut = in.readFloat();
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
