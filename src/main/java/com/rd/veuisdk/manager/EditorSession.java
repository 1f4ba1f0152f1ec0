/*
 * Lazily created singleton whose init readies the music downloader and the music cache; init must
 * run before MusicManager.download, which uses the context stored there.
 */
package com.rd.veuisdk.manager;

import android.content.Context;

/**
 * 编辑会话：打开选择音乐等子界面前，准备好它们共用的下载与缓存
 */
public class EditorSession {
    private static EditorSession instance;

    public static synchronized EditorSession getInstance() {
        if (instance == null) {
            instance = new EditorSession();
        }
        return instance;
    }

    public void init(Context context) {
        MusicManager.getInstance().init(context);
        MusicCacheManager.getInstance().init(context);
    }
}
