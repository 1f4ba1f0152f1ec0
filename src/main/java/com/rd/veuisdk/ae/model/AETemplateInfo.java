/*
 * Holds one AE template's listing data and, after download, the paths of its package and extracted
 * project file, and carries it between Android components as a Parcelable. Values are set one by
 * one through setters, except aspect ratio and media counts, which have combined setters. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together; adding a field to one but not the other shifts every later read.
 */
package com.rd.veuisdk.ae.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AE模板：列表中的名称、图标、预览视频、下载地址、更新时间、画面比例和需要的文字/图片/视频数；
 * 下载后为模板包的路径及包中AE工程(json)的路径
 */
public class AETemplateInfo implements Parcelable {
    private String name;
    private String icon;
    private String url;
    private String videoUrl;
    private long updateTime;
    private float aspectRatio;
    /**
     * Numbers of picture, text and video slots, all set together through setMediaCounts.
     */
    private int pictureCount, textCount, videoCount;
    /**
     * 模板包(zip)
     */
    private String dataPath;
    /**
     * 解压后的AE工程文件
     */
    private String configPath;

    public AETemplateInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * @param aspectRatio 宽高比，大于0时使用
     * @param width       画面宽，比例未给出时与高一起算出比例
     * @param height      画面高
     */
    public void setAspectRatio(float aspectRatio, int width, int height) {
        // An explicit ratio wins; otherwise it is derived from the size, e.g. 1280 by 720 gives
        // 1280 / 720f ≈ 1.778. When neither is usable the previous value stays, which is 0 for a
        // new object.
        if (aspectRatio > 0) {
            this.aspectRatio = aspectRatio;
        } else if (width > 0 && height > 0) {
            // The float cast avoids integer division, which would turn 720 by 1280 into 0.
            this.aspectRatio = width / (float) height;
        }
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public int getTextCount() {
        return textCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setMediaCounts(int pictureCount, int textCount, int videoCount) {
        this.pictureCount = pictureCount;
        this.textCount = textCount;
        this.videoCount = videoCount;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    /**
     * Rebuilds an instance from a Parcel; CREATOR calls it.
     */
    protected AETemplateInfo(Parcel in) {
        name = in.readString();
        icon = in.readString();
        url = in.readString();
        videoUrl = in.readString();
        updateTime = in.readLong();
        aspectRatio = in.readFloat();
        pictureCount = in.readInt();
        textCount = in.readInt();
        videoCount = in.readInt();
        dataPath = in.readString();
        configPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(videoUrl);
        dest.writeLong(updateTime);
        dest.writeFloat(aspectRatio);
        dest.writeInt(pictureCount);
        dest.writeInt(textCount);
        dest.writeInt(videoCount);
        dest.writeString(dataPath);
        dest.writeString(configPath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    /**
     * Required by Parcelable: Android uses it to recreate instances, and arrays of them, when
     * unparcelling.
     */
    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };
}
