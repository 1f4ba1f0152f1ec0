/*
 * Makes sure a "veuisdk" folder exists under the app's cache directory; the singleton holds no
 * state, so initialize may be called any number of times.
 */
package com.rd.veuisdk.data;

import android.content.Context;

import java.io.File;

/**
 * 编辑界面的缓存目录(应用缓存目录下的veuisdk)：进入编辑时准备好
 */
public class DataCache {
    private static DataCache instance;

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public void initialize(Context context) {
        File dir = new File(context.getCacheDir(), "veuisdk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
