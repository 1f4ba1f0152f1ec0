/*
 * Keeps a width, height and rotation inside a lazily created AudioParams, storing rotation as
 * bitrate, width as sample rate and height as channels; every getter returns 0, and getSettings
 * returns null, until setDimensions has run.
 */
package com.rd.vecore.models;

import com.rd.xpk.editor.modal.AudioParams;

public class ClipSettings {
    private AudioParams settings;

    public ClipSettings setDimensions(int width, int height, int rotation) {
        if (settings == null)
            settings = new AudioParams();
        settings.setBitrate(rotation);
        settings.setSampleRate(width);
        settings.setChannels(height);
        return this;
    }

    public AudioParams getSettings() {
        return settings;
    }

    public int getHeight() {
        return settings != null ? settings.getChannels() : 0;
    }

    public int getWidth() {
        return settings != null ? settings.getSampleRate() : 0;
    }

    public int getRotation() {
        return settings != null ? settings.getBitrate() : 0;
    }
}
