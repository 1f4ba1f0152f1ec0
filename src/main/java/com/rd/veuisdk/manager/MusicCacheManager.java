/*
 * Lazily created singleton that deletes files ending in .io from the music directory. The
 * initialized flag, set before the scan, turns later init calls into no-ops. When the directory is
 * missing, listFiles gives null and nothing is deleted.
 */
package com.rd.veuisdk.manager;

import android.content.Context;

import com.rd.veuisdk.utils.FileNameUtils;

import java.io.File;

/**
 * 在线音乐的本地缓存目录：初始化时建好目录，并删除上次未下载完的临时文件（.io）
 */
public class MusicCacheManager {
    private static MusicCacheManager instance;
    private boolean initialized;

    public static synchronized MusicCacheManager getInstance() {
        if (instance == null) {
            instance = new MusicCacheManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        File[] files = new File(FileNameUtils.getMusicPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".io")) {
                    file.delete();
                }
            }
        }
    }
}
