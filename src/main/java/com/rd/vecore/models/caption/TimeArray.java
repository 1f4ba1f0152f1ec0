/*
 * Holds an int start and end time, read from and written to an Android Parcel in that order; its
 * one constructor reads from a Parcel.
 */
package com.rd.vecore.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时间段
 */
public class TimeArray implements Parcelable {
    private int startTime;// 起始时间
    private int endTime;// 结束时间

    protected TimeArray(Parcel in) {
        this.startTime = in.readInt();
        this.endTime = in.readInt();
    }

    public int getStartTime() {
        return startTime;
    }

    public int getDuration() {
        // End minus start, e.g. 1000 to 3500 gives 2500; it goes negative when end is before
        // start.
        return endTime - startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(startTime);
        out.writeInt(endTime);
    }

    public static final Parcelable.Creator<TimeArray> CREATOR = new Parcelable.Creator<TimeArray>() {
        @Override
        public TimeArray createFromParcel(Parcel source) {
            return new TimeArray(source);
        }

        @Override
        public TimeArray[] newArray(int size) {
            return new TimeArray[size];
        }
    };
}
