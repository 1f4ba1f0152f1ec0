package com.rd.veuisdk.model;

public interface MusicInfo {
    /**
     * @return 文件路径
     */
    String getPath();

    /**
     * @return 时长，单位ms
     */
    int getDuration();

    /**
     * @return 音乐名字
     */
    String getName();

    /**
     * @return music ID.
     */
    long getId();
}
