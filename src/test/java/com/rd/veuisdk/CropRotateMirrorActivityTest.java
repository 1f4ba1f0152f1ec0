/*
 * Opens the crop screen with a one-picture scene and a ratio of 0.5, confirms the crop and reads
 * the cropped scene back from the result intent. A second screen built from the same intent is
 * turned once and then confirmed, so the two crops can be compared.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The crop screen: the centred crop of the ratio, whose sides swap with a quarter turn. */
@RunWith(RobolectricTestRunner.class)
public class CropRotateMirrorActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCropKeepsTheRatioAcrossAQuarterTurn() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.appendMedia(new MediaObject(EditScreen.photo(folder, "wide.png").getPath()));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CropRotateMirrorActivity.start(caller, scene, 0.5f, true, false, 601);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CropRotateMirrorActivity cropper = Robolectric.buildActivity(CropRotateMirrorActivity.class, intent).setup().get();
        // With these start arguments the mirror button is hidden.
        assertEquals(View.GONE, cropper.findViewById(R.id.btnCropMirror).getVisibility());

        cropper.findViewById(R.id.btnCropSure).performClick();
        Scene cropped = shadowOf(cropper).getResultIntent().getParcelableExtra(CropRotateMirrorActivity.EXTRA_SCENE);
        MediaObject media = cropped.getMediaObjects().get(0);
        RectF crop = media.getCropRect();
        // The ratio is measured in source pixels. For a source of 200 by 100, a crop 0.25 wide and
        // 1 high covers 50 by 100 pixels, and 50 / 100 = 0.5. One side must span the whole source,
        // and the crop is centred horizontally.
        assertEquals(0.5f, crop.width() * media.getSourceWidth() / (crop.height() * media.getSourceHeight()), 0.001f);
        assertEquals(1f, Math.max(crop.width(), crop.height()), 0.001f);
        assertEquals(0.5f, crop.centerX(), 0.001f);

        // Built again from the same intent, the screen starts from the same scene as the first
        // one.
        cropper = Robolectric.buildActivity(CropRotateMirrorActivity.class, intent).setup().get();
        cropper.findViewById(R.id.btnCropRotate).performClick();
        cropper.findViewById(R.id.btnCropSure).performClick();
        MediaObject turned = ((Scene) shadowOf(cropper).getResultIntent().getParcelableExtra(CropRotateMirrorActivity.EXTRA_SCENE)).getMediaObjects().get(0);
        assertEquals(90, turned.getUserRotation());
        crop = turned.getCropRect();
        // After a quarter turn the ratio holds with the sides swapped: height over width, in
        // source pixels, is now 0.5.
        assertEquals(0.5f, crop.height() * turned.getSourceHeight() / (crop.width() * turned.getSourceWidth()), 0.001f);
    }
}
