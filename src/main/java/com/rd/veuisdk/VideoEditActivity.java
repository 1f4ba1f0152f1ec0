package com.rd.veuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.MediaException;
import com.rd.vecore.listener.ExportCallback;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VideoObject2;
import com.rd.veuisdk.fragment.ProportionFragment;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The edit screen: one scene for each picked medium, previewed in the player and exported
 * through the core at the ratio the proportion panel sets; the exported file goes back as
 * "edit_result".
 */
public class VideoEditActivity extends AppCompatActivity implements EditPlayer {

    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    private ArrayList<String> mediaPaths;
    private ProportionFragment proportionFragment;
    /**
     * The chosen width/height ratio; 0 keeps the media's own.
     */
    private float proportion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        videoView = findViewById(R.id.videoEditPreview);
        virtualVideo = new VirtualVideo();
        mediaPaths = getIntent().getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST);
        if (mediaPaths == null || mediaPaths.isEmpty() || !loadPreview()) {
            finish();
            return;
        }
        findViewById(R.id.btnEditProportion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proportionFragment == null) {
                    proportionFragment = new ProportionFragment();
                }
                showPanel(proportionFragment);
            }
        });
        findViewById(R.id.btnEditExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export();
            }
        });
    }

    /**
     * One scene a medium, built into the player and played.
     */
    private boolean loadPreview() {
        try {
            for (String path : mediaPaths) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(path);
                virtualVideo.addScene(scene);
            }
            virtualVideo.build(videoView);
        } catch (MediaException e) {
            DialogToastUtils.showToast(this, "", e.getMessage(), 0);
            return false;
        }
        videoView.start();
        return true;
    }

    /**
     * Shows an edit panel below the player, in place of the one shown.
     */
    public void showPanel(Fragment panel) {
        getSupportFragmentManager().beginTransaction().replace(R.id.editPanel, panel).commitNow();
    }

    /**
     * Removes the shown edit panel.
     */
    public void closePanel() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
        if (panel != null) {
            getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
        }
    }

    @Override
    public void onProportionChanged(float aspectRatio) {
        proportion = aspectRatio;
        videoView.setPreviewAspectRatio(aspectRatio);
        videoView.reset();
        loadPreview();
    }

    @Override
    public void onProportionSure() {
        closePanel();
    }

    @Override
    public void onProportionCancel() {
        closePanel();
    }

    @Override
    public void seekTo(int msec) {
        videoView.seekTo(msec / 1000f);
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getDuration() {
        return (int) (videoView.getDuration() * 1000);
    }

    @Override
    public int getCurrentPosition() {
        return (int) (videoView.getCurrentPosition() * 1000);
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }

    @Override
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
        VideoObject2 config = proportion > 0 ? new VideoObject2().setAspectRatio(proportion) : null;
        virtualVideo.export(this, output, config, new ExportCallback() {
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
