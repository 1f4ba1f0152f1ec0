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
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VideoObject2;
import com.rd.veuisdk.fragment.ProportionFragment;
import com.rd.veuisdk.fragment.splice.SpliceBorderFragment;
import com.rd.veuisdk.fragment.splice.SpliceEditItemFragment;
import com.rd.veuisdk.fragment.splice.SpliceStyleFragment;
import com.rd.veuisdk.model.MediaFilter;
import com.rd.veuisdk.model.MediaItem2;
import com.rd.veuisdk.utils.MediaEditSession;
import com.rd.veuisdk.utils.SpliceLayout;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit screen: one scene for each picked medium, previewed in the player and exported
 * through the core at the ratio the proportion panel sets; the exported file goes back as
 * "edit_result".
 */
public class VideoEditActivity extends AppCompatActivity implements EditPlayer, MediaEditSession {

    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    private ArrayList<String> mediaPaths;
    private ProportionFragment proportionFragment;
    /**
     * The chosen width/height ratio; 0 keeps the media's own.
     */
    private float proportion = 0;
    /**
     * The side-by-side layout of the media, made on the first splice panel; the copy taken then
     * is put back when the panel is left by the back key.
     */
    private SpliceLayout splice, spliceBeforeEdit;
    private int spliceItem = 0;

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
        findViewById(R.id.btnEditSplice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startSplice()) {
                    SpliceStyleFragment panel = SpliceStyleFragment.newInstance();
                    panel.setStyles(splice.getStyles());
                    showPanel(panel);
                }
            }
        });
        findViewById(R.id.btnEditSpliceBorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startSplice()) {
                    showPanel(SpliceBorderFragment.newInstance());
                }
            }
        });
        findViewById(R.id.btnEditSpliceItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startSplice()) {
                    SpliceEditItemFragment panel = SpliceEditItemFragment.newInstance();
                    showPanel(panel);
                    panel.setMediaObject(splice.getItems().get(spliceItem).getMediaObject());
                }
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
            if (splice != null && splice.isActive()) {
                virtualVideo.addScene(splice.buildScene());
                videoView.setBackgroundColor(splice.getBorderColor());
            } else for (String path : mediaPaths) {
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
        virtualVideo.resetAll();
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
        if (splice != null && splice.isActive()) {
            config = config != null ? config : new VideoObject2();
            config.getModel().setBackgroundColor(splice.getBorderColor());
        }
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

    /**
     * Makes the splice layout on first use, and keeps a copy of it for the back key.
     */
    private boolean startSplice() {
        try {
            if (splice == null) {
                splice = new SpliceLayout(this, mediaPaths);
            }
            spliceBeforeEdit = splice.copy();
            return true;
        } catch (MediaException e) {
            DialogToastUtils.showToast(this, "", e.getMessage(), 0);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.editPanel);
        if (panel instanceof SpliceStyleFragment || panel instanceof SpliceBorderFragment
                || panel instanceof SpliceEditItemFragment) {
            splice = spliceBeforeEdit;
            closePanel();
            onProportionChanged(proportion);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getCheckedStyle() {
        return splice.getCheckedStyle();
    }

    @Override
    public List<MediaItem2> getItems() {
        return splice.getItems();
    }

    @Override
    public void setStyle(int index, MediaFilter mediaFilter) {
        splice.setCheckedStyle(index);
        onProportionChanged(proportion);
    }

    @Override
    public void setBorderScale(float scale) {
        splice.setBorderScale(scale);
        onProportionChanged(proportion);
    }

    @Override
    public float getBorderScale() {
        return splice.getBorderScale();
    }

    @Override
    public void setBorderColor(int borderColor) {
        splice.setBorderColor(borderColor);
        onProportionChanged(proportion);
    }

    @Override
    public int getBorderColor() {
        return splice.getBorderColor();
    }

    @Override
    public void setProportion(float proportion) {
        onProportionChanged(proportion);
    }

    @Override
    public float getProportion() {
        return proportion;
    }

    @Override
    public void setPlayInOrder(boolean inOrder) {
        splice.setPlayInOrder(inOrder);
        onProportionChanged(proportion);
    }

    @Override
    public boolean isPlayInOrder() {
        return splice.isPlayInOrder();
    }

    @Override
    public void rotateItem() {
        MediaObject media = splice.getItems().get(spliceItem).getMediaObject();
        media.setUserRotation((media.getUserRotation() + 90) % 360);
        onProportionChanged(proportion);
    }

    @Override
    public void trimItem() {
    }

    @Override
    public void replaceItem() {
    }

    @Override
    public void closeItem() {
        closePanel();
    }

    @Override
    protected void onDestroy() {
        if (virtualVideo != null) {
            virtualVideo.release();
        }
        super.onDestroy();
    }
}
