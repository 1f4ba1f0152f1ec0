/*
 * Holds a start, end and layer triple that can be sent through a Parcel; only the constructors set
 * its values.
 */
package com.rd.veuisdk.model;

import android.os.Parcel;

public class ISpan implements android.os.Parcelable {

    private int start = 0;
    private int end = 0;
    private int layer = 0;

    public ISpan(int start, int end, int layer) {
        this.start = start;
        this.end = end;
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the three ints back in this order, so both must change
        // together.
        dest.writeInt(this.start);
        dest.writeInt(this.end);
        dest.writeInt(this.layer);
    }

    /**
     * CREATOR calls this to rebuild a span from a parcel.
     */
    protected ISpan(Parcel in) {
        this.start = in.readInt();
        this.end = in.readInt();
        this.layer = in.readInt();

    }

    public static final Creator<ISpan> CREATOR = new Creator<ISpan>() {
        @Override
        public ISpan createFromParcel(Parcel source) {
            return new ISpan(source);
        }

        @Override
        public ISpan[] newArray(int size) {
            return new ISpan[size];
        }
    };
}
