/*
 * Wraps one or more picture captions as a sticker whose times are set and read in milliseconds,
 * while the captions themselves hold seconds; it travels between screens as a Parcelable.
 */
package com.rd.veuisdk.model;

import android.os.Parcel;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;

/**
 * 贴纸：在视频中显示的图片(图片字幕CaptionLiteObject)，加到虚拟视频时逐个addSubtitle
 */
public class StickerInfo extends ISubStickerInfo {
    private ArrayList<CaptionLiteObject> captions = new ArrayList<>();

    /**
     * @param caption 贴纸图片，已设好显示区域与时间线
     */
    public StickerInfo(CaptionLiteObject caption) {
        captions.add(caption);
    }

    /**
     * 各图片的时间线(毫秒)
     */
    @Override
    public void setRange(long start, long end) {
        for (CaptionLiteObject caption : captions) {
            // Each millisecond value is narrowed to int before it is converted, and all captions
            // get the same span.
            caption.setTimeline(MediaUtils.toSeconds((int) start), MediaUtils.toSeconds((int) end));
        }
        // Tells the base class that the sticker changed.
        markChanged();
    }

    @Override
    public long getStart() {
        // Reads only the first caption, which the public constructor always adds, so all captions
        // are taken to share one span.
        return MediaUtils.toMillis(captions.get(0).getStartTime());
    }

    @Override
    public long getEnd() {
        return MediaUtils.toMillis(captions.get(0).getEndTime());
    }

    public ArrayList<CaptionLiteObject> getCaptions() {
        return captions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here, index then the caption list, must match the order read in the
        // Parcel constructor.
        dest.writeInt(this.index);
        dest.writeTypedList(captions);
    }

    protected StickerInfo(Parcel in) {
        this.index = in.readInt();
        // Fills the list that the field initializer has already created.
        in.readTypedList(captions, CaptionLiteObject.CREATOR);
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel source) {
            return new StickerInfo(source);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };
}
