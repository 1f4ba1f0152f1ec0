package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.Locale;

/**
 * Video clip object, an {@code ImageObject} with clip points, speed and audio settings.
 */
public class VideoObject extends ImageObject {
    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel source) {
            VideoObject videoObject = new VideoObject();
            videoObject.restoreFromParcel(source);
            return videoObject;
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };
    /**
     * Held only in Java, not in native data, so it is copied and parcelled explicitly.
     */
    private boolean reversed;

    /**
     * Instantiates a new VideoObject.
     *
     * @param length the length
     * @param hi     the high slot
     * @param lo     the slot
     */
    public VideoObject(final int length, int hi, int lo) {
        // Defaults for a new clip: factor 100, play mode 1 and clip mode 0.
        setLength(length);
        setHighSlot(hi);
        setSlot(lo);
        setFactor(100);
        setMode(1);
        setClipMode(0);
    }

    /**
     * Instantiates a new VideoObject.
     *
     * @param mediaPath    the video media path
     * @param length       the length
     * @param hi           the high slot
     * @param lo           the slot
     * @param reversePlay  the reverse play
     */
    public VideoObject(String mediaPath, int length, int hi, int lo, boolean reversePlay) {
        this(length, hi, lo);
        setPath(mediaPath);
        setReversed(reversePlay);
    }

    /**
     * Instantiates an empty VideoObject, used when restoring from a parcel.
     */
    private VideoObject() {
    }

    /**
     * Instantiates a new VideoObject as a copy for the given VideoObject.
     *
     * @param original the original
     */
    public VideoObject(VideoObject original) {
        super(original);
        this.reversed = original.reversed;
    }

    @Override
    protected Rect getInnerRect() {
        Rect rect = getBorderRect();
        // If no border rect is set, the area of the first clip point is rounded into the rect
        // instead.
        if (rect.isEmpty() && getClipCount() > 0) {
            getClipPoint(0).area.round(rect);
        }
        return rect;
    }

    /**
     * Returns the number of clip points.
     *
     * @return the clip count
     */
    public int getClipCount() {
        return native_getArrayDataSize(0);
    }

    public int getFactor() {
        return native_getInteger(18);
    }

    /**
     * Returns the reversed flag.
     *
     * @return whether reversed.
     */
    public boolean isReversed2() {
        return reversed;
    }

    @Override
    protected int computeDuration(boolean trimmed) {
        // A zero scale would divide by zero, so it falls back to the base duration. Otherwise, for
        // example, an untrimmed 4000 at scale 2.0 returns 2000.
        if (trimmed || getScale() == 0f) {
            return super.computeDuration(trimmed);
        } else {
            return (int) (super.computeDuration(false) / getScale());
        }
    }

    /**
     * Applies the given builder, which may be null, and stores the audio factor in the upper half
     * of the audio setting.
     *
     * @param audioFactor the audio factor
     * @param builder     the builder object, or null
     */
    public void setAudioMode(int audioFactor, AudioObject.Builder builder) {
        AudioObject.applyBuilder(this, builder);
        long b = native_getLong(4);
        // Keeps the lower 32 bits of setting 4 and replaces the upper 32 with the factor. A
        // negative factor is sign-extended first, but the shift still leaves only its low 32 bits
        // in the upper half.
        b &= 0xffffffffl;
        b |= ((long) audioFactor) << 32;
        native_setData(4, b);
    }

    @Override
    protected void restoreFromParcel(Parcel in) {
        super.restoreFromParcel(in);
        // Must mirror writeToParcel: reversed byte, count, then a pair of longs per clip point.
        this.reversed = in.readByte() == 1;
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Index -1 appends, so restoring onto an object that already has clip points adds to
            // them.
            native_setArrayData(0, -1, in.readLong());
            native_setArrayData(1, -1, in.readLong());
        }
    }

    @Override
    public final void setImageData(byte[] imageData, int width, int height) {
    }

    @Override
    public M copyItem() {
        return new VideoObject(this);
    }

    @Override
    protected int getType() {
        setId(hashCode());
        return 3;
    }

    @Override
    public void setRotation(int rotation) {
        super.setRotation(rotation);
    }

    @Override
    public final void setZoomOut(boolean zoomOut) {
    }

    /**
     * Sets whether the video is flipped or not.
     *
     * @param flipped whether flipped
     */
    public void setFlipped2(boolean flipped) {
        if (flipped)
            addFlags(16L);
        else
            clearFlags(16L);
    }

    /**
     * Sets whether the object is looping or not.
     *
     * @param loop whether looping
     */
    public void setLooping(boolean loop) {
        if (loop)
            addFlags(32L);
        else
            clearFlags(32L);
    }

    /**
     * Sets whether the video is silent or not.
     *
     * @param silent whether silent
     */
    public void setSilent(boolean silent) {
        if (silent)
            addFlags(4L);
        else
            clearFlags(4L);
    }

    /**
     * Gets the ClipPoint at the given index.
     *
     * @param point the index
     * @return the clip point at the given index
     */
    public ClipPoint getClipPoint(int point) {
        long a = native_getArrayData(0, point);
        Rect area = unpackRect(a);
        long b = native_getArrayData(1, point);
        // The offset is the lower 32 bits of the second native value, cast from long to int.
        return new ClipPoint(new RectF(area), (int) b);
    }

    /**
     * Sets the reversed.
     *
     * @param reversed whether reversed
     */
    public VideoObject setReversed(boolean reversed) {
        this.reversed = reversed;
        return this;
    }

    /**
     * Sets the audio factor without a builder.
     *
     * @param audioFactor the audio factor
     */
    public void setAudioFactor(int audioFactor) {
        setAudioMode(audioFactor, null);
    }

    /**
     * Sets the clip mode; only values from 0 to 2 are accepted.
     *
     * @return whether the mode was accepted
     */
    public boolean setClipMode(int mode) {
        // An out-of-range mode leaves the stored value untouched and returns false.
        if (mode < 0 || mode > 2) {
            return false;
        }
        long m = native_getLong(20);
        // The mode goes into the upper 32 bits of setting 20; the lower half is preserved.
        m &= 0xffffffffl;
        m |= ((long) mode) << 32;
        native_setData(20, m);
        return true;
    }

    /**
     * Sets video factor.
     */
    public void setFactor(int factor) {
        native_setData(18, factor);
    }

    /**
     * Gets the time scale: timeline length over source length, the inverse of the speed
     * ({@link #getScale()}); 1 while no speed is set.
     */
    public float getTimeScale() {
        return getScale() == 0f ? 1f : 1f / getScale();
    }

    /**
     * Sets the time scale (timeline length over source length), kept as the speed.
     */
    public void setTimeScale(float timeScale) {
        setScale2(1f / timeScale);
    }

    /**
     * Reads the source length from the file when it is not known yet, before the clip is split.
     */
    public void prepare() {
        if (getLength() <= 0 && getPath() != null) {
            setLength(Math.max(0, EnhanceVideoEditor.probeMedia(getPath(), null, null)));
        }
    }

    /**
     * Marks the object as one part of a clip split by a time effect.
     */
    public void setTimeEffectPart(boolean part) {
        if (part)
            addFlags(1024L);
        else
            clearFlags(1024L);
    }

    /**
     * Sets whether the object plays from the decoder of the clip it was copied from.
     */
    public void setShareSource(boolean share) {
        if (share)
            addFlags(2048L);
        else
            clearFlags(2048L);
    }

    /**
     * Sets whether the object owns its source, which is then closed with it.
     */
    public void setOwnSource(boolean own) {
        if (own)
            addFlags(4096L);
        else
            clearFlags(4096L);
    }

    /**
     * Releases a copy that is not used.
     */
    public void recycle() {
        release();
    }


    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,speed(%.3f),factor(%d)", super.toString(), getScale(), getFactor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int clipCount = getClipCount();
        dest.writeByte((byte) (reversed ? 1 : 0));
        dest.writeInt(clipCount);
        for (int i = 0; i < clipCount; i++) {
            dest.writeLong(native_getArrayData(0, i));
            dest.writeLong(native_getArrayData(1, i));
        }
    }

    public static class ClipPoint implements Parcelable {
        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel source) {
                return new ClipPoint(source);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };

        public final RectF area;
        public final int offset;

        public ClipPoint(RectF area, int offset) {
            this.area = area;
            this.offset = offset;
        }

        protected ClipPoint(Parcel in) {
            // Reads the area as a parcelable; the write side stores a RectF.
            this.area = in.readParcelable(Rect.class.getClassLoader());
            this.offset = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.area, flags);
            dest.writeInt(this.offset);
        }
    }
}
