/*
 * Builds paths under the engine's data directory from PathUtils: the directory itself, a "music"
 * folder, and time-stamped file names in a "temp" folder. Folders are created on demand.
 */
package com.rd.veuisdk.utils;

import com.rd.vecore.utils.file.PathUtils;

import java.io.File;

/**
 * 编辑界面的文件路径：下载的在线音乐等，放在SDK数据目录下
 */
public class FileNameUtils {

    /**
     * SDK数据目录(下载的AE模板等)
     */
    public static String getRootPath() {
        return PathUtils.getDataDir();
    }

    /**
     * 在线音乐的下载目录（数据目录下的"music"）
     */
    public static String getMusicPath() {
        File dir = new File(PathUtils.getDataDir(), "music");
        // Created on first use together with any missing parents, so callers can write into the
        // returned path directly.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A new file's path in the temp directory (the data directory's "temp"), named for the time
     *
     * @param prefix    start of the name
     * @param extension without the dot
     */
    public static String getTempFilePath(String prefix, String extension) {
        File dir = new File(PathUtils.getDataDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For prefix "rec" and extension "mp4", this gives temp/rec_<current millis>.mp4 under the
        // data directory.
        return new File(dir, prefix + "_" + System.currentTimeMillis() + "." + extension).getAbsolutePath();
    }
}
