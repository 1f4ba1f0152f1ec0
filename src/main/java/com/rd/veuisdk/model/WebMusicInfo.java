/*
 * Serializable description of an online track: id, name, URL, local path, artist and duration.
 * Whether a local copy exists is cached in a flag that only checkLocalExists refreshes, unlike
 * ApiInfo, which checks on every call.
 */
package com.rd.veuisdk.model;

import app.device.FileUtils;

import java.io.Serializable;

public class WebMusicInfo implements Serializable {

    private long id;
    private String musicName;
    private String musicUrl;
    private String localPath;
    private String artName;
    private long duration;
    /**
     * Starts true, so isLocalExists reports true until checkLocalExists has run; MusicCategory
     * calls it right after setting the path.
     */
    private boolean localExists=true;

    public void setArtName(String artName) {
        this.artName = artName;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }
    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }
    public long getId() {
        return id;
    }
    public String getLocalPath() {
        return localPath;
    }
    public String getMusicName() {
        return musicName;
    }
    public String getMusicUrl() {
        return musicUrl;
    }

    @Override
    public String toString() {
        return "WebMusicInfo [id=" + id + ", musicName=" + musicName + ", musicUrl="
                + musicUrl + ", localPath=" + localPath + ", artName=" + artName
                + "]";
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public String getArtName() {
        return artName;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * 检测本地文件是否存在
     */
    public void checkLocalExists() {
        localExists =  FileUtils.exists(localPath);

    }

    /**
     * Returns the cached flag, so after the file is deleted or downloaded, checkLocalExists must
     * run again for this to change.
     */
    public boolean isLocalExists() {
        return localExists;
    }
}
