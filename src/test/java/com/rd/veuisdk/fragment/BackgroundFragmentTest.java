/*
 * Covers the background panel, which puts a colour or a picture behind every clip. A colour shows
 * at once in the preview and is reverted when back is answered in the dialog. A picture comes from
 * the local list through the media picker and is laid into each scene under the clip. Its length
 * matches the clip's, and it stays after the panel closes. The last test checks that clips over a
 * background still play one after another in the export.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.EditScreen;
import com.rd.veuisdk.EditorFixture;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity2;
import com.rd.veuisdk.VideoEditActivity;

import java.io.File;
import java.util.List;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The background panel of the edit screen: a colour or a picture behind the clips. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The scenes built into the preview. */
    private static List<Scene> scenes(VideoEditActivity editor) {
        // Reads the private "scenes" list that the preview was built from.
        return ReflectionHelpers.getField(editor.getVirtualVideo(), "scenes");
    }

    @Test
    public void aColourShowsBehindTheClipsAndCancellingPutsItBack() throws Exception {
        VideoEditActivity editor = EditScreen.open(folder);
        editor.findViewById(R.id.btnEditBackground).performClick();
        // Row 3 of the colour list must paint the preview with that exact colour.
        EditScreen.clickRow((RecyclerView) editor.findViewById(R.id.rv_color), 3);
        assertEquals(Color.parseColor("#F44336"), editor.getVideoView().getBackgroundColor());

        editor.onBackPressed();
        // Back asks in a dialog; its negative button discards the change, and the idle lets the
        // panel close.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, editor.getVideoView().getBackgroundColor());
        assertNull(editor.findViewById(R.id.rv_color));
    }

    /** Opens the panel and picks a picture of the folder as the background; the picture. */
    private File pickPicture(VideoEditActivity editor) throws Exception {
        editor.findViewById(R.id.btnEditBackground).performClick();
        // The add-local button fills a list whose first row opens SelectMediaActivity2; the
        // asserted class guards the replayed intent.
        editor.findViewById(R.id.btn_add_local).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = editor.findViewById(R.id.recyclerView);
        EditScreen.clickRow(videos, 0);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectMediaActivity2.class.getName(), pick.getComponent().getClassName());

        File picture = EditScreen.photo(folder, "background.png");
        // The picker's result is replayed by hand with the picture's path, as ExtPhotoActivity
        // would return it.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ExtPhotoActivity.EXTRA_MEDIA, picture.getPath()));
        return picture;
    }

    @Test
    public void aPictureFromThePickerFillsTheFrameBehindEachClip() throws Exception {
        VideoEditActivity editor = EditScreen.open(folder);
        File picture = pickPicture(editor);
        for (Scene scene : scenes(editor)) {
            // Each scene holds the background at index 0 and its clip at index 1, and the
            // background lasts exactly as long as that clip.
            MediaObject background = scene.getMediaObjects().get(0);
            assertEquals(picture.getPath(), background.getMediaPath());
            assertEquals(scene.getMediaObjects().get(1).getDuration(), background.getDuration(), 0.01f);
        }
        editor.findViewById(R.id.btnRight).performClick();
        // Two presses of btnRight are needed to close the panel. Each scene then holds two media
        // objects, the background and the clip.
        editor.findViewById(R.id.btnRight).performClick();
        assertNull(editor.findViewById(R.id.rv_color));
        assertEquals(2, scenes(editor).get(0).getMediaObjects().size());
    }

    @Test
    public void clipsOverABackgroundFollowEachOtherInTheExport() throws Exception {
        VideoEditActivity editor = EditorFixture.open(EditorFixture.video(folder.getRoot(), "a.mp4", 4700),
                EditorFixture.video(folder.getRoot(), "b.mp4", 4000));
        pickPicture(editor);
        editor.findViewById(R.id.btnRight).performClick();
        // A 4700 ms clip and a 4000 ms clip, each over the background, export to 4700 + 4000 =
        // 8700 ms.
        assertEquals(8700, MediaFiles.readMp4(EditorFixture.export(editor)).durationMs);
    }
}
