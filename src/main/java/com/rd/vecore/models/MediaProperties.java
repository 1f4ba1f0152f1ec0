/*
 * Holds a medium's video parameters, audio parameters and MIME type. The video parameters exist
 * from construction and are filled in place through the getter. The audio parameters stay null
 * until setAudioParams is called.
 */
package com.rd.vecore.models;

import com.rd.xpk.editor.modal.AudioParams;
import com.rd.xpk.editor.modal.VideoParams;

/**
 * 媒体文件信息：视频参数、音频参数、MIME类型
 */
public class MediaProperties {
    private final VideoParams videoParams = new VideoParams();
    private AudioParams audioParams;
    private String mimeType;

    public VideoParams getVideoParams() {
        return videoParams;
    }

    public AudioParams getAudioParams() {
        return audioParams;
    }

    /**
     * Each call builds a new AudioParams object and drops any earlier one, so values set on the
     * old object do not carry over.
     */
    public void setAudioParams(int channels, int sampleRate, int bitrate) {
        audioParams = new AudioParams();
        audioParams.setChannels(channels);
        audioParams.setSampleRate(sampleRate);
        audioParams.setBitrate(bitrate);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
