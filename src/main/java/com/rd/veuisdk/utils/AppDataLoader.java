/*
 * Sends GET requests through HttpUtils with a shared appkey, the platform name and, for some
 * calls, the SDK version, then turns the JSON replies into model objects. Every request method
 * prints any exception and returns null, so each caller must handle null. loadCachedResponse
 * fetches a type listing when the device is online and mirrors it to a file in the app cache dir,
 * then falls back to that file when offline. loadAppDataList parses that text into AppData and
 * maps each entry to a StyleInfo or FilterInfo, depending on the requested type.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rd.vecore.VECoreSdk;
import com.rd.veuisdk.model.FilterInfo;
import com.rd.veuisdk.model.StyleInfo;
import com.rd.veuisdk.model.bean.AppData;
import com.rd.veuisdk.model.bean.DataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.net.util.SignUtils;
import app.sdk.net.NameValue;
import app.device.DensityUtils;
import app.device.FileUtils;
import app.net.util.HttpUtils;

public class AppDataLoader {

    /**
     * Read by every request method as the appkey parameter; setAppKey must run before any request
     * for the right key to be sent.
     */
    private static String appKey = "";

    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * Sends type, appkey, os, SDK version and category together.
     */
    public static String requestWithCategory(String BASE_URL, String type, String category) {
        try {
            return HttpUtils.get(BASE_URL,
                    new NameValue("type", type),
                    new NameValue("appkey", appKey),
                    new NameValue("os", "android"),
                    new NameValue("ver", "" + VECoreSdk.getVersion()),
                    new NameValue("category", category));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String requestByType(String BASE_URL, String type) {
        try {
            return HttpUtils.get(BASE_URL,
                    new NameValue("type", type),
                    new NameValue("appkey", appKey),
                    new NameValue("os", "android"),
                    new NameValue("ver", "" + VECoreSdk.getVersion()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike requestByType, sends no version parameter.
     */
    public static String requestTypeOnly(String BASE_URL, String type) {
        try {
            return HttpUtils.get(BASE_URL,
                    new NameValue("appkey", appKey),
                    new NameValue("os", "android"),
                    new NameValue("type", type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends category and page_num, with page_num as text, but no version.
     */
    public static String requestPage(String BASE_URL, String type, String category, int page_num) {
        try {
            return HttpUtils.get(BASE_URL,
                    new NameValue("type", type),
                    new NameValue("appkey", appKey),
                    new NameValue("os", "android"),
                    new NameValue("category", category),
                    new NameValue("page_num", page_num + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List loadAppDataList(Context context, String BASE_URL, String type) {
        String json = loadCachedResponse(context, BASE_URL, type);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Null or empty text has already returned null above; a parse result with no data list
        // also gives null.
        AppData d = JSON.parseObject(json, AppData.class);

        if (d == null || d.getData() == null) {
            return null;
        }
        int size = d.getData().size();

        List list = new ArrayList();

        for (int i = 0; i < size; i++) {
            DataBean bean = d.getData().get(i);
            String title = bean.getName();
            String file = bean.getFile();
            String cover = bean.getCover();
            long time = bean.getUpdatetime();

            // type must be non-null, and entries are skipped for any type other than "mv" or
            // "filter", so such a type yields an empty list rather than null.
            if (type.equals("mv")) {
                list.add(new StyleInfo(file, cover, title, time));
            } else if (type.equals("filter")) {
                // Filters get an empty string as the fourth constructor argument.
                list.add(new FilterInfo(file, cover, title, "", time));
            }
        }
        return list;
    }

    /**
     * 有网络时请求并写入缓存文件，无网络时读取缓存文件
     */
    public static String loadCachedResponse(Context context, String baseUrl, String type) {
        String json = null;
        File cachedFile = null;
        if (context != null) {
            // Without a context there is no cache file, so nothing is written when online and null
            // is returned when offline.
            cachedFile = new File(context.getCacheDir(), SignUtils.sign(baseUrl + type) + ".txt");
        }
        // Any network type other than 0 counts as online, and the cache file is overwritten with
        // whatever the request returned.
        if (DensityUtils.getNetworkType(context) != 0) {
            json = requestByType(baseUrl, type);
            if (cachedFile != null) {
                FileUtils.writeTextToPath(json, cachedFile.getAbsolutePath());
            }
        } else if (cachedFile != null) {
            json = FileUtils.readString(cachedFile.getAbsolutePath());
        }
        return json;
    }

    public static AppData requestAppData(String BASE_URL, String type, String category) {
        String response = requestWithCategory(BASE_URL, type, category);
        // An empty or null response returns null without parsing.
        if (!TextUtils.isEmpty(response)) {
            return JSON.parseObject(response, AppData.class);
        }
        return null;
    }
}
