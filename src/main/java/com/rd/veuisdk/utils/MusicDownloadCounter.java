/*
 * Reports a music download by sending a GET with product 1 and the given id string, returning
 * HttpUtils's response text.
 */
package com.rd.veuisdk.utils;

import app.net.util.HttpUtils;
import app.sdk.net.NameValue;

/**
 * 上报音乐下载次数
 */
public class MusicDownloadCounter {

    public static String countMusicDownload(String idstr) {
        String BASE_URL = "http://api.example/index.php/openapi/music/musicdowncount";
        return HttpUtils.get(BASE_URL,
                new NameValue("product", 1 + ""),
                new NameValue("idstr", idstr));
    }
}
