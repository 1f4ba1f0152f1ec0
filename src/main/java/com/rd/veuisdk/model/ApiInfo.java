/*
 * Holds one downloadable resource's metadata: a display name, a source file path, a cover path, an
 * update timestamp and an optional local copy path. Subclasses for filters, styles and transitions
 * pass these through the five-argument constructor. The local checks hand whatever localPath
 * currently holds to FileUtils.exists, so callers set or replace localPath before asking whether
 * the copy exists.
 */
package com.rd.veuisdk.model;

import app.device.FileUtils;

public class ApiInfo {
    private String name;
    /**
     * 原文件路径
     */
    private String file;
    /**
     * 原文件封面路径
     */
    private String cover;
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * 下载保存本地的路径
     */
    private String localPath;

    /**
     * Leaves localPath null, so both local existence checks return whatever FileUtils.exists
     * gives for null.
     */
    public ApiInfo(String name, String file, String cover, long updatetime) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.updateTime = updatetime;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the same file field as getFile.
     */
    public String getFilePath() {
        return file;
    }

    /**
     * Asks the file system on every call instead of caching, so the answer follows the latest
     * setLocalPath value.
     */
    public boolean isLocalExists() {
        return FileUtils.exists(localPath);
    }

    /**
     * Labels the output "IApiInfo" and prints a null localPath as the text null through string
     * concatenation.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("IApiInfo{");
        buffer.append("name='" + name + "', ");
        buffer.append("file='" + file + "', ");
        buffer.append("cover='" + cover + "', ");
        buffer.append("updatetime=" + updateTime + ", ");
        buffer.append("localPath='" + localPath + "'");
        buffer.append("}");

        return buffer.toString();
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFile() {
        return file;
    }

    /**
     * Same check as isLocalExists, reading localPath at call time.
     */
    public boolean isLocalFileExists() {
        return FileUtils.exists(localPath);
    }


    public ApiInfo(String name, String file, String cover, String localPath, long updatetime) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.localPath = localPath;
        this.updateTime = updatetime;
    }
}
