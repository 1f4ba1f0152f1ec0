/*
 * Holds one media item's adjustment values (brightness, contrast, saturation, sharpen, white,
 * vignette and a vignette id) together with a filter index, a filter mode and a lookup config, and
 * carries them across a Parcel. The float adjustments start as NaN and the vignette id as -1 until
 * a setter changes them. writeToParcel and the Parcel constructor must keep the same field order.
 * clone builds the copy through the three-argument constructor, then copies the remaining fields.
 */
package com.rd.veuisdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.models.VisualFilterConfig;

/**
 * 媒体参数
 */

public class IMediaParamImp implements VisualFilterSettings, Parcelable {
    /**
     * Rebuilds instances from a Parcel through the protected constructor, and creates arrays for
     * Parcel array reads.
     */
    public static final Creator<IMediaParamImp> CREATOR = new Creator<IMediaParamImp>() {
        @Override
        public IMediaParamImp createFromParcel(Parcel in) {
            return new IMediaParamImp(in);
        }

        @Override
        public IMediaParamImp[] newArray(int size) {
            return new IMediaParamImp[size];
        }
    };
    /**
     * 图片、视频帧的 亮度值
     */
    private float mBrightness = Float.NaN;
    /**
     * 图片、视频帧的 对比度值
     */
    private float mContrast = Float.NaN;
    /**
     * 图片、视频帧的 饱和度值
     */
    private float mSaturation = Float.NaN;

    /**
     * 图片、视频帧的 锐化值
     */
    private float mSharpen = Float.NaN;
    /**
     * 图片、视频帧的 色温值
     */
    private float mWhite = Float.NaN;
    /**
     * 图片、视频帧的 暗角 强度 值
     */
    private float mVignette = Float.NaN;

    /**
     * Stays -1 until setVignetteId is called.
     */
    private int mVignetteId = -1;

    /**
     * Read and written through the getFilterIndex and setFilterIndex overrides.
     */
    private int nFilterMenuIndex = 0;

    private int mCurrentFilterType = 0;
    /**
     * Written as a nested Parcelable, so VisualFilterConfig must be able to restore itself from a
     * Parcel.
     */
    private VisualFilterConfig lookupConfig;

    /**
     * Leaves all six adjustments NaN, the vignette id -1, the filter index and mode 0 and the
     * config null.
     */
    public IMediaParamImp() {
    }


    public void setBrightness(float mBrightness) {
        this.mBrightness = mBrightness;
    }

    public float getBrightness() {
        return mBrightness;
    }

    public void setSaturation(float saturation) {
        this.mSaturation = saturation;
    }

    public void setSharpen(float mSharpen) {
        this.mSharpen = mSharpen;
    }

    public void setVignette(float mVignette) {
        this.mVignette = mVignette;
    }

    public void setWhite(float mWhite) {
        this.mWhite = mWhite;
    }

    @Override
    public int getFilterIndex() {
        return nFilterMenuIndex;
    }

    public float getContrast() {
        return mContrast;
    }

    @Override
    public VisualFilterConfig getFilterConfig() {
        return lookupConfig;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public float getSharpen() {
        return mSharpen;
    }

    public float getVignette() {
        return mVignette;
    }

    public int getVignetteId() {
        return mVignetteId;
    }

    public float getWhite() {
        return mWhite;
    }

    @Override
    public String toString() {
        return "IMediaParamImp{" +
                "mBrightness=" + mBrightness +
                ", mContrast=" + mContrast +
                ", mSaturation=" + mSaturation +
                ", mSharpen=" + mSharpen +
                ", mWhite=" + mWhite +
                ", mVignette=" + mVignette +
                ", mVignetteId=" + mVignetteId +
                ", nFilterMenuIndex=" + nFilterMenuIndex +
                ", mCurrentFilterType=" + mCurrentFilterType +
                ", lookupConfig=" + lookupConfig +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is the wire format: six floats, three ints, then the config. Any new field must
     * sit at the same position here and in the Parcel constructor, or every later value will be
     * misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.mBrightness);
        dest.writeFloat(this.mContrast);
        dest.writeFloat(this.mSaturation);
        dest.writeFloat(this.mSharpen);
        dest.writeFloat(this.mWhite);
        dest.writeFloat(this.mVignette);
        dest.writeInt(this.mVignetteId);
        dest.writeInt(this.nFilterMenuIndex);
        dest.writeInt(this.mCurrentFilterType);
        dest.writeParcelable(this.lookupConfig, flags);
    }


    @Override
    public void setFilterIndex(int index) {
        this.nFilterMenuIndex = index;
    }

    public void setContrast(float contrast) {
        this.mContrast = contrast;
    }

    /**
     * Copies every field, but lookupConfig is passed by reference, so the copy and the original
     * share one config object.
     */
    @Override
    public IMediaParamImp clone() {
        IMediaParamImp copy = new IMediaParamImp(nFilterMenuIndex, mCurrentFilterType, lookupConfig);
        copy.mBrightness = mBrightness;
        copy.mContrast = mContrast;
        copy.mSaturation = mSaturation;
        copy.mSharpen = mSharpen;
        copy.mWhite = mWhite;
        copy.mVignette = mVignette;
        copy.mVignetteId = mVignetteId;

        return copy;
    }

    @Override
    public void setFilterMode(int mCurrentFilterType) {
        this.mCurrentFilterType = mCurrentFilterType;
    }

    public void setVignetteId(int mVignetteId) {
        this.mVignetteId = mVignetteId;
    }

    @Override
    public void setFilterConfig(VisualFilterConfig config) {
        this.lookupConfig = config;
    }

    @Override
    public int getFilterMode() {
        return mCurrentFilterType;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and uses VisualFilterConfig's class loader
     * for the nested config.
     */
    protected IMediaParamImp(Parcel in) {
        this.mBrightness = in.readFloat();
        this.mContrast = in.readFloat();
        this.mSaturation = in.readFloat();
        this.mSharpen = in.readFloat();
        this.mWhite = in.readFloat();
        this.mVignette = in.readFloat();
        this.mVignetteId = in.readInt();
        this.nFilterMenuIndex = in.readInt();
        this.mCurrentFilterType = in.readInt();
        this.lookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    /**
     * Sets only the filter fields; the adjustments stay NaN and the vignette id stays -1.
     */
    public IMediaParamImp(int nFilterMenuIndex, int mCurrentFilterType, VisualFilterConfig lookupConfig) {
        this.nFilterMenuIndex = nFilterMenuIndex;
        this.mCurrentFilterType = mCurrentFilterType;
        this.lookupConfig = lookupConfig;
    }

}
