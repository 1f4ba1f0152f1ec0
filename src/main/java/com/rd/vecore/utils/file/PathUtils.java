/*
 * Keeps one root directory, chosen in init, and returns absolute paths to it and to named
 * subfolders, creating each folder when it is first asked for. init must run before any other
 * method, since every path is resolved against rootDir.
 */
package com.rd.vecore.utils.file;

import android.content.Context;

import java.io.File;

/**
 * SDK的工作目录：数据、字体、缓存、临时文件
 */
public class PathUtils {
    private static File rootDir;

    /**
     * @param internalDir 指定的数据目录，为null时使用应用私有目录下的"rdve"
     */
    public static void init(Context context, File internalDir) {
        rootDir = internalDir != null ? internalDir : new File(context.getFilesDir(), "rdve");
        // Creates the temp, cache and font folders right away.
        getTempDir();
        getCacheDir();
        getFontDir();
    }

    private static String dir(String name) {
        // A null name means the root itself; missing folders, parents included, are made with
        // mkdirs.
        File dir = name == null ? rootDir : new File(rootDir, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDataDir() {
        return dir(null);
    }

    public static String getFontDir() {
        return dir("font");
    }

    public static String getCacheDir() {
        return dir("cache");
    }

    public static String getTempDir() {
        return dir("temp");
    }

    /**
     * 临时目录下的文件路径
     *
     * @param name      文件名
     * @param extension 扩展名
     */
    public static String getTempFilePath(String name, String extension) {
        // Example: name "clip" and extension "mp4" give temp/clip.mp4 under the root.
        return new File(getTempDir(), name + "." + extension).getAbsolutePath();
    }

    /**
     * 数据目录下的文件路径
     *
     * @param subDir 子目录，为空时在数据目录下
     * @param name   文件名
     */
    public static String getFilePath(String subDir, String name) {
        // A null or empty subDir puts the file in the root; the folder is created, the file is
        // not.
        return new File(dir(subDir == null || subDir.isEmpty() ? null : subDir), name).getAbsolutePath();
    }

    /**
     * 删除临时目录中以prefix开头的文件
     */
    public static void clearByPrefix(String prefix) {
        // Only top-level entries of the temp folder are checked; listFiles gives null if the
        // folder cannot be read, and that case is skipped.
        File[] files = new File(getTempDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    file.delete();
                }
            }
        }
    }
}
