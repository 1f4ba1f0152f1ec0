/*
 * Holds a face sticker's download address, local save path and icon, all fixed at construction;
 * isExists asks FileUtils whether the path exists.
 */
package com.rd.veuisdk.manager;

import app.device.FileUtils;

/**
 * 人脸贴纸素材：下载地址、下载后保存的本地路径、图标
 */
public class FaceInfo {
    private String url;
    private String path;
    private String icon;

    public FaceInfo(String url, String path, String icon) {
        this.url = url;
        this.path = path;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Whether the sticker has been downloaded to its path.
     */
    public boolean isExists() {
        return FileUtils.exists(path);
    }
}
