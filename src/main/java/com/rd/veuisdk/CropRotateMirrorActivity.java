/*
 * Lets the user rotate, mirror and crop the first media of a scene to a fixed ratio, then returns
 * the scene. onCreate decodes a downsampled copy of the picture for the preview. Every rotate or
 * mirror tap changes the media's rotation or flip and calls applyCrop, which recomputes the crop
 * rect and redraws the preview from that copy. Confirm returns the scene under EXTRA_SCENE with
 * RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;

/**
 * 裁切、旋转、镜像：场景中的第一个媒体按给定的宽高比居中裁切，可顺时针旋转、左右镜像；
 * 改好的场景以"intent_extra_scene"返回
 */
public class CropRotateMirrorActivity extends AppCompatActivity {
    public static final String EXTRA_SCENE = "intent_extra_scene";
    private static final String EXTRA_RATIO = "crop_aspect_ratio";
    private static final String EXTRA_LOCK_RATIO = "crop_lock_ratio";
    private static final String EXTRA_MIRROR = "crop_enable_mirror";
    /**
     * Target for the longer side of the preview copy; see the sample size in onCreate.
     */
    private static final int PREVIEW_SIZE = 720;

    private Scene scene;
    private MediaObject media;
    private float aspectRatio;
    private boolean lockRatio;
    private Bitmap picture;
    private ImageView preview;

    /**
     * @param aspectRatio  width/height to crop to
     * @param lockRatio    crop to the ratio; false keeps the whole picture
     * @param enableMirror offer the mirror button
     */
    public static void start(Context context, Scene scene, float aspectRatio, boolean lockRatio,
                             boolean enableMirror, int requestCode) {
        Intent intent = new Intent(context, CropRotateMirrorActivity.class)
                .putExtra(EXTRA_SCENE, scene)
                .putExtra(EXTRA_RATIO, aspectRatio)
                .putExtra(EXTRA_LOCK_RATIO, lockRatio)
                .putExtra(EXTRA_MIRROR, enableMirror);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_rotate_mirror);
        scene = getIntent().getParcelableExtra(EXTRA_SCENE);
        aspectRatio = getIntent().getFloatExtra(EXTRA_RATIO, 0);
        // Without the extra the ratio is locked; a ratio of 0 still leaves the whole picture
        // uncropped.
        lockRatio = getIntent().getBooleanExtra(EXTRA_LOCK_RATIO, true);
        // Nothing to crop: the screen closes without setting a result.
        if (scene == null || scene.getMediaObjects().isEmpty()) {
            finish();
            return;
        }
        media = scene.getMediaObjects().get(0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size is the longer source side divided by 720, at least 1; a 4000 by 3000
        // source gives 5. The crop is taken as fractions, so the sample size does not change what
        // is cut.
        options.inSampleSize = Math.max(1, Math.max(media.getSourceWidth(), media.getSourceHeight()) / PREVIEW_SIZE);
        picture = BitmapFactory.decodeFile(media.getMediaPath(), options);
        preview = findViewById(R.id.ivCropPreview);
        findViewById(R.id.btnCropMirror).setVisibility(getIntent().getBooleanExtra(EXTRA_MIRROR, false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnCropRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 90 degrees without wrapping, so 4 taps store 360, which counts as
                // no quarter turn.
                media.setUserRotation(media.getUserRotation() + 90);
                applyCrop();
            }
        });
        findViewById(R.id.btnCropMirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between horizontal mirror and none.
                media.setFlipType(media.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL
                        ? FlipType.FLIP_TYPE_NONE : FlipType.FLIP_TYPE_HORIZONTAL);
                applyCrop();
            }
        });
        findViewById(R.id.btnCropCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btnCropSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCENE, scene));
                finish();
            }
        });
        applyCrop();
    }

    /**
     * The largest centred rect of the ratio, as fractions of the source; its sides swap with a
     * quarter turn. The preview shows the picture cut, turned and mirrored so.
     */
    private void applyCrop() {
        // With a quarter turn the ratio is applied to the turned picture, whose width is the
        // source height.
        boolean quarterTurn = media.getUserRotation() % 180 != 0;
        float width = quarterTurn ? media.getSourceHeight() : media.getSourceWidth();
        float height = quarterTurn ? media.getSourceWidth() : media.getSourceHeight();
        float fw = 1, fh = 1;
        // An unlocked ratio, a ratio of 0 or less, or a missing source size keeps the whole
        // picture.
        if (lockRatio && aspectRatio > 0 && width > 0 && height > 0) {
            // The relatively wider side is cut: 1920 by 1080 at ratio 1 keeps fw = 1080 / 1920 =
            // 0.5625 of the width and all the height.
            if (width / height > aspectRatio) {
                fw = height * aspectRatio / width;
            } else {
                fh = width / aspectRatio / height;
            }
        }
        // Fractions go back to source axes; a 1920 by 1080 source turned 90 degrees at ratio 16/9
        // gives fh = 1080 / (16/9) / 1920 = 0.3164, so sw = 0.3164 and sh = 1, which after turning
        // is 1080 by 607.5, a 16:9 picture.
        float sw = quarterTurn ? fh : fw, sh = quarterTurn ? fw : fh;
        // The rect is centred: sw 0.5625 gives left 0.21875 and right 0.78125.
        RectF crop = new RectF((1 - sw) / 2, (1 - sh) / 2, (1 + sw) / 2, (1 + sh) / 2);
        media.setCropRect(crop);
        if (picture != null) {
            Matrix matrix = new Matrix();
            // Rotation is applied first and the mirror after it, so the mirror flips the picture
            // as it looks after turning.
            matrix.postRotate(media.getUserRotation());
            if (media.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
                matrix.postScale(-1, 1);
            }
            // Fractions are scaled to the decoded copy; width and height are at least 1 so
            // createBitmap never gets a zero size.
            int left = (int) (crop.left * picture.getWidth()), top = (int) (crop.top * picture.getHeight());
            int cropWidth = Math.max(1, (int) (crop.width() * picture.getWidth()));
            int cropHeight = Math.max(1, (int) (crop.height() * picture.getHeight()));
            preview.setImageBitmap(Bitmap.createBitmap(picture, left, top, cropWidth, cropHeight, matrix, true));
        }
    }
}
