/*
 * Represents a visual item that blends a mix source with a main picture according to a blend mode.
 * Array long 6 packs the blend mode in its low 32 bits and the secondary mode in its high 32 bits.
 * One constructor takes an MGroup and places its native pointer, plus that of a placeholder
 * ImageObject with the path "Main_Picture", into array 2 at positions 1 and 2. The file-path
 * constructor sets a second timed path for modes 4 and 5. release clears these references and
 * slots before the superclass releases, and the parcel carries both objects after the superclass
 * data.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class BlendVisualM extends VisualM {

    /**
     * Creates an empty instance through the private constructor and restores it from the parcel.
     */
    public static final Parcelable.Creator<BlendVisualM> CREATOR = new Parcelable.Creator<BlendVisualM>() {
        @Override
        public BlendVisualM createFromParcel(Parcel in) {
            BlendVisualM blurVisualObject = new BlendVisualM();
            blurVisualObject.restoreFromParcel(in);

            return blurVisualObject;
        }

        @Override
        public BlendVisualM[] newArray(int size) {
            return new BlendVisualM[size];
        }
    };

    /**
     * Placeholder picture, created when there is no mix file path; applyImageTiming applies its
     * effects to it.
     */
    private ImageObject imageObject;
    private MGroup mixGroup;

    private BlendVisualM() {
    }

    /**
     * Create for mixGroup
     *
     * @param blendMode
     * @param mixVisualObject
     */
    public BlendVisualM(int blendMode, MGroup mixVisualObject) {

        // The group must be non-null and must not already belong to another group.
        if (mixVisualObject == null) {
            throw new NullPointerException("Blend mix group  is null");
        }

        if (mixVisualObject.getGroup() != null) {
            throw new IllegalArgumentException("Blend mix group can`t be child group.");
        }

        // Group-based blends start with zero length and size slots and a null path, and the
        // group's timeline is reset to 0 to 0.
        setLength(0);
        setHighSlot(0);
        setSlot(0);
        setBlendMode(blendMode);

        setSecondaryMode(0);
        setPath((String) null);

        imageObject = new ImageObject();
        imageObject.setPath("Main_Picture");

        mixGroup = mixVisualObject;
        mixVisualObject.setTimeline(0, 0);

        // Native pointers go into array 2 at positions 1 and 2; release later writes 0 to the same
        // positions.
        native_setArrayData(2, 1, imageObject == null ? 0 : imageObject.nativePtr);
        native_setArrayData(2, 2, mixVisualObject == null ? 0 : mixVisualObject.nativePtr);

    }

    /**
     * @param other
     */
    public BlendVisualM(BlendVisualM other) {
        // Shares the image object and group references with the source instead of copying them.
        super(other);
        imageObject = other.imageObject;
        mixGroup = other.mixGroup;
    }

    /**
     * @param filePath 需要应用的素材路径 Material path to apply
     * @param duration
     * @param highSlot
     * @param slot
     */
    public BlendVisualM(String filePath, int duration, int highSlot, int slot) {
        // Uses blend mode 2 and no second mix source.
        this(filePath, duration, highSlot, slot, 2, null);
    }

    /**
     * 混合特效
     * Mixed special effects
     *
     * @param mixFilePath 主 main
     * @param duration
     * @param highSlot
     * @param slot
     * @param blendMode
     * @param secondMix   二段素材 Second part of material
     */
    public BlendVisualM(String mixFilePath, int duration, int highSlot, int slot,
                        int blendMode,
                        String secondMix) {

        setLength(duration);
        setHighSlot(highSlot);
        setSlot(slot);

        setBlendMode(blendMode);

        setSecondaryMode(0);

        setPath(mixFilePath);

        if (mixFilePath == null) {
            imageObject = new ImageObject();
            imageObject.setPath("Main_Picture");
        }

        // Modes 4 and 5 need a second source at timed path 1: secondMix if given, else the main
        // path with secondary mode 1; with neither, an exception is thrown. Other modes need at
        // least one of the two paths.
        boolean attachMixPictureMode =
                blendMode == 4
                        || blendMode == 5;

        if (attachMixPictureMode) {
            if (secondMix != null) {
                setTimedPath(1, 0L, secondMix);
            } else if (mixFilePath != null) {
                setTimedPath(1, 0L, mixFilePath);
                setSecondaryMode(1);
            } else {
                throw new IllegalArgumentException("Mix media path invalid.");
            }
        } else if (mixFilePath == null && secondMix == null) {
            throw new IllegalArgumentException("Mix media path invalid.");
        }
    }

    /**
     * Keeps the high 32 bits and ORs the mode into the low half, e.g. 0x100000000 with mode 4
     * gives 0x100000004.
     */
    private void setBlendMode(int blendMode) {
        long value = getArrayLong(6);
        value &= 0xffffffff00000000L;
        value |= blendMode;

        setArrayLong(6, value);
    }


    /**
     * The cast keeps only the low 32 bits, dropping the secondary mode.
     */
    public int getBlendMode() {
        return (int) getArrayLong(6);
    }

    @Override
    public void insertEffect(int index, EffectParams params, boolean isNew) {
        super.insertEffect(index, params, isNew);
    }

    @Override
    protected void restoreFromParcel(Parcel in) {
        super.restoreFromParcel(in);

        // Mirrors writeToParcel: a presence byte before each of the image object and the group.
        if (in.readByte() == 1)
            imageObject = in.readParcelable(ImageObject.class.getClassLoader());

        if (in.readByte() == 1)
            mixGroup = in.readParcelable(MGroup.class.getClassLoader());
    }

    /**
     * @param offset
     * @param duration
     * @return
     */
    @Override
    public boolean setClipRange(int offset, int duration) {

        // Blend mode 65536 rejects clip ranges with an exception.
        if (this.getBlendMode() == 65536) {
            throw new IllegalArgumentException("Not supported!");
        }

        return super.setClipRange(offset, duration);
    }

    @Override
    public boolean setTimeline(int mTimelineStart, int mTimelineEnd) {
        // The order is checked only when both ends are positive, so zero or negative values pass
        // to the superclass unchecked.
        if (mTimelineEnd > 0 && mTimelineStart > 0) {
            if (mTimelineEnd - mTimelineStart < 0) {
                throw new IllegalArgumentException("Timeline range invalid!");
            }
        }
        return super.setTimeline(mTimelineStart, mTimelineEnd);
    }

    public boolean applyImageTiming(int offset, EffectParams params) {

        // Returns false when there is no placeholder image; otherwise auto caching is turned off
        // before the effect is applied.
        if (imageObject != null) {
            imageObject.setAutoCache(false);
            imageObject.applyEffect(offset, params);

            return true;
        }

        return false;
    }

    @Override
    public M copyItem() {
        return new BlendVisualM(this);
    }

    /**
     * @param duration Timeline
     */
    @Override
    public void setLength(int duration) {
        super.setLength(duration);
    }

    @Override
    protected int getType() {
        setId(hashCode());
        return 6;
    }

    /**
     * @param mixDataType
     */
    public void setSecondaryMode(int mixDataType) {

        // Keeps the low 32 bits (blend mode) and puts the secondary mode in the high half.
        long value = getArrayLong(6);
        value &= 0xffffffffL;
        value |= ((long) mixDataType) << 32;

        setArrayLong(6, value);
    }

    @Override
    public void release() {

        // References and native slots are cleared before the superclass release.
        imageObject = null;
        mixGroup = null;
        native_setArrayData(2, 1, 0L);
        native_setArrayData(2, 2, 0L);

        super.release();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // A presence byte precedes each optional object so restoreFromParcel knows whether to read
        // it.
        if (imageObject != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(imageObject, flags);
        } else {
            dest.writeByte((byte) 0);
        }

        if (mixGroup != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mixGroup, flags);
        } else {
            dest.writeByte((byte) 0);
        }


    }
}
