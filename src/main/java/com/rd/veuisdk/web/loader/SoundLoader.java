/*
 * Fetches one page of sound effects on a background task, parses it there, and posts a single
 * callback to the main thread. load() stamps each request with a new generation number. deliver()
 * turns the JSON into WebMusicInfo items and picks the failed, empty or loaded callback. The
 * posted result is dropped if cancel() ran or a newer load() started before it arrived. A network
 * error leaves the response null, which deliver() reports as a failure.
 */
package com.rd.veuisdk.web.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.model.WebMusicInfo;
import com.rd.veuisdk.utils.FileNameUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.device.TaskExecutor;
import app.net.util.HttpUtils;
import app.net.util.SignUtils;
import app.sdk.net.NameValue;

/**
 * 分页加载在线音效（地址UIConfiguration.soundUrl）：按分类、类型、关键字请求一页，结果在主线程回调。
 * 应答 {"data":[{"name","file","times"}],"current_page","last_page"}，times为秒
 */
public class SoundLoader {

    /**
     * Only one of these methods runs for each load that is still current when its result arrives;
     * onLoadEmpty receives the empty list.
     */
    public interface LoadCallback<T> {
        void onPageLoaded(List<T> data, int currentPage, int totalPage);

        void onLoadFailed();

        void onLoadEmpty(List<T> data);
    }

    private final LoadCallback<WebMusicInfo> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by load() and cancel() on the caller's thread and read by the runnable posted to the
     * main thread; volatile makes the main-thread check see the latest values.
     */
    private volatile boolean cancelled;
    /**
     * Raised by every load(); a result whose token no longer matches belongs to an older request
     * and is discarded, so only the newest page reaches the callback.
     */
    private volatile int generation;

    public SoundLoader(Context context, LoadCallback<WebMusicInfo> callback) {
        this.callback = callback;
    }

    /**
     * @param page 从1开始
     */
    public void load(final String category, final String type, final String keyword, final int page) {
        // A new load clears an earlier cancel(), so cancel() only suppresses results until the
        // next load().
        cancelled = false;
        // Example: two quick loads take tokens 1 and 2; when the first response lands, generation
        // is already 2, so that response is dropped.
        final int token = ++generation;
        final String url = SdkEntry.getSdkService().getUIConfig().soundUrl;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    // A null or empty category or keyword is sent as an empty string; type is
                    // passed as given and the page number is sent as text.
                    response = HttpUtils.get(url,
                            new NameValue("type", type),
                            new NameValue("category", TextUtils.isEmpty(category) ? "" : category),
                            new NameValue("keyword", TextUtils.isEmpty(keyword) ? "" : keyword),
                            new NameValue("page_num", page + ""));
                } catch (Exception e) {
                    // A failed request leaves response null, which deliver() reports through
                    // onLoadFailed.
                    e.printStackTrace();
                }
                deliver(response, token);
            }
        });
    }

    private void deliver(String response, final int token) {
        final List<WebMusicInfo> list = new ArrayList<>();
        int current = 0;
        int last = 0;
        // A null or empty response counts as a failure and is not parsed.
        boolean failed = TextUtils.isEmpty(response);
        if (!failed) {
            try {
                JSONObject object = new JSONObject(response);
                // getJSONArray throws when "data" is missing, so such a reply becomes a failure
                // rather than an empty page.
                JSONArray data = object.getJSONArray("data");
                // A missing current_page defaults to 1 and a missing last_page to the current
                // page, so a reply carrying only data reports page 1 of 1.
                current = object.optInt("current_page", 1);
                last = object.optInt("last_page", current);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    WebMusicInfo info = new WebMusicInfo();
                    info.setMusicUrl(item.optString("file"));
                    info.setMusicName(item.optString("name"));
                    // times is in seconds, so 12 becomes 12000 ms; a missing value gives 0.
                    info.setDuration(item.optInt("times") * 1000);
                    // The local path is the music folder, a signature of the file URL and a .mp3
                    // suffix, and checkLocalExists then checks that path.
                    info.setLocalPath(FileNameUtils.getMusicPath() + "/" + SignUtils.sign(info.getMusicUrl()) + ".mp3");
                    info.checkLocalExists();
                    list.add(info);
                }
            } catch (Exception e) {
                // Items already parsed are kept in the list but ignored, because the failure case
                // is chosen before the list is looked at.
                failed = true;
            }
        }
        final boolean loadFailed = failed;
        final int currentPage = current;
        final int totalPage = last;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery time, so a cancel() or a newer load()
                // issued after the request was sent still suppresses this result.
                if (cancelled || token != generation) {
                    return;
                }
                if (loadFailed) {
                    callback.onLoadFailed();
                } else if (list.isEmpty()) {
                    callback.onLoadEmpty(list);
                } else {
                    callback.onPageLoaded(list, currentPage, totalPage);
                }
            }
        });
    }

    /**
     * Only stops delivery; a request already in flight still runs to the end on its worker.
     */
    public void cancel() {
        cancelled = true;
    }
}
