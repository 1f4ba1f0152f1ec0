package com.rd.veuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.MediaException;
import com.rd.vecore.listener.ExportCallback;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The edit screen: one scene for each picked medium, previewed in the player and exported
 * through the core; the exported file goes back as "edit_result".
 */
public class VideoEditActivity extends AppCompatActivity {

    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        videoView = findViewById(R.id.videoEditPreview);
        virtualVideo = new VirtualVideo();
        ArrayList<String> paths = getIntent().getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST);
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        try {
            for (String path : paths) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(path);
                virtualVideo.addScene(scene);
            }
            virtualVideo.build(videoView);
        } catch (MediaException e) {
            DialogToastUtils.showToast(this, "", e.getMessage(), 0);
            finish();
            return;
        }
        videoView.start();
        findViewById(R.id.btnEditExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export();
            }
        });
    }

    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }

    public VirtualVideoView getVideoView() {
        return videoView;
    }

    public void setLoading(boolean loading) {
        if (loading) {
            DialogToastUtils.showProgressDialogById(this, R.string.isloading);
        } else {
            DialogToastUtils.dismissProgressDialog();
        }
    }

    private void export() {
        videoView.pause();
        final String output = new File(getExternalFilesDir(null), "edit_" + System.currentTimeMillis() + ".mp4").getPath();
        setLoading(true);
        virtualVideo.export(this, output, null, new ExportCallback() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return !isFinishing();
            }

            @Override
            public void onExportEnd(int result) {
                setLoading(false);
                if (result >= VirtualVideo.exportOkCode) {
                    setResult(RESULT_OK, new Intent().putExtra("edit_result", output));
                    finish();
                } else {
                    DialogToastUtils.showToastById(VideoEditActivity.this, 0, R.string.video_edit_export_failed, 0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (virtualVideo != null) {
            virtualVideo.release();
        }
        super.onDestroy();
    }
}
