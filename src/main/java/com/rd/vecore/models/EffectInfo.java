/*
 * Holds one timed effect (a filter id, an EffectType, start and end times, plus an arbitrary tag
 * and a held object) and moves it across a Parcel. writeToParcel emits a marker string, a version,
 * the filter id, a tag-encoding code with its payload, the type ordinal and the two times. The
 * Parcel constructor reads these back in that same order. clone copies every field into a new
 * instance and shares the tag and object references.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EffectInfo implements Parcelable, ObjectHolder {
    /**
     * These initial values stay in place whenever a field is not overwritten, including a parcel
     * read that lacks the leading marker string.
     */
    private EffectType mEffectType = EffectType.NONE;
    private int nFilterId = -1;
    private float mStartTime;
    private float mEndTime;
    private Object mTag;
    private Object mObject;


    public EffectInfo(int nFilterId) {
        setFilterId(nFilterId);
    }

    public void setFilterId(int nFilterId) {
        this.nFilterId = nFilterId;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public float getEndTime() {
        return mEndTime;
    }

    public int getFilterId() {
        return nFilterId;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public Object getTag() {
        return mTag;
    }

    @Override
    public String toString() {
        return "EffectInfo{" +
                "mEffectType=" + mEffectType +
                ", nFilterId=" + nFilterId +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mTag=" + mTag +
                ", mObject=" + mObject +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FILE_TAG);
        dest.writeInt(SAVE_VERSION);
        dest.writeInt(nFilterId);

        // The tag is written by the first of these interfaces it implements. A null tag, or one
        // that is neither Parcelable nor Serializable, gets only METHOD_3 and reads back as null.
        if (mTag instanceof Parcelable) {
            dest.writeInt(METHOD_1);
            dest.writeParcelable((Parcelable) mTag, flags);

        } else if (mTag instanceof Serializable) {
            dest.writeInt(METHOD_2);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(METHOD_3);
        }

        // The type is stored as its ordinal, so reordering the EffectType constants changes how
        // existing parcels decode.
        dest.writeInt(mEffectType.ordinal());

        dest.writeFloat(mStartTime);
        // mObject is not written, so an unparcelled instance has a null object.
        dest.writeFloat(mEndTime);
    }

    public void setType(EffectType mEffectType) {
        this.mEffectType = mEffectType;
    }

    public EffectType getType() {
        return mEffectType;
    }

    @Override
    public EffectInfo clone() {
        // The tag and object references are shared, not duplicated, so changes to a mutable tag
        // show in both copies.
        EffectInfo theEffectInfo = new EffectInfo();
        theEffectInfo.setFilterId(getFilterId());
        theEffectInfo.setTime(getStartTime(), getEndTime());
        theEffectInfo.setType(getType());
        theEffectInfo.setObject(getObject());
        theEffectInfo.setTag(getTag());
        return theEffectInfo;
    }

    public void setTime(float startTime, float endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public EffectInfo() {
    }

    @Override
    public void setObject(Object object) {
        mObject = object;
    }

    @Override
    public Object getObject() {
        return mObject;
    }

    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel source) {
            return new EffectInfo(source);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };

    private final static String FILE_TAG = "181229EffectInfo";
    private final static int SAVE_VERSION = 0x01;
    private final static int METHOD_1 = -200; // 方法 Parcelable
    private final static int METHOD_2 = -201; // 方法 Serializable
    private final static int METHOD_3 = -202; // 什么也不处理

    protected EffectInfo(Parcel in) {
        // The start position is saved so that a parcel without the marker can be rewound and read
        // from its first value.
        int oldPos = in.dataPosition();
        String tag = in.readString();
        if (FILE_TAG.equals(tag)) {

            int version = in.readInt();
            nFilterId = in.readInt();
            int method = in.readInt();

            switch (method) {
                case METHOD_1:
                    mTag = in.readParcelable(EffectInfo.class.getClassLoader());
                    break;
                case METHOD_2:
                    mTag = in.readSerializable();
                    break;
                default:
                    mTag = null;
                    break;
            }
        } else {
            // After the rewind, the next read is the type ordinal, so such a parcel carries only
            // the type and the times. The filter id stays -1 and the tag stays null.
            in.setDataPosition(oldPos);
        }
        // This read happens for both layouts, after the optional header, and it must match the
        // ordinal written by writeToParcel.
        mEffectType = EffectType.values()[in.readInt()];

        mStartTime = in.readFloat();
        mEndTime = in.readFloat();

    }
}
