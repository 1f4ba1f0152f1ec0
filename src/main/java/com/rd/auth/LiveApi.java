/*
 * Wraps the HTTP calls for a live session: fetching an upload path, uploading a file and reporting
 * a numeric status for a live id, plus a cached device description string. Status reports all go
 * through one private helper that posts the id and status with no callback. The public mark
 * methods differ only in the status they pass.
 */
package com.rd.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.sdk.net.NameValue;
import app.sdk.net.ResponseCallback;
import app.net.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveApi {
    /**
     * Holds a fixed placeholder until collectDeviceInfo replaces it; getDeviceInfo returns
     * whichever value was stored last.
     */
    private static String deviceInfo = "未知";

    public LiveApi() {
    }

    public static void requestUploadPath(ResponseCallback liveListener, String liveId) {
        String url = "http://live-api.example/api/live/getuploadpath";
        List<NameValue> params = new ArrayList<NameValue>();
        params.add(new NameValue("liveid", liveId));
        // The list is turned into an array for the varargs parameter; any response reaches
        // liveListener, not the caller.
        HttpUtils.postAsync(url, liveListener, (NameValue[]) params.toArray(new NameValue[params.size()]));
    }

    public static void markLiveStarted(String liveId) {
        // TextUtils.isEmpty treats null and "" alike, so neither sends a request; the same guard
        // sits in each mark method.
        if (!TextUtils.isEmpty(liveId)) {
            setLiveStatus(liveId, 3);
        }

    }

    public static void markLiveRecording(String liveId) {
        if (!TextUtils.isEmpty(liveId)) {
            setLiveStatus(liveId, 2);
        }

    }

    public static String uploadFile(String url, String fileName, String liveid) {
        List<NameValue> formNameValues = new ArrayList<NameValue>();
        formNameValues.add(new NameValue("upfile", fileName));
        // The form entry "upfile" carries fileName, and liveid travels as a separate pair; no
        // upload listener is attached, and the string HttpUtils.upload returns is passed back
        // unchanged.
        return HttpUtils.upload((HttpUtils.UploadListener) null, url, formNameValues, new NameValue("liveid", liveid));
    }

    private static void setLiveStatus(String liveId, int status) {
        String url = "http://live-api.example/api/live/setliveid";
        // With a null callback the server's reply is not observed here, so a failed status update
        // goes unnoticed by callers.
        HttpUtils.postAsync(url, (ResponseCallback) null, new NameValue[]{new NameValue("liveid", liveId), new NameValue("status", Integer.toString(status))});
    }

    public static void markLiveEnded(String liveId) {
        if (!TextUtils.isEmpty(liveId)) {
            setLiveStatus(liveId, 4);
        }

    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static void collectDeviceInfo(Context context) {
        new Build();
        // A full result looks like Model=M&VN=V&VC=C&OS=R&PRODUCT=P; 100 is only the builder's
        // starting capacity.
        StringBuilder params = new StringBuilder(100);
        params.append("Model=" + Build.MODEL);
        if (context != null) {
            PackageManager manager = context.getPackageManager();

            // If the package lookup throws, nothing after Model is appended, so the stored string
            // is just Model=...; a null context stores the same short form.
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                params.append("&VN=" + info.versionName);
                params.append("&VC=" + info.versionCode);
                params.append("&OS=" + Build.VERSION.RELEASE);
                params.append("&PRODUCT=" + Build.PRODUCT);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        deviceInfo = params.toString();
    }
}
