/*
 * A SoundInfo made from an id and a file path, or copied from another AudioInfo through
 * SoundInfo's copy constructor.
 */
package com.rd.veuisdk.model;

/**
 * 一段配音（录音）：录音文件从头播放，放在时间线上的开始~结束时间（ms），带音量
 */
public class AudioInfo extends SoundInfo {

    public AudioInfo(int id, String path) {
        setId(id);
        setPath(path);
    }

    public AudioInfo(AudioInfo info) {
        super(info);
    }
}
