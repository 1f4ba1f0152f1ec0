/*
 * Reports external storage state and free space in whole megabytes. hasEnoughSpace compares that
 * free-space figure against a fixed 200 MB limit.
 */
package com.rd.veuisdk.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * 存储信息
 *
 */
public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;

        }
        return false;
    }

    /**
     * 可用空间是否大于200MB
     */
    public static boolean hasEnoughSpace(String savePath) {
        long l = 200;// MB
        // Strictly greater than, so exactly 200 MB returns false, and so does an unwritable path,
        // which reports 0.
        if (getAvailableSpaceMb(savePath) > l)
            return true;
        else
            return false;
    }

    /**
     * 获得sd卡剩余容量，单位MB
     *
     * @param savePath sdcard的路径
     * @return sdcard可用空间 以MByte为单位
     */
    public static long getAvailableSpaceMb(String savePath) {
        // An empty or null path falls back to the external storage directory.
        if (TextUtils.isEmpty(savePath))
            savePath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(savePath);
        if (file.canWrite()) {
            StatFs statfs = new StatFs(savePath);
            // 获取空闲的数据块的数量
            long availableBlocks = statfs.getAvailableBlocks();
            // 获取单个数据块的大小（byte）
            long blockSize = statfs.getBlockSize();
            // Free blocks times block size, truncated to whole MB: 51200 blocks × 4096 bytes =
            // 209,715,200 bytes, which gives 200.
            return availableBlocks * blockSize / 1024 / 1024; // MB
        }
        return 0;
    }

}
