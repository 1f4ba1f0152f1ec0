/*
 * Tests the cover panel of the edit screen, where the cover is the edit config's caption and is
 * also laid over the preview as a sticker. One route takes an album picture through
 * SelectMediaActivity2 and CropRotateMirrorActivity. There each result is replayed by hand into
 * the editor. The other grabs the frame at the preview's position. Covers are built
 * asynchronously, so the tests wait for the caption to appear. Back removes the cover from both
 * the config and the preview.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.rd.vecore.VirtualVideoView;

import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.veuisdk.CropRotateMirrorActivity;
import com.rd.veuisdk.EditScreen;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity2;
import com.rd.veuisdk.VideoEditActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pro.trolls.app.AppHost;

/** The cover panel of the edit screen: a picture shown at the start of the video. */
@RunWith(RobolectricTestRunner.class)
public class CoverFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The pictures laid over the preview. */
    private static List<CaptionLiteObject> stickers(VideoEditActivity editor) {
        // Reads the private "stickers" list of the preview, where the cover is placed.
        return ReflectionHelpers.getField(editor.getVirtualVideo(), "stickers");
    }

    @Test
    public void anAlbumPictureCroppedToTheFrameBecomesTheCoverAndBackDropsIt() throws Exception {
        final VideoEditActivity editor = EditScreen.open(folder);
        VirtualVideoView preview = editor.getVideoView();
        preview.getPlaybackView().surfaceCreated(preview.getPlaybackView().getHolder());
        // Robolectric never creates the preview surface, so it is created and sized to 640x360 by
        // hand before the album route starts.
        preview.getPlaybackView().surfaceChanged(preview.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 640, 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        editor.findViewById(R.id.btnEditCover).performClick();
        editor.findViewById(R.id.tvAddAblum).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectMediaActivity2.class.getName(), pick.getComponent().getClassName());
        File picture = EditScreen.photo(folder, "cover.png");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ExtPhotoActivity.EXTRA_MEDIA, picture.getPath()));

        Intent crop = shadowOf(editor).getNextStartedActivity();
        // The crop screen is run as a real activity from the intent the editor started. Its sure
        // button produces the result code and intent passed back.
        CropRotateMirrorActivity cropper = Robolectric.buildActivity(CropRotateMirrorActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btnCropSure).performClick();
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cover is made in the background, so the test polls until the caption is set.
        AppHost.waitFor(() -> editor.getEditConfig().getCaption() != null);
        CaptionLiteObject cover = editor.getEditConfig().getCaption();
        assertTrue(new File(cover.getPath()).length() > 0);
        // The same caption object is the config's cover and one of the preview's stickers.
        assertTrue(stickers(editor).contains(cover));

        editor.onBackPressed();
        // Back drops the cover from both places and closes the panel.
        assertNull(editor.getEditConfig().getCaption());
        assertTrue(stickers(editor).isEmpty());
        assertNull(editor.findViewById(R.id.tvAddAblum));
    }

    @Test
    public void theFrameAtThePreviewsPositionBecomesTheCover() throws Exception {
        final VideoEditActivity editor = EditScreen.open(folder);
        editor.findViewById(R.id.btnEditCover).performClick();
        editor.findViewById(R.id.tvAddVideo).performClick();
        // btnRight takes the frame at the preview's current position as the cover.
        editor.findViewById(R.id.btnRight).performClick();
        AppHost.waitFor(() -> editor.getEditConfig().getCaption() != null);
        assertTrue(new File(editor.getEditConfig().getCaption().getPath()).length() > 0);
        // With a cover chosen, the add-cover layout stays visible.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cover_add_layout).getVisibility());
    }
}
