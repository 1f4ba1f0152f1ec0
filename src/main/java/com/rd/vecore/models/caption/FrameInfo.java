/*
 * Pairs an int index with a path in public fields and passes them through an Android Parcel.
 */
package com.rd.vecore.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

public class FrameInfo implements Parcelable {
    public int index;
    public String path;

    public FrameInfo(final int index, final String path) {
        this.index = index;
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(index);
        // The Parcel constructor reads index before path, so this write order must stay the same.
        out.writeString(path);
    }

    protected FrameInfo(Parcel in) {
        this.index = in.readInt();
        this.path = in.readString();
    }

    public static final Parcelable.Creator<FrameInfo> CREATOR = new Parcelable.Creator<FrameInfo>() {
        @Override
        public FrameInfo createFromParcel(Parcel source) {
            return new FrameInfo(source);
        }

        @Override
        public FrameInfo[] newArray(int size) {
            return new FrameInfo[size];
        }
    };
}
