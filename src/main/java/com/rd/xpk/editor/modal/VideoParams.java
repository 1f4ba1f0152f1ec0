/*
 * Collects video export settings in a 25-slot int array that getValues returns directly. It also
 * keeps Java-side fields for colour values, looping, reversal, compress mode and fallback, which
 * never enter the array. The constructor runs reset, which sets defaults. When MimeUtil reports
 * API 18 or later, reset also raises the frame rate to 30 and the bitrate to 4000000 and turns on
 * low latency and the flag bit. Slot 12 packs a flag in bit 0 and a level above it, so setFlagSet
 * and setFlags each keep the other's part.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Color;

import app.device.DeviceFilter;
import com.rd.xpk.editor.util.MimeUtil;

public class VideoParams {
    /**
     * Slots: 1-2 output size, 3 bitrate, 4 frame rate, 5-6 video size, 7-8 preview size, 9 thread
     * count, 10 rotation, 11 GPU, 12 flag bit plus level, 13 low latency, 14 key interval, 15 has
     * audio, 16 frame rate limit, 17 max duration, 19 background colour, 20 fast start.
     */
    private int[] values = new int[25];

    public VideoParams() {
        reset();
    }

    private void setOutputSize(int width, int heigh) {
        this.values[1] = width;
        this.values[2] = heigh;
    }


    /**
     * Uses the video size, so 640x360 gives 230400 * 3 / 4 = 172800; when the area is zero or
     * negative, the given value is stored instead.
     */
    public void setKeyIntervalForSize(int durationMs) {
        int size = getWidth() * getHeight();
        if (size > 0) {
            setKeyInterval(size * 3 / 4);
        } else {
            setKeyInterval(durationMs);
        }
    }

    public void setPreviewSize(int width, int heigh) {
        this.values[7] = width;
        this.values[8] = heigh;
    }


    public void setLowLatency(boolean lowLatency) {
        this.values[13] = (lowLatency ? 1 : 0);
    }


    public boolean isFlagSet() {
        return (values[12] & 0x1) == 0x1;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.values[19] = backgroundColor;
    }


    public void setVideoSize(int videoWidth, int videoHeight) {
        this.values[5] = videoWidth;
        this.values[6] = videoHeight;
    }

    /**
     * Keeps the level in the upper bits: level 2 with the flag on stores 2 << 1 | 1 = 5.
     */
    public void setFlagSet(boolean flagSet) {
        int level = getLevel();
        this.values[12] = level << 1 | (flagSet ? 1 : 0);
    }


    public int[] getValues() {
        return values;
    }

    /**
     * Bits above bit 0 of slot 12, read back by getLevel; the flag bit is kept.
     */
    public void setFlags(int flags) {
        this.values[12] = flags << 1 | (isFlagSet() ? 1 : 0);
    }

    public void setRotation(int rotation) {
        this.values[10] = rotation;
    }

    public int getRotation() {
        return values[10];
    }

    public void setHasAudio(boolean hasAudio) {
        this.values[15] = (hasAudio ? 1 : 0);
    }

    public boolean hasAudio() {
        return values[15] == 1;
    }

    public void setMaxDuration(int maxDurationMs) {
        this.values[17] = maxDurationMs;
    }

    public int getLevel() {
        return values[12] >> 1;
    }


    /**
     * Positive values are stored as given. Zero becomes 1 when DeviceFilter reports the device
     * unsupported and stays 0 otherwise, while negative values leave the slot unchanged.
     */
    public void setFrameRateLimit(int frameRateLimit) {
        if (frameRateLimit > 0) {
            this.values[16] = frameRateLimit;
        } else if (frameRateLimit == 0) {
            frameRateLimit = (!DeviceFilter.isSupportedDevice()) ? 1 : frameRateLimit;
            this.values[16] = frameRateLimit;
        }
    }

    public void setFastStart(boolean fastStart) {
        this.values[20] = (fastStart ? 1 : 0);
    }


    public int getBitrate() {
        return values[3];
    }


    public void setBitrate(int bitrate) {
        this.values[3] = bitrate;
    }


    public void setUseGpu(boolean useGpu) {
        this.values[11] = (useGpu ? 1 : 0);
    }

    public int getFrameRate() {
        return values[4];
    }


    public void setFrameRate(int value) {
        this.values[4] = value;
    }

    public int getHeight() {

        return values[6];
    }

    public void setKeyInterval(int ms) {
        this.values[14] = ms;
    }

    public int getThreadCount() {
        return values[9];
    }


    public void setThreadCount(int value) {
        this.values[9] = value;
    }

    /**
     * Width and height read the video size slots 5 and 6, not the output size slots 1 and 2.
     */
    public int getWidth() {
        return values[5];
    }

    public boolean isUseGpu() {
        return values[11] == 1;
    }


    /**
     * On a fresh object the level is 0, so setFlagSet leaves slot 12 at 1. Slots and fields not
     * set here keep their values when reset is called again.
     */
    public void reset() {
        setBitrate(1024 * 1024);
        setFrameRate(15);
        setVideoSize(640, 360);
        setPreviewSize(640, 360);
        setOutputSize(640, 360);
        setFrameRateLimit(1);
        if (MimeUtil.isAtLeastApi18()) {
            setFrameRate(30);
            setLowLatency(true);
            setFlagSet(true);
            setBitrate(4000000);
        }

        setBackgroundColor(Color.BLACK);
        setFastStart(true);
    }

    @Override
    public String toString() {
        return String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d", getWidth(), getHeight(), getBitrate(), getFrameRate());
    }

    /**
     * Colour adjustments and playback options the export applies to the whole output; kept on
     * the Java side beside the native slots.
     */
    private int brightness, contrast, saturation;
    private boolean looping, reversed;
    /**
     * Compress mode re-encodes at the set size and bitrate; fallback lets the export retry with
     * the software encoder when the hardware one fails.
     */
    private boolean compressMode, allowFallback = true;

    public void setCompressMode(boolean compressMode) {
        this.compressMode = compressMode;
    }

    public void setAllowFallback(boolean allowFallback) {
        this.allowFallback = allowFallback;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getContrast() {
        return contrast;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }
}
