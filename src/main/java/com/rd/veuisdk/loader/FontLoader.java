/*
 * Builds lists of TtfInfo in two ways: from an online list fetched with type "font" and parsed
 * with fastjson, or by scanning the font directory. Both set each entry's index to its position in
 * the list. The online form only works out where each file will be saved; the local form describes
 * files that already exist.
 */
package com.rd.veuisdk.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.veuisdk.model.TtfInfo;
import com.rd.veuisdk.model.bean.AppData;
import com.rd.veuisdk.model.bean.DataBean;
import com.rd.veuisdk.utils.AppDataLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 字体列表：在线字体(资源服务器的"font"列表)或字体目录中已有的字体文件
 */
public class FontLoader {

    /**
     * 从字体列表地址取字体，下载位置为字体目录下的同名文件
     *
     * @param url 字体列表地址
     * @return 请求失败或数据无效时为null
     */
    public static ArrayList<TtfInfo> load(String url) {
        // An empty response or data that does not parse returns null, not an empty list, so
        // callers must handle null.
        String json = AppDataLoader.requestByType(url, "font");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        AppData data = JSON.parseObject(json, AppData.class);
        if (data == null || data.getData() == null) {
            return null;
        }
        ArrayList<TtfInfo> list = new ArrayList<>();
        for (DataBean bean : data.getData()) {
            TtfInfo info = new TtfInfo();
            // The name serves as both code and display name.
            info.code = bean.getName();
            info.name = bean.getName();
            info.url = bean.getFile();
            info.icon = bean.getCover();
            info.timeUnix = bean.getUpdatetime();
            // The save path is the font directory plus the last path segment of the file address,
            // so an address ending in /x/a.ttf is saved as a.ttf there.
            info.localPath = new File(PathUtils.getFontDir(), Uri.parse(bean.getFile()).getLastPathSegment()).getAbsolutePath();
            info.customApi = true;
            info.index = list.size();
            list.add(info);
        }
        return list;
    }

    /**
     * 未配置字体列表地址时：字体目录中已有的字体文件
     */
    public static ArrayList<TtfInfo> load(Context context, FontLoadCallbacks.Callback callback) {
        ArrayList<TtfInfo> list = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty.
        File[] files = new File(PathUtils.getFontDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // The suffix test is case-sensitive, so a file named A.TTF is skipped.
                if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    TtfInfo info = new TtfInfo();
                    // Both accepted suffixes have four characters, so cutting four drops the
                    // extension: Kai.ttf becomes Kai.
                    info.code = info.name = name.substring(0, name.length() - 4);
                    info.localPath = file.getAbsolutePath();
                    // File time in ms reduced to whole seconds.
                    info.timeUnix = file.lastModified() / 1000;
                    info.index = list.size();
                    list.add(info);
                }
            }
        }
        // Called before returning, even when the list is empty.
        if (callback != null) {
            callback.onLoaded();
        }
        return list;
    }
}
