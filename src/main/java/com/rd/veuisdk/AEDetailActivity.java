/*
 * Shows the detail screen of one AE template: its name, a numbered list of the media it needs, and
 * a preview video. If the template zip is already cached, it is loaded on start. Otherwise,
 * tapping preview first downloads it with a cancellable progress dialog and then re-enters the
 * same path. From there the flow goes either straight to AEPreviewActivity (request 600) or
 * through SelectMediaActivity (request 601) and then AEPreviewActivity, and the final output path
 * is returned to the caller.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import app.net.util.SignUtils;
import app.device.DensityUtils;
import app.device.FileUtils;
import app.download.FileDownloader;
import app.download.NetworkDownloadListener;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.template.AETemplateLoader;
import com.rd.veuisdk.ui.CircleProgressDialog;
import com.rd.veuisdk.ui.exoplayer.RdExoPlayerView;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.FileNameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class AEDetailActivity extends BaseActivity {
    /**
     * Starts as the listing's info from the intent and is replaced by the loaded template once a
     * zip is read. Loaded info carries a data path, which previewTemplate uses to tell downloaded
     * templates from ones still to fetch.
     */
    private AETemplateInfo templateInfo;
    private RdExoPlayerView player;
    private PreviewFrameLayout previewFrame;
    private ExtButton rightButton;
    private TextView titleView;
    private ExtButton leftButton;
    private Switch repeatSwitch;
    private TextView aeTitleView;
    private TextView mediaView;
    /**
     * The current download, or null when none is running; every terminal callback and the cancel
     * handler clear it.
     */
    private FileDownloader task;
    private CircleProgressDialog progressDialog;
    /**
     * Set when the user cancels the dialog so that a later failure callback shows no error; reset
     * at the start of each download.
     */
    private boolean canceled = false;

    /**
     * Only non-zero counts get a line, numbered in order. With 2 text items, 0 pictures and 1
     * video, the lines are numbered 1 and 2. The video line always comes last, so index is not
     * advanced after it.
     */
    private void showMediaInfo() {
        StringBuffer sb = new StringBuffer();
        int index = 1;
        if (templateInfo.getTextCount() > 0) {
            sb.append(index + ". " + getString(R.string.ae_media_word, templateInfo.getTextCount()) + " \n");
            index++;
        }
        if (templateInfo.getPictureCount() > 0) {
            sb.append(index + ". " + getString(R.string.ae_media_image, templateInfo.getPictureCount()) + " \n");
            index++;
        }
        if (templateInfo.getVideoCount() > 0) {
            sb.append(index + ". " + getString(R.string.ae_mode_media, templateInfo.getVideoCount()) + " \n");
        }
        mediaView.setText(sb.toString());
        // The repeat option is offered only for templates with no videos and no text.
        repeatSwitch.setVisibility(hasNoMedia() ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        aeTitleView = (TextView) $(R.id.aeTvTitle);
        aeTitleView.setText(templateInfo.getName());
        mediaView = (TextView) $(R.id.aeMedia);
        previewFrame = (PreviewFrameLayout) $(R.id.previewFrame);
        PreviewFrameLayout p = (PreviewFrameLayout) $(R.id.contentFrame);
        p.setAspectRatio(1.0);
        previewFrame.setAspectRatio(templateInfo.getAspectRatio());
        rightButton = (ExtButton) $(R.id.btnRight);
        leftButton = (ExtButton) $(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        titleView = (TextView) $(R.id.tvTitle);
        titleView.setText(R.string.mode_detail);
        rightButton.setVisibility(View.GONE);
        $(R.id.btnPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewTemplate(templateInfo);
            }
        });
    }

    /**
     * Picture count is not considered.
     */
    private boolean hasNoMedia() {
        return templateInfo.getVideoCount() == 0 && templateInfo.getTextCount() == 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // 601 is the media-selection result: the chosen media go on to the preview screen,
            // which reports back under 600.
            case 601:
                if(resultCode==RESULT_OK){
                    ArrayList mediaObjects = data.getParcelableArrayListExtra("extra_media_list");
                    AEPreviewActivity.start(this,templateInfo,mediaObjects, hasNoMedia()&&repeatSwitch.isChecked(),600);
                }
                break;
            // 600 is the preview result: its output path is passed back to this screen's caller
            // and the screen closes.
            case 600:
                if(resultCode==RESULT_OK){
                    String outputFile = data.getStringExtra("edit_result");
                    Intent intent = new Intent();
                    intent.putExtra("edit_result", outputFile);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = DensityUtils.getDisplayMetrics();
        // A width-to-height ratio of 0.5625 (9:16) or wider, together with a navigation bar,
        // switches the window to fullscreen.
        float ar = (displayMetrics.widthPixels) / (displayMetrics.heightPixels + 0.0F);
        if (ar >= 0.5625f && DensityUtils.hasNavBar(this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aedetail_layout);
        $(R.id.titlebar_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
        templateInfo = getIntent().getParcelableExtra("param_ae_info");
        // Without template info there is nothing to show, so the screen closes at once.
        if (templateInfo == null) {
            finish();
            return;
        }
        repeatSwitch = (Switch) $(R.id.swAERepeat);
        String path = getTemplatePath(templateInfo);
        // A cached zip for this url and update time replaces the listing info with the loaded
        // template, so preview can skip the download.
        if (FileUtils.exists(path)) {
            AETemplateInfo loaded = loadTemplate(path);
            if (loaded != null) {
                templateInfo = loaded;
            }
        }
        initViews();
        showMediaInfo();
        player = (RdExoPlayerView) $(R.id.exoPlayer);
        // Needs templateInfo to be non-null; a failed load keeps the listing's info.
        playUrl(templateInfo.getVideoUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
        // Leaving the screen cancels any running download.
        if (task != null) {
            task.cancel();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }


    }

    private void playUrl(String playUrl) {
        player.setUrl(playUrl);
        player.play();
    }

    /**
     * Parses the zip, then copies name, icon, aspect ratio, media counts, URLs and update time
     * from the templateInfo field (not from any argument) and sets the data path to the zip.
     * Returns null on a parse or read error.
     */
    private AETemplateInfo loadTemplate(String ae_path) {
        try {
            AETemplateInfo templateInfo = AETemplateLoader.load(ae_path);
            templateInfo.setName(this.templateInfo.getName());
            templateInfo.setIcon(this.templateInfo.getIcon());
            templateInfo.setDataPath(ae_path);
            templateInfo.setAspectRatio(this.templateInfo.getAspectRatio(), 0, 0);
            templateInfo.setMediaCounts(this.templateInfo.getPictureCount(), this.templateInfo.getTextCount(), this.templateInfo.getVideoCount());
            templateInfo.setVideoUrl(this.templateInfo.getVideoUrl());
            templateInfo.setUrl(this.templateInfo.getUrl());
            templateInfo.setUpdateTime(this.templateInfo.getUpdateTime());
            return templateInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    static String getTemplatePath(AETemplateInfo templateInfo) {
        // The update time is part of the file name, so a template whose update time changes gets a
        // new file instead of reusing the old one; for example, signature s and update time t give
        // <root>/st.zip.
        return FileNameUtils.getRootPath() + "/" + SignUtils.sign(templateInfo.getUrl()) + templateInfo.getUpdateTime() + extension;
    }

    private static final String extension = ".zip";

    private void previewTemplate(final AETemplateInfo aeTemplateInfo) {

        // An empty data path means the template has not yet been loaded from a zip, so it is
        // downloaded first.
        if (TextUtils.isEmpty(aeTemplateInfo.getDataPath())) {
            // Network type 0 is treated as no connection.
            if (DensityUtils.getNetworkType(this) == 0) {
                onToast(getString(R.string.please_check_network));
                return;
            }
            final String filePath = getTemplatePath(aeTemplateInfo);
            // Keeps the screen on while the download runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            canceled = false;
            // The url's hash code serves as the task id.
            task = new FileDownloader(this, aeTemplateInfo.getUrl().hashCode(), aeTemplateInfo.getUrl(), filePath);
            task.setProgressStep(1);
            task.setProgressInterval(100);
            progressDialog = DialogToastUtils.showProgressDialogByIdWithOptions(this, R.string.dialog_download_ing, false, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Marks the cancel before stopping the task so that any failure
                            // callback that follows stays silent.
                            canceled = true;
                            if (task != null) {
                                task.cancel();
                                task = null;
                            }
                            progressDialog = null;

                        }
                    });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(1);
            task.start(new NetworkDownloadListener() {
                @Override
                public void onFailed(long taskid) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    task = null;
                    // No toast is shown when the screen is not running or the user cancelled.
                    if (isRunning && !canceled) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        onToast(getString(R.string.download_failed));
                    }
                }

                @Override
                public void onNetworkError(long taskid, int errorCode) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    task = null;
                    // Error code -1 asks the user to check the network regardless of cancel state;
                    // other codes behave like onFailed.
                    if (errorCode == -1)
                        onToast(getString(R.string.please_check_network));
                    else {
                        if (isRunning && !canceled) {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            onToast(getString(R.string.download_failed));
                        }

                    }
                }

                @Override
                public void onProgress(long taskid, int progress) {
                    if (progressDialog != null)
                        progressDialog.setProgress(progress);


                }

                @Override
                public void onSuccess(long taskid, String path) {
                    if (progressDialog != null) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        progressDialog.setProgress(100);
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    task = null;
                    // The zip is looked up again by its computed path rather than by the path
                    // argument.
                    File file = new File(getTemplatePath(aeTemplateInfo));
                    if (file.exists()) {
                        AETemplateInfo loaded = loadTemplate(file.getAbsolutePath());
                        if (loaded == null) {
                            if (isRunning)
                                onToast(getString(R.string.download_failed));
                            return;
                        }
                        // The loaded info now has a data path, so the second previewTemplate call
                        // goes straight to the selection or preview step.
                        templateInfo = loaded;
                        if (isRunning)
                            previewTemplate(templateInfo);

                    }
                }
            });
        } else {
            // Templates needing no pictures or videos skip media selection. The repeat flag is
            // true only when the switch is shown and turned on.
            if (aeTemplateInfo.getPictureCount() == 0 && aeTemplateInfo.getVideoCount() == 0)
                AEPreviewActivity.start(this, aeTemplateInfo,null,hasNoMedia()&&repeatSwitch.isChecked(),600);
            else
                SelectMediaActivity.start(this, aeTemplateInfo.getPictureCount(), aeTemplateInfo.getVideoCount(), 601, hasNoMedia() && repeatSwitch.isChecked());

        }


    }

    /**
     * context must be an Activity, since it is cast to one and the result comes back through
     * startActivityForResult.
     */
    public static void start(Context context, AETemplateInfo templateInfo, int requestCode) {
        Intent intent = new Intent(context, AEDetailActivity.class);
        intent.putExtra("param_ae_info", templateInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
