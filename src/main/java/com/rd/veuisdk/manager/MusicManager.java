/*
 * Downloads online music through FileDownloader and passes progress and results on to registered
 * listeners. The downloading map is both the set of active downloads and their progress: download
 * puts 0, each progress event overwrites it, and finish removes it. init must have run first,
 * since download passes the stored context to FileDownloader. Listener lists are copied before
 * each loop, so a listener may remove itself during a callback.
 */
package com.rd.veuisdk.manager;

import android.content.Context;

import com.rd.veuisdk.model.WebMusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.download.DownloadListener;
import app.download.FileDownloader;

/**
 * 在线音乐的下载：每个地址同时只下载一次，进度与结果通知所有注册的监听（主线程）
 */
public class MusicManager {

    /**
     * 下载状态监听
     */
    public interface DownloadStateListener {
        void onProgress(String url, int progress);

        /**
         * @param success 成功时文件已在音乐的本地路径
         */
        void onFinished(String url, boolean success);
    }

    private static MusicManager instance;
    private Context context;
    /**
     * 正在下载的地址与其进度
     */
    private final HashMap<String, Integer> downloading = new HashMap<>();
    private final List<DownloadStateListener> listeners = new ArrayList<>();

    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(DownloadStateListener listener) {
        // Adding a listener that is already registered is ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return 下载进度，未在下载时为-1
     */
    public int getProgress(String url) {
        Integer progress = downloading.get(url);
        // Also -1 once a download has finished or failed, because finish removes the entry.
        return progress == null ? -1 : progress;
    }

    /**
     * 下载音乐到它的本地路径
     */
    public void download(final WebMusicInfo info) {
        final String url = info.getMusicUrl();
        // A second call for a URL already downloading returns at once; the first call's info is
        // the one finish updates.
        if (downloading.containsKey(url)) {
            return;
        }
        downloading.put(url, 0);
        // The task id is the URL's hashCode, and the file goes to the info's local path.
        new FileDownloader(context, url.hashCode(), url, info.getLocalPath()).start(new DownloadListener() {
            @Override
            public void onProgress(long taskId, int progress) {
                downloading.put(url, progress);
                for (DownloadStateListener listener : new ArrayList<>(listeners)) {
                    listener.onProgress(url, progress);
                }
            }

            @Override
            public void onSuccess(long taskId, String filePath) {
                finish(info, true);
            }

            @Override
            public void onFailed(long taskId) {
                finish(info, false);
            }
        });
    }

    private void finish(WebMusicInfo info, boolean success) {
        // Removed before listeners are told, so getProgress returns -1 inside onFinished.
        downloading.remove(info.getMusicUrl());
        // The local file is checked again after both success and failure, before any listener is
        // told.
        info.checkLocalExists();
        for (DownloadStateListener listener : new ArrayList<>(listeners)) {
            listener.onFinished(info.getMusicUrl(), success);
        }
    }
}
