/*
 * Keeps video and preview settings in a twenty-slot int array, read and written through named
 * accessors. getValues returns the live array, and the array constructor copies it, which
 * RecordConfig.copyFrom uses to clone. The encode size falls back to the video size while its
 * slots are 0, and applyEncodeSize can shrink the video size to match.
 */
package com.rd.recorder.param;

import java.io.Serializable;

public class RenderConfig implements Serializable {

    /**
     * Slots: 1-2 preview size, 3 bitrate, 4 frame rate, 5-6 video size, 7-8 encode size (0 means
     * use video size), 9 hardware flag, 10 orientation, 11 camera id, 12 mirror (front camera),
     * 13-14 view size, 15 key frame interval (gop).
     */
    private int[] values = new int[20];

    /**
     * Compares only size, encode size, frame rate, orientation and bitrate; camera id, mirror,
     * gop, preview and view size are ignored. Because the encode getters fall back, encode slots 0
     * with a 480 width equal an explicit encode width of 480.
     */
    public boolean isSameAs(RenderConfig pConfiguration) {
        return getWidth() == pConfiguration.getWidth() && getHeight() == pConfiguration.getHeight() && getEncodeWidth() == pConfiguration.getEncodeWidth() && getEncodeHeight() ==
          pConfiguration.getEncodeHeight() && getFrameRate() == pConfiguration.getFrameRate() && getOrientation() == pConfiguration.getOrientation() && getBitrate() == pConfiguration
          .getBitrate();
    }

    /**
     * Negative ids are dropped and the previous id stays; 0 and positive ids are stored.
     */
    public void setCameraId(int cameraId) {
        if (cameraId > 0) {
            values[11] = cameraId;
        } else if (cameraId == 0) {
            values[11] = cameraId;
        }
    }

    public void setFrameRate(int videoFrameRate) {
        values[4] = videoFrameRate;
    }

    public void setBitrate(int videoBitrate) {
        values[3] = videoBitrate;
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        values[1] = previewWidth;
        values[2] = previewHeight;
    }

    public int getPreviewWidth() {
        return values[1];
    }

    public int getPreviewHeight() {
        return values[2];
    }

    public void setMirror(boolean mirror) {
        values[12] = mirror ? 1 : 0;
    }

    public boolean isMirror() {
        return values[12] == 1;
    }

    public void setGop(int gop) {
        values[15] = gop;
    }

    public int getGop() {
        return values[15];
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        values[13] = viewWidth;
        values[14] = viewHeight;
    }

    /**
     * The video size is replaced only when isLandscape is true and its larger side exceeds the
     * encode size's larger side: video 480x640 with encode 360x480 compares 640 against 480, so
     * the video size becomes 360x480.
     */
    public void applyEncodeSize(int encodeWidth, int encodeHeight, boolean isLandscape) {
        values[7] = encodeWidth;
        values[8] = encodeHeight;
        if (isLandscape && Math.max(getWidth(), getHeight()) > Math.max(getEncodeWidth(), getEncodeHeight())) {
            setVideoSize(encodeWidth, encodeHeight);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        values[5] = videoWidth;
        values[6] = videoHeight;
    }

    public void setEncodeSize(int encodeWidth, int encodeHeight) {
        // Passing false means this never changes the video size.
        applyEncodeSize(encodeWidth, encodeHeight, false);
    }

    /**
     * Both presets use a 480x640 video size; only bitrate, frame rate and camera id differ.
     */
    public void applyQualityPreset(boolean highQuality) {
        if (highQuality) {
            setBitrate(512 * 1024);
            setFrameRate(15);
            setVideoSize(480, 640);
            setCameraId(5);
        } else {
            setBitrate(2048 * 1024);
            setFrameRate(24);
            setVideoSize(480, 640);
            setCameraId(1);
        }
    }

    public void setHardwareEncode(boolean hwEncoder) {
        values[9] = hwEncoder ? 1 : 0;
    }

    public boolean isHardwareEncode() {
        return values[9] == 1;
    }

    public int getWidth() {
        return values[5];
    }

    public int getHeight() {
        return values[6];
    }

    public int getEncodeWidth() {
        return values[7] == 0 ? getWidth() : values[7];
    }

    public int getEncodeHeight() {
        return values[8] == 0 ? getHeight() : values[8];
    }

    public int getBitrate() {
        return values[3];
    }

    public int getOrientation() {
        return values[10];
    }

    public int getFrameRate() {
        return values[4];
    }


    public int[] getValues() {
        return values;
    }

    public int getCameraId() {
        return values[11];
    }

    public RenderConfig(int[] ints) {
        // A source longer than 20 throws IndexOutOfBoundsException; a shorter one leaves the
        // remaining slots at 0.
        System.arraycopy(ints, 0, values, 0, ints.length);
    }

    public RenderConfig() {
    }

    @Override
    public String toString() {
        // The fields labelled pw and ph print the encode size, and the last value is hashCode(),
        // not the camera id.
        return String.format("vw:%d,vh:%d,pw:%d,ph:%d,bitrate:%d,frame rate:%d ,id:%d", getWidth(), getHeight(), getEncodeWidth(), getEncodeHeight(), getBitrate(), getFrameRate(),
          hashCode());
    }
}
