/*
 * Plays an AE template with the picked pictures and videos filled in, and exports it. onCreate
 * reads the template, media list and repeat flag that start put into the intent. It builds one
 * scene into a VirtualVideo bound to the preview view and starts playback; any build error shows a
 * toast and closes the screen. The export button builds the same scene again into the fresh
 * VirtualVideo that ExportTask supplies, and ExportTask finishes the activity with the output
 * path.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.ae.AeFragmentLoader;
import com.rd.vecore.exception.MediaException;
import com.rd.vecore.models.Clip;
import com.rd.vecore.models.ClipTiming;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AE模板预览：所选的图片/视频依次填入模板的可替换图层，在播放器中预览，导出后把视频路径以"edit_result"返回
 */
public class AEPreviewActivity extends AppCompatActivity {
    /**
     * Extra keys written by start and read back in onCreate; both sides must use the same names.
     */
    private static final String PARAM_AE_INFO = "param_ae_info";
    private static final String PARAM_MEDIA_LIST = "param_media_list";
    private static final String PARAM_REPEAT = "param_repeat";

    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    private AETemplateInfo templateInfo;
    private ArrayList<MediaObject> medias;
    private boolean repeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ae_preview);
        videoView = findViewById(R.id.aePreview);
        templateInfo = getIntent().getParcelableExtra(PARAM_AE_INFO);
        medias = getIntent().getParcelableArrayListExtra(PARAM_MEDIA_LIST);
        repeat = getIntent().getBooleanExtra(PARAM_REPEAT, false);
        virtualVideo = new VirtualVideo();
        // A build error of any of these kinds ends the screen before playback starts or the export
        // button is set up.
        try {
            virtualVideo.addScene(createScene(templateInfo, medias, repeat));
            virtualVideo.build(videoView);
        } catch (MediaException | IOException | RuntimeException e) {
            DialogToastUtils.showToast(this, "", getString(R.string.ae_preview_failed), 0);
            finish();
            return;
        }
        videoView.start();
        findViewById(R.id.btnAEExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export();
            }
        });
    }

    /**
     * 模板铺在一张与模板同大小的黑色底图上；图层按顺序填入媒体，repeat时媒体不够则循环使用
     */
    private Scene createScene(AETemplateInfo templateInfo, List<MediaObject> medias, boolean repeat)
            throws MediaException, IOException {
        // A null media list is treated as empty, so the template still loads and plays with no
        // media attached.
        if (medias == null) {
            medias = new ArrayList<>();
        }
        Clip fragment = AeFragmentLoader.loadFileWithLayers(templateInfo.getConfigPath(),
                new ArrayList<ClipTiming>(medias), 0);
        List<Clip.EditableClip> layers = fragment.getNamedValues();
        // Layers are filled in order: with 3 layers and 2 media, repeat gives media 0, 1, 0, while
        // without repeat the third layer stays empty. An empty media list skips the loop, so the
        // modulo never divides by zero.
        for (int i = 0; i < layers.size() && !medias.isEmpty(); i++) {
            if (i < medias.size() || repeat) {
                layers.get(i).attachMedia(medias.get(i % medias.size()));
            }
        }
        Scene scene = VirtualVideo.createScene();
        // A black picture of the template's own size is the scene's base medium, lasting as long
        // as the template, so the template covers the whole scene.
        scene.addMedia(createBackground(fragment.getWidth(), fragment.getHeight())).setDuration(fragment.getDuration());
        // The template plays from 0 to its full duration on top of the base medium.
        scene.addKeyframe(fragment, 0f, fragment.getDuration());
        return scene;
    }

    private String createBackground(int width, int height) throws IOException {
        // The file name carries the size, so each size is written once and reused on later runs.
        File file = new File(getCacheDir(), "ae_background_" + width + "x" + height + ".png");
        if (!file.exists()) {
            // Sizes of 0 are raised to 1 because createBitmap rejects a zero size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            bitmap.recycle();
        }
        return file.getPath();
    }

    private void export() {
        // The preview is paused so it does not keep playing under the export dialog.
        videoView.pause();
        new ExportTask(this, new ExportTask.ExportCallback() {
            @Override
            public void configure(VirtualVideo video) {
                // The scene is built anew because ExportTask passes a new VirtualVideo, not the
                // one bound to the preview.
                try {
                    video.addScene(createScene(templateInfo, medias, repeat));
                } catch (MediaException | IOException e) {
                    DialogToastUtils.showToast(AEPreviewActivity.this, "", getString(R.string.ae_preview_failed), 0);
                }
            }
        }).export(true, null);
    }

    @Override
    protected void onDestroy() {
        if (virtualVideo != null) {
            // Only the preview's VirtualVideo is released here; ExportTask releases its own.
            virtualVideo.release();
        }
        super.onDestroy();
    }

    /**
     * @param medias 填入模板的媒体，可为null
     * @param repeat 媒体少于图层时是否循环使用
     */
    public static void start(Activity activity, AETemplateInfo templateInfo, ArrayList<MediaObject> medias,
                             boolean repeat, int requestCode) {
        // Opens the preview for a result; the exported path comes back under
        // ExportTask.EXTRA_RESULT.
        Intent intent = new Intent(activity, AEPreviewActivity.class);
        intent.putExtra(PARAM_AE_INFO, templateInfo);
        intent.putParcelableArrayListExtra(PARAM_MEDIA_LIST, medias);
        intent.putExtra(PARAM_REPEAT, repeat);
        activity.startActivityForResult(intent, requestCode);
    }
}
