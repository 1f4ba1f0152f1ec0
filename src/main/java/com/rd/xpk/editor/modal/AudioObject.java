/*
 * Represents an audio clip whose path, length, mix factor, fade type, speed and volume are stored
 * in native data keys. A Builder serializes volume, pitch, tempo, left and right point lists and
 * an optional envelope into a byte blob, which applyBuilder stores at key 202 before
 * setVolumeCurve writes the volume. Speed is kept in hundredths and shortens the computed duration
 * unless the timeline duration is asked for. Parcel handling defers fully to the superclass.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.util.ParcelWriter;

/**
 * Audio media item.
 */
public class AudioObject extends M {

    /**
     * Creates an empty instance through the private constructor and fills it from the parcel.
     */
    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
        @Override
        public AudioObject createFromParcel(Parcel in) {

            AudioObject audioObject = new AudioObject();

            audioObject.restoreFromParcel(in);

            return audioObject;
        }

        @Override
        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }
    };

    private AudioObject() {
    }

    /**
     * @param other
     */
    public AudioObject(AudioObject other) {
        super(other);
    }

    /**
     * Create an AudioObject
     *
     * @param filePath
     * @param duration
     */
    public AudioObject(String filePath, int duration) {

        // New clips default to a mix factor of 75 and fade type 2.
        this.setLength(duration);

        this.setPath(filePath);

        this.setFactor(75);

        this.setFadeType(2);
    }

    /**
     * Serializes the builder into a fresh writer and stores the bytes at key 202, or stores null
     * when there is no builder; the writer is released on both paths.
     */
    static void applyBuilder(M mediaObject, AudioObject.Builder builder) {
        ParcelWriter parcelWriter = ParcelWriter.create();

        if (builder != null) {
            builder.writeTo(parcelWriter);
            mediaObject.native_setData(202, parcelWriter.toBytes());
        } else
            mediaObject.native_setData(202, null);

        parcelWriter.release();
    }

    /**
     * @param duration Timeline
     * @return
     */
    @Override
    protected int computeDuration(boolean duration) {
        // When duration is true or speed is 0, the base value is returned; otherwise it is divided
        // by the speed, e.g. 10000 at speed 2.0 gives 5000, which also avoids dividing by zero.
        if (duration || this.getSpeed() == 0)
            return super.computeDuration(duration);

        return (int) (super.computeDuration(duration) / this.getSpeed());
    }

    /**
     * Set volume of audio
     *
     * @param volume
     * @param builder
     */
    public void setVolumeCurve(int volume, Builder builder) {

        // The curve blob is stored before the volume at key 4.
        AudioObject.applyBuilder(this, builder);

        native_setData(4, (long) volume);
    }

    @Override
    protected void restoreFromParcel(Parcel in) {
        super.restoreFromParcel(in);
    }

    /**
     * Set the path of audio material file
     *
     * @param filePath Audio file path
     */
    @Override
    public void setPath(String filePath) {

        super.setPath(filePath);
    }

    /**
     * Set audio playback speed, range between 0.25-4X
     *
     * @param value
     * @return false if the value is out of range
     */
    public boolean setSpeed(float value) {
        // The negated range check also rejects NaN; the value is stored in hundredths with
        // truncation, e.g. 1.5 becomes 150 and 0.333 becomes 33.
        if (!(value >= 0.25 && value <= 4))
            return false;

        value *= 100;

        this.native_setData(19, (int) value);

        return true;
    }

    @Override
    public M copyItem() {
        return new AudioObject(this);
    }

    @Override
    protected int getType() {
        setId(hashCode());
        return 1;
    }

    /**
     * Set volume of audio
     *
     * @param volume
     */
    public void setVolume(int volume) {
        this.setVolumeCurve(volume, null);
    }

    /**
     * Set it rendering type for sound at the head and the end
     *
     * @param type 0-2
     * @return false, is illegal argument
     */
    public boolean setFadeType(int type) {

        // Only 0, 1 and 2 are accepted; anything else leaves key 20 unchanged.
        if (type < 0 || type > 2)
            return false;

        this.native_setData(20, type);

        return true;
    }

    /**
     * Set the factor of core sound in sound mixing
     *
     * @param value
     */
    public void setFactor(int value) {
        this.native_setData(18, value);
    }

    @Override
    public String toString() {
        return String.format("%s,factor(%d)", super.toString(), getFactor());
    }

    public int getFactor() {
        return this.native_getInteger(18);
    }

    public float getSpeed() {
        // Converts hundredths back, e.g. 150 gives 1.5.
        return (float) this.native_getInteger(19) / 100;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final class Builder {

        /**
         * These defaults of 1.0 are written first by writeTo.
         */
        private double volume = 1.0;
        private double pitch = 1.0;
        private double tempo = 1.0;

        private Envelope envelope;
        private Point2[] leftPoints;
        private Point2[] rightPoints;


        public AudioObject.Builder setPitch(double pitch) {
            this.pitch = pitch;

            return this;
        }

        public AudioObject.Builder setLeftPoints(Point2[] leftPoints) {
            this.leftPoints = leftPoints;

            return this;
        }

        public AudioObject.Builder setRightPoints(Point2[] rightPoints) {
            this.rightPoints = rightPoints;

            return this;
        }

        /**
         * Layout: three doubles (volume, pitch, tempo), the left count and points, the right count
         * and points, then an envelope marker.
         */
        void writeTo(ParcelWriter parcelWriter) {

            parcelWriter.writeDouble(volume);
            parcelWriter.writeDouble(pitch);
            parcelWriter.writeDouble(tempo);

            // A null or empty point array is written as count 0 with no points.
            if (leftPoints != null && leftPoints.length > 0) {
                parcelWriter.writeInt(leftPoints.length);
                for (Point2 point2 : leftPoints)
                    point2.writeTo(parcelWriter);
            } else
                parcelWriter.writeInt(0);

            if (rightPoints != null && rightPoints.length > 0) {
                parcelWriter.writeInt(rightPoints.length);
                for (Point2 point2 : rightPoints)
                    point2.writeTo(parcelWriter);
            } else
                parcelWriter.writeInt(0);

            // With an envelope, a 1 marker precedes its data; without one, -1 is written through
            // writeObject instead of writeInt.
            if (envelope != null) {
                parcelWriter.writeInt(1);
                envelope.writeTo(parcelWriter);
            } else
                parcelWriter.writeObject(Integer.valueOf(-1));

        }

        /**
         * A curve point written as two floats, x offset then y offset.
         */
        public static class Point2 {

            private float offsetX;
            private float offsetY;

            public Point2(float offsetX, float offsetY) {
                this.offsetX = offsetX;
                this.offsetY = offsetY;
            }

            void writeTo(ParcelWriter dos) {
                dos.writeFloat(offsetX);
                dos.writeFloat(offsetY);
            }

        }

        public static class Envelope {
            void writeTo(ParcelWriter dos) {
                throw null;
            }
        }


    }

    /**
     * Fade-in and fade-out lengths, in ms.
     */
    private int fadeIn = 0, fadeOut = 0;

    /**
     * Negative fade lengths are clamped to 0.
     */
    public void setFade(int fadeInMs, int fadeOutMs) {
        fadeIn = Math.max(0, fadeInMs);
        fadeOut = Math.max(0, fadeOutMs);
    }
}
