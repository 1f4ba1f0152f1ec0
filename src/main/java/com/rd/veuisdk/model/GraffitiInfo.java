/*
 * Holds one drawn overlay image file with its timeline range, and builds a CaptionLiteObject that
 * shows that image over the range. The int timeline values are converted with MediaUtils.toSeconds
 * whenever they are pushed into the lite object. Once createLiteObject has run, setTimeline and
 * setTimelineTo keep the object in step. relocateTo copies the image into another directory and
 * rebuilds the lite object for the new path.
 */
package com.rd.veuisdk.model;

import com.rd.vecore.ae.MediaUtils;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.device.FileUtils;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.veuisdk.utils.ViewUtils;

import java.io.File;

public class GraffitiInfo implements Parcelable {

    /**
     * Set from hashCode() in the public constructor and carried through parcels, so a restored
     * copy reports the same value as the instance it came from.
     */
    private int hash = 0;
    private int timelineFrom;
    private int timelineTo;
    private String path;
    private CaptionLiteObject liteObject;

    private GraffitiInfo() {
    }

    public GraffitiInfo(int timelineFrom, int timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
        hash = hashCode();
    }

    public GraffitiInfo relocateTo(String path) {
        if (FileUtils.exists(path)) {
            // This is a substring test: when the current path already contains the target
            // directory string, no copy is made and the lite object is left as is.
            if (!this.path.contains(path)) {//not yet inside the target directory
                File f = new File(this.path);
                String name = f.getName();
                File newFile = new File(path, name);
                FileUtils.copyFile(f, newFile, null);
                // The path is switched only after the copy, and the lite object is then rebuilt so
                // that it reads the new file.
                this.path = newFile.getAbsolutePath();
                createLiteObject();
            }
        }

        return this;
    }


    /**
     * Compares only the range and the path, ignoring hash and lite object; two null paths count as
     * equal.
     */
    public boolean isSameAs(GraffitiInfo newInfo) {
        if (newInfo == null) {
            return false;
        }

        return timelineFrom == newInfo.timelineFrom &&
                timelineTo == newInfo.timelineTo &&
                TextUtils.equals(path, newInfo.path);

    }

    public void setTimeline(int timelineFrom, int timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;

        applyTimeline();
    }

    /**
     * Does nothing until createLiteObject has produced an object.
     */
    private void applyTimeline() {
        if (liteObject != null) {
            liteObject.setTimeline(MediaUtils.toSeconds(timelineFrom), MediaUtils.toSeconds(timelineTo));
        }
    }


    public int getHash() {
        return hash;
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    public String getPath() {
        return path;
    }


    public int getTimelineFrom() {
        return timelineFrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    @Override
    public String toString() {
        return "GraffitiInfo{" +
                "mTimelineFrom=" + timelineFrom +
                ", mTimelineTo=" + timelineTo +
                ", mPath='" + path + '\'' +
                ", mLiteObject=" + liteObject +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.timelineFrom);
        dest.writeInt(this.timelineTo);
        dest.writeString(this.path);
        dest.writeParcelable(this.liteObject, flags);
        // The hash goes last, and the Parcel constructor reads the fields back in this same order.
        dest.writeInt(this.hash);
    }

    protected GraffitiInfo(Parcel in) {
        this.timelineFrom = in.readInt();
        this.timelineTo = in.readInt();
        this.path = in.readString();
        this.liteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        this.hash = in.readInt();
    }

    /**
     * Does not rebuild the lite object, so call createLiteObject afterwards for the new path to be
     * shown.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setTimelineTo(int timelineTo) {
        this.timelineTo = timelineTo;
        applyTimeline();
    }

    private void setLiteObject(CaptionLiteObject liteObject) {
        this.liteObject = liteObject;
    }

    public void createLiteObject() {

        try {
            // On any exception the stack trace is printed and the previous lite object, possibly
            // null, is kept.
            CaptionLiteObject liteObject = new CaptionLiteObject(null, path);

            liteObject.setShowRect(new RectF(0, 0, 1, 1));

            liteObject.setTimeline(MediaUtils.toSeconds(timelineFrom),
                    MediaUtils.toSeconds(timelineTo));

            setLiteObject(liteObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<GraffitiInfo> CREATOR = new Creator<GraffitiInfo>() {
        @Override
        public GraffitiInfo createFromParcel(Parcel source) {
            return new GraffitiInfo(source);
        }

        @Override
        public GraffitiInfo[] newArray(int size) {
            return new GraffitiInfo[size];
        }
    };
}
