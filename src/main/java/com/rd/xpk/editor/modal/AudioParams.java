/*
 * Holds audio encoding settings in a seven-slot int array that getValues returns directly. The
 * constructor fills defaults through reset, and clear zeroes only the sample rate, channel and
 * bitrate slots that isValid tests.
 */
package com.rd.xpk.editor.modal;

import java.util.Locale;

public class AudioParams {

    /**
     * Slots: 0 sample rate, 1 channels, 2 quality, 3 flags, 4 bitrate, 5 bit depth, 6 block align.
     */
    private int[] sampleRate = new int[7];

    public AudioParams() {
        super();
        reset();
    }

    public int getBitrate() {
        return sampleRate[4];
    }


    public void setBitDepth(int bitDepth) {
        sampleRate[5] = bitDepth;
    }


    public void setBitrate(int bitrate) {
        sampleRate[4] = bitrate;
    }


    /**
     * Returns the array itself, so writing into it changes this object.
     */
    public int[] getValues() {
        return sampleRate;
    }


    public int getSampleRate() {
        return sampleRate[0];
    }

    public void setBlockAlign(int blockAlign) {
        sampleRate[6] = blockAlign;
    }


    public int getChannels() {
        return sampleRate[1];
    }


    public void setSampleRate(int sampleRate) {
        this.sampleRate[0] = sampleRate;
    }


    public void setFlags(int flags) {
        sampleRate[3] = flags;
    }


    public boolean isValid() {

        return getChannels() > 0 && getSampleRate() > 0 && getBitrate() > 0;
    }


    public void reset() {
        setSampleRate(44100);
        setBitrate(128 * 1024);
        setQuality(100);
        setChannels(2);
        setBitDepth(16);
        setFlags(0);
        setBlockAlign(192);
    }

    /**
     * Values of zero or less are ignored, so only clear can zero this slot.
     */
    public void setChannels(int channels) {
        if (channels > 0)
            sampleRate[1] = channels;
    }

    public void clear() {
        sampleRate[1] = 0;
        sampleRate[0] = 0;
        sampleRate[4] = 0;
    }


    public void setQuality(int quality) {
        sampleRate[2] = quality;
    }


    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "bitrate:%d,sample rate:%d,channels:%d", getBitrate(), getSampleRate(), getChannels());
    }
}
