/*
 * Timeline item that wraps a DewatermarkObject and a display rectangle. The range lives only
 * inside the object: setters convert values with MediaUtils.toSeconds, and getStart/getEnd convert
 * them back with MediaUtils.toMillis. Range setters also mark the item changed. The copy
 * constructor and copyFrom give the copy its own DewatermarkObject and RectF.
 */
package com.rd.veuisdk.model;

import com.rd.vecore.ae.MediaUtils;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.veuisdk.utils.ViewUtils;

public class MOInfo extends ICommon {

    private RectF showRect = new RectF();
    private DewatermarkObject dewatermarkObject;

    public MOInfo() {
        dewatermarkObject = new DewatermarkObject();
    }

    /**
     * Must read in the order writeToParcel writes: index, length, object, then rectangle; the
     * changed flag is not carried.
     */
    protected MOInfo(Parcel in) {
        this.index = in.readInt();
        this.length = in.readInt();
        this.dewatermarkObject = in.readParcelable(DewatermarkObject.class.getClassLoader());
        this.showRect = in.readParcelable(RectF.class.getClassLoader());
    }

    public void setShowRect(RectF showRect) {
        // A null rectangle is ignored, so the previous one and the object's display rect stay
        // unchanged.
        if (null != showRect) {
            this.showRect = showRect;
            dewatermarkObject.setDisplayRect(showRect);
        }
    }

    @Override
    public void setRange(long start, long end) {
        setRange(start, end, true);
    }

    /**
     * The compute flag goes straight to DewatermarkObject.setTimeline; the two-argument overload
     * passes true.
     */
    public void setRange(long start, long end, boolean compute) {
        // Both longs are narrowed to int before conversion.
        dewatermarkObject.setTimeline(MediaUtils.toSeconds((int) start), MediaUtils.toSeconds((int) end), compute);
        markChanged();
    }

    public void setTimelineTo(long startTime) {
        setTimelineTo(startTime, true);
    }

    /**
     * Despite the parameter name, the value becomes the end of the range, and the current start is
     * kept.
     */
    public void setTimelineTo(long startTime, boolean compute) {
        dewatermarkObject.setTimeline(dewatermarkObject.getStartTimeline(), MediaUtils.toSeconds((int) startTime), compute);
        markChanged();
    }

    @Override
    public long getStart() {
        return MediaUtils.toMillis(dewatermarkObject.getStartTimeline());
    }

    @Override
    public long getEnd() {
        return MediaUtils.toMillis(dewatermarkObject.getEndTimeline());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only start, end, index and length; the rectangle and other object state
        // are not compared.
        if (null != obj && obj instanceof MOInfo) {
            MOInfo other = (MOInfo) obj;
            return getEnd() == other.getEnd()
                && getStart() == other.getStart()
                && getIndex() == other.getIndex()
                && getLength() == other.getLength();
        }
        return false;
    }

    public DewatermarkObject getObject() {
        return dewatermarkObject;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public void reset() {
        if (null != dewatermarkObject)
            dewatermarkObject.releaseEffect();
    }

    @Override
    public String toString() {
        return "MOInfo{" +
            " id=" + index +
            ", mObject=" + dewatermarkObject +
            ", styleId=" + length +
            ", changed=" + changed +
            ", mShowRectF=" + showRect +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.length);
        dest.writeParcelable(this.dewatermarkObject, flags);
        dest.writeParcelable(this.showRect, flags);
    }

    public MOInfo(MOInfo other) {
        this.index = other.index;
        this.length = other.length;
        this.dewatermarkObject = new DewatermarkObject(other.getObject());
        this.showRect = new RectF(other.showRect);
        // The copy constructor keeps the changed flag, whereas copyFrom leaves this item's flag as
        // it was.
        this.changed = other.isChanged();
    }

    @Override
    public MOInfo clone() {
        return new MOInfo(this);
    }

    public void copyFrom(MOInfo other) {
        this.index = other.index;
        this.length = other.length;
        this.dewatermarkObject = new DewatermarkObject(other.getObject());
        this.showRect = new RectF(other.showRect);
    }

    public static final Creator<MOInfo> CREATOR = new Creator<MOInfo>() {
        @Override
        public MOInfo createFromParcel(Parcel source) {
            return new MOInfo(source);
        }

        @Override
        public MOInfo[] newArray(int size) {
            return new MOInfo[size];
        }
    };
}
