/*
 * Parcelable bundle of a rotation angle, a clip rectangle and a FlipType, set at construction and
 * read through getters.
 */
package com.rd.veuisdk.model;

import android.graphics.RectF;
import android.os.Parcel;

import com.rd.vecore.models.FlipType;

public class RCInfo implements android.os.Parcelable {
    private int angle;
    private RectF clipRect;
    private FlipType flipType;

    /**
     * Stores the rectangle reference as given, so later changes to that RectF show through
     * getClipRect.
     */
    public RCInfo(int angle, RectF clipRect, FlipType flipType) {
        this.angle = angle;
        this.clipRect = clipRect;
        this.flipType = flipType;
    }

    public int getAngle() {
        return angle;
    }

    public RectF getClipRect() {
        return clipRect;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    @Override
    public String toString() {
        return "RCInfo{" +
                "angle=" + angle +
                ", clipRectF=" + clipRect +
                ", flipType=" + flipType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored as its ordinal, with -1 standing for null. Reading maps it back
        // through FlipType.values(), so the order of the enum's constants must match on both
        // sides.
        dest.writeInt(this.flipType == null ? -1 : this.flipType.ordinal());
        dest.writeInt(this.angle);
        dest.writeParcelable(this.clipRect, flags);
    }

    /**
     * Reads flip type, angle and then rectangle, the same order writeToParcel uses.
     */
    protected RCInfo(Parcel in) {
        int tmpFlipType = in.readInt();
        this.flipType = tmpFlipType == -1 ? null : FlipType.values()[tmpFlipType];
        this.angle = in.readInt();
        this.clipRect = in.readParcelable(RectF.class.getClassLoader());
    }

    public static final Creator<RCInfo> CREATOR = new Creator<RCInfo>() {
        @Override
        public RCInfo createFromParcel(Parcel source) {
            return new RCInfo(source);
        }

        @Override
        public RCInfo[] newArray(int size) {
            return new RCInfo[size];
        }
    };
}
