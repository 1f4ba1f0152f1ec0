/*
 * Turns the live API's reply into an upload. onResponse reads the reply and, on success, uploads
 * the saved video to the returned path. Every outcome goes through report: the upload result, the
 * server's message, or an exception's text. report posts to the handler's looper, so the
 * recorder's broadcastMessage always runs on that looper's thread, whatever thread delivered the
 * reply.
 */
package com.rd.recorder;

import android.os.Handler;
import android.os.Looper;

import com.rd.auth.LiveApi;

import app.sdk.net.ResponseCallback;

import org.json.JSONObject;

/**
 * Takes the live API's answer to an upload-path request, uploads the saved video there (on the
 * request thread) and reports the result on the given looper.
 */
class AuthResultHandler extends Handler implements ResponseCallback {
    private final LiveRecorder recorder;
    private final String videoPath;
    private final String liveId;

    AuthResultHandler(LiveRecorder recorder, Looper looper, String videoPath) {
        super(looper);
        this.recorder = recorder;
        this.videoPath = videoPath;
        // Copied once here, so the upload carries the live id the recorder had when this handler
        // was built.
        this.liveId = recorder.liveId;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("code") != 200) {
                report(json.optString("message", "获取上传地址失败"));
                return;
            }
            String url = json.getJSONObject("data").getString("uploadpath");
            report(LiveApi.uploadFile(url, videoPath, liveId));
        } catch (Exception e) {
            onFailure(e);
        }
    }

    @Override
    public void onFailure(Exception e) {
        LiveRecorder.DebugLog.logError(e);
        report(e.getMessage());
    }

    private void report(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                recorder.broadcastMessage(message);
            }
        });
    }
}
