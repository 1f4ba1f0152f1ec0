/*
 * Describes one mask (a type, a source string, a position, a bounding rectangle, a size and a
 * feather amount) that can be parcelled and cloned. writeToParcel and the Parcel constructor use
 * the same field order, and clone returns a copy with its own rectangle.
 */
package com.rd.vecore.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class MaskObject implements Parcelable {
    private MaskType type;
    private String source;
    private float positionX, positionY;
    private RectF rect;
    private int width, height;
    private float feather;

    public MaskObject() {
        // A fresh instance starts with an empty, non-null rectangle and zero feather.
        rect = new RectF();
        feather = 0;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is encoded as -1, which the Parcel constructor maps back to null. Any other
        // value is an index into MaskType.values().
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(source);
        dest.writeFloat(this.positionX);
        dest.writeFloat(this.positionY);
        dest.writeParcelable(this.rect, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeFloat(this.feather);
    }

    public String getSource() {
        return source;
    }

    @Override
    public MaskObject clone() {
        MaskObject snapshotObject = new MaskObject();
        snapshotObject.setSource(getSource());
        snapshotObject.type = this.type;
        snapshotObject.positionX = this.positionX;
        snapshotObject.positionY = this.positionY;
        // A new RectF is made so that edits to the clone's rectangle do not reach this instance.
        snapshotObject.rect = rect == null ? null : new RectF(rect);
        snapshotObject.width = width;
        snapshotObject.height = height;
        snapshotObject.feather = feather;
        return snapshotObject;
    }

    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel source) {
            return new MaskObject(source);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };

    protected MaskObject(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : MaskType.values()[tmpType];
        this.source = in.readString();
        this.positionX = in.readFloat();
        this.positionY = in.readFloat();
        // This reads back the rectangle written by writeParcelable. Each read must stay in the
        // same position as its matching write.
        this.rect = in.readParcelable(RectF.class.getClassLoader());
        this.width = in.readInt();
        this.height = in.readInt();
        this.feather = in.readFloat();
    }
}
