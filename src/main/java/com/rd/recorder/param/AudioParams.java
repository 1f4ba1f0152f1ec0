/*
 * Keeps audio settings in a seven-slot int array: 1 sample rate, 2 channels, 3 volume, 4 pitch, 5
 * bitrate, 6 bits per sample; no accessor reads slot 0. getValues returns the live array, and the
 * array constructor copies into a fresh one.
 */
package com.rd.recorder.param;

import java.io.Serializable;

public class AudioParams implements Serializable {
    private int[] values = new int[7];


    /**
     * Compares all six named slots; a null argument throws NullPointerException.
     */
    public boolean isSameAs(AudioParams pConfiguration) {
        return getSampleRate() == pConfiguration.getSampleRate() && getChannels() == pConfiguration.getChannels() && getBitsPerSample() == pConfiguration.getBitsPerSample() &&
          getBitrate() == pConfiguration.getBitrate() && getPitch() == pConfiguration.getPitch() && getVolume() == pConfiguration.getVolume();
    }

    public void setSampleRate(int sampleRate) {
        values[1] = sampleRate;
    }


    public void resetDefaults() {
        setSampleRate(44100);
        setBitrate(65536);
        setVolume(100);
        setChannels(1);
        setBitsPerSample(16);
        setPitch(0);
    }

    public int getChannels() {
        return values[2];
    }


    public int getBitrate() {
        return values[5];
    }

    public void setBitrate(int bitrate) {
        // Enforces a floor of 8192, e.g. setBitrate(4000) stores 8192.
        values[5] = Math.max(8 * 1024, bitrate);
    }

    public int getSampleRate() {
        return values[1];
    }

    public int[] getValues() {
        return values;
    }


    @Override
    public String toString() {
        return String.format("bitrate:%d,sample rate:%d,channels:%d", getBitrate(), getSampleRate(), getChannels());
    }

    public int getPitch() {
        return values[4];
    }

    public void setChannels(int channels) {
        values[2] = channels;
    }

    public void setPitch(int pitch) {
        values[4] = pitch;
    }

    public int getVolume() {
        return values[3];
    }

    public AudioParams(int[] ints) {
        // A longer source array throws IndexOutOfBoundsException; a shorter one leaves the
        // remaining slots at 0.
        System.arraycopy(ints, 0, values, 0, ints.length);
    }

    public AudioParams() {
    }

    public void setVolume(int volume) {
        values[3] = volume;
    }

    public void setBitsPerSample(int bits) {
        values[6] = bits;
    }

    public int getBitsPerSample() {
        return values[6];
    }
}
