package com.rd.veuisdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rd.vecore.VECoreSdk;
import com.rd.vecore.exception.VecoreException;
import com.rd.veuisdk.manager.SdkService;
import com.rd.veuisdk.utils.AppDataLoader;

import java.util.ArrayList;

/**
 * The editor's entry points for the app: starts the editor core with the app's key and
 * configuration, and opens the editor's jobs.
 */
public class SdkEntry {
    private static final String TAG = "SdkEntry";
    /**
     * Broadcast with the paths the app's own album picked (see UIConfiguration.useCustomAlbum).
     */
    public static final String ACTION_ALBUM_CUSTOMIZE = "album_customize";
    public static final String EXTRA_MEDIA_PATH_LIST = "media_path_list";
    /**
     * Trim job: 0 trims freely, 1 trims a window of fixed length.
     */
    public static final String EXTRA_TRIM_MODE = "trim_mode";
    /**
     * Only videos may be picked, one of them.
     */
    public static final String EXTRA_VIDEO_ONLY = "video_only";

    private static boolean debugLog = false;
    private static SdkService sdkService;

    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    /**
     * Starts the core in sdkDir; a refused start is logged and leaves the editor's screens
     * without it (VECoreSdk.isInitialized stays false).
     */
    public static void initialize(Context context, String sdkDir, String appKey, String appSecret, SdkService service) {
        sdkService = service;
        AppDataLoader.setAppKey(appKey);
        try {
            VECoreSdk.initialize(context, sdkDir, appKey, appSecret, "", debugLog);
        } catch (VecoreException e) {
            Log.e(TAG, "initialize failed", e);
        }
    }

    public static SdkService getSdkService() {
        return sdkService;
    }

    /**
     * The lite edition leaves out the downloaded resources (filter groups).
     */
    public static boolean isLite(Context context) {
        return context.getResources().getBoolean(R.bool.veuisdk_lite);
    }

    /**
     * Hands the paths the app's own album picked to the editor screen that asked for them.
     */
    public static void onCustomizeAlbum(Context context, ArrayList<String> mediaPathList) {
        Intent intent = new Intent(ACTION_ALBUM_CUSTOMIZE);
        intent.setPackage(context.getPackageName());
        intent.putStringArrayListExtra(EXTRA_MEDIA_PATH_LIST, mediaPathList);
        context.sendBroadcast(intent);
    }

    /**
     * Picks one video for the trim job.
     */
    public static void videoTrim(Context context, int mode) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra(EXTRA_VIDEO_ONLY, true);
        intent.putExtra(SelectMediaActivity.EXTRA_MAX_COUNT, 1);
        intent.putExtra(EXTRA_TRIM_MODE, mode);
        context.startActivity(intent);
    }
}
