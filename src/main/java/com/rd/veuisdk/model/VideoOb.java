/*
 * Carries a medium's edit ranges, source and kind as a Parcelable, and fromPath builds one
 * covering the whole file.
 */
package com.rd.veuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.VirtualVideo;

/**
 * 附加在媒体(MediaObject.setUserData)上的编辑信息：截取范围、来源与内容类型
 */
public class VideoOb implements Parcelable {
    /**
     * 1 marks a special scene (a text picture), 0 any other medium
     */
    public int type;
    /**
     * 截取的开始、结束时间(秒)，随变速缩放
     */
    public float startTime;
    public float endTime;
    /**
     * The record and trim ranges are stored and carried through the parcel exactly as passed in.
     */
    public float recordStart;
    public float recordEnd;
    public float trimStart;
    public float trimEnd;
    /**
     * 1 when the medium is a text picture described by extPicInfo
     */
    public int isExtPic;
    public ExtPicInfo extPicInfo;
    /**
     * Where the medium came from: 0 not known (the sort screen keeps it), 1 a path picked in the
     * album, 2 added in the sort screen
     */
    public int extType;
    /**
     * 1 marks a text item, any other value a plain video or image
     */
    public int contentType;

    /**
     * type and contentType are not set here and stay 0 until assigned.
     */
    public VideoOb(float startTime, float endTime, float recordStart, float recordEnd, float trimStart,
                   float trimEnd, int isExtPic, ExtPicInfo extPicInfo, int extType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordStart = recordStart;
        this.recordEnd = recordEnd;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.isExtPic = isExtPic;
        this.extPicInfo = extPicInfo;
        this.extType = extType;
    }

    /**
     * The whole length of the medium at path; an unreadable file gives a zero range.
     */
    public static VideoOb fromPath(String path) {
        float duration = Math.max(0, VirtualVideo.getMediaInfo(path, null));
        // For a 12.5 s file all three ranges become 0 to 12.5, and extType 1 marks it as an album
        // pick.
        return new VideoOb(0, duration, 0, duration, 0, duration, 0, null, 1);
    }

    /**
     * Reads the eleven values in the same order that writeToParcel writes them, so a field added
     * to one must be added at the same place in the other.
     */
    protected VideoOb(Parcel in) {
        type = in.readInt();
        startTime = in.readFloat();
        endTime = in.readFloat();
        recordStart = in.readFloat();
        recordEnd = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        isExtPic = in.readInt();
        // Uses the class loader of ExtPicInfo so that its parcelable can be rebuilt; a null
        // written for extPicInfo comes back as null.
        extPicInfo = in.readParcelable(ExtPicInfo.class.getClassLoader());
        extType = in.readInt();
        contentType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        dest.writeFloat(recordStart);
        dest.writeFloat(recordEnd);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeInt(isExtPic);
        dest.writeParcelable(extPicInfo, flags);
        dest.writeInt(extType);
        dest.writeInt(contentType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoOb> CREATOR = new Creator<VideoOb>() {
        @Override
        public VideoOb createFromParcel(Parcel in) {
            return new VideoOb(in);
        }

        @Override
        public VideoOb[] newArray(int size) {
            return new VideoOb[size];
        }
    };
}
