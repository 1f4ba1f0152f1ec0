package com.rd.veuisdk.utils;

import app.common.RequestParam;
import app.net.HttpUtils;

/**
 * 上报音乐下载次数
 */
public class MusicDownloadCounter {

    /**
     * Reports a download for idstr with product fixed to 1 and returns the server response text.
     */
    public static String countMusicDownload(String idstr) {
        String BASE_URL = "http://api.example/index.php/openapi/music/musicdowncount";
        return HttpUtils.request(BASE_URL,
                new RequestParam("product", 1 + ""),
                new RequestParam("idstr", idstr));
    }
}
