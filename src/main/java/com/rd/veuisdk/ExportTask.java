/*
 * Exports content to an MP4 in the app's external files folder. export creates a new VirtualVideo,
 * lets the callback fill it, optionally shows a cancelable progress dialog and starts the export.
 * Progress updates the dialog and checks the cancel flag. The end callback releases the video,
 * then either finishes the activity with the file path or deletes the file.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.VideoObject2;
import com.rd.veuisdk.ui.HorizontalProgressDialog;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.io.File;

/**
 * 导出：调用方往新的虚拟视频里加入内容，导出为mp4后，界面以RESULT_OK结束，文件路径在"edit_result"中
 */
public class ExportTask {

    public interface ExportCallback {
        /**
         * 往要导出的虚拟视频中加入内容(场景、配乐...)
         */
        void configure(VirtualVideo virtualVideo);
    }

    public static final String EXTRA_RESULT = "edit_result";

    private final Activity activity;
    private final ExportCallback callback;
    private HorizontalProgressDialog progressDialog;
    /**
     * Set by cancelling the dialog and read while exporting and at the end; export clears it so
     * one task can run again.
     */
    private boolean cancelled = false;

    public ExportTask(Activity activity, ExportCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * @param showProgress 导出时显示进度框，取消它即取消导出
     * @param config       输出参数(尺寸、比例、背景色...)，可为null
     */
    public void export(boolean showProgress, VideoObject2 config) {
        cancelled = false;
        final VirtualVideo virtualVideo = new VirtualVideo();
        // The callback fills the video before export is called on it.
        callback.configure(virtualVideo);
        // A millisecond timestamp in the name gives each export its own file.
        final File output = new File(activity.getExternalFilesDir(null), "export_" + System.currentTimeMillis() + ".mp4");
        if (showProgress) {
            progressDialog = DialogToastUtils.showDialogWithOptions(activity, activity.getString(R.string.exporting),
                    false, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelled = true;
                        }
                    });
        }
        virtualVideo.export(activity, output.getPath(), config, new com.rd.vecore.listener.ExportCallback() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                if (progressDialog != null) {
                    progressDialog.setMax(max);
                    progressDialog.setProgress(progress);
                }
                // Returns false once the dialog was cancelled or the activity is finishing, and
                // true otherwise.
                return !cancelled && !activity.isFinishing();
            }

            @Override
            public void onExportEnd(int result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Released in every outcome, before the result is handled.
                virtualVideo.release();
                // Success needs a result at or above exportOkCode and no cancel; otherwise the
                // output file is deleted, and the failure toast appears only if the user did not
                // cancel.
                if (result >= VirtualVideo.exportOkCode && !cancelled) {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, output.getPath()));
                    activity.finish();
                } else {
                    output.delete();
                    if (!cancelled) {
                        DialogToastUtils.showToastById(activity, 0, R.string.video_edit_export_failed, 0);
                    }
                }
            }
        });
    }
}
