/*
 * Presents a downloaded online song as a MusicInfo by reading every value through the wrapped
 * WebMusicInfo, so setWebInfo must be called before any getter.
 */
package com.rd.veuisdk.model;

/**
 * 在线音乐列表中的一项：音乐信息取自服务器返回的WebMusicInfo，路径为下载后的本地文件
 */
public class OnlineMusicInfo implements MusicInfo {
    private WebMusicInfo webInfo;

    public void setWebInfo(WebMusicInfo webInfo) {
        this.webInfo = webInfo;
    }

    public WebMusicInfo getWebInfo() {
        return webInfo;
    }

    @Override
    public String getPath() {
        return webInfo.getLocalPath();
    }

    @Override
    public int getDuration() {
        // The cast drops any fraction and keeps only the whole part.
        return (int) webInfo.getDuration();
    }

    @Override
    public String getName() {
        return webInfo.getMusicName();
    }

    @Override
    public long getId() {
        return webInfo.getId();
    }
}
