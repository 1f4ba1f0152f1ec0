/*
 * Tests the picture-in-picture panel. addPicture adds a picture through the full picker, and the
 * test places it with the CollageOverlay found in the player container. A second press of the add
 * button commits the placement. A committed picture lands in EditorConfig's collage list and as
 * one group in the preview's "collageGroups" track list. Confirming the panel keeps it; back
 * removes both the config entry and the track.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.models.MediaTrack;
import com.rd.veuisdk.EditScreen;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.model.CollageInfo;
import com.rd.veuisdk.ui.CollageOverlay;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The picture-in-picture panel of the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class CollageEditFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the panel, adds a picture through the full picker and returns it. */
    private File addPicture(VideoEditActivity editor) throws Exception {
        editor.findViewById(R.id.btnEditCollage).performClick();
        editor.findViewById(R.id.btn_add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditScreen.clickRow((RecyclerView) editor.findViewById(R.id.fragmentParent).findViewById(R.id.recyclerView), 0);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        // nanoTime makes each picture's file name unique, so several pictures in one folder never
        // collide.
        File picture = EditScreen.photo(folder, "pip" + System.nanoTime() + ".png");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ExtPhotoActivity.EXTRA_MEDIA, picture.getPath()));
        return picture;
    }

    private static List<MediaTrack> tracks(VideoEditActivity editor) {
        // Reads the private "collageGroups" track list that the preview plays the pictures from.
        return ReflectionHelpers.getField(editor.getVirtualVideo(), "collageGroups");
    }

    @Test
    public void aPictureIsPlacedOverTheVideoAndKept() throws Exception {
        VideoEditActivity editor = EditScreen.open(folder);
        File picture = addPicture(editor);
        CollageOverlay overlay = null;
        // Scans the player container for the overlay; if there were several, the last one wins.
        for (int i = 0; i < editor.getPlayerContainer().getChildCount(); i++) {
            if (editor.getPlayerContainer().getChildAt(i) instanceof CollageOverlay) {
                overlay = (CollageOverlay) editor.getPlayerContainer().getChildAt(i);
            }
        }
        // The show rect is in frame fractions: 0.5 to 1 on both axes puts the picture in the
        // bottom-right quarter.
        overlay.setShowRect(new RectF(0.5f, 0.5f, 1f, 1f));
        // The second press of the add button commits the placed picture; the asserts after it
        // depend on that.
        editor.findViewById(R.id.btn_add_item).performClick();

        List<CollageInfo> collages = EditorConfig.getInstance().getCollageInfos();
        assertEquals(1, collages.size());
        assertEquals(picture.getPath(), collages.get(0).getMediaObject().getMediaPath());
        assertEquals(new RectF(0.5f, 0.5f, 1f, 1f), collages.get(0).getMediaObject().getShowRect());
        assertEquals(1, tracks(editor).size());
        assertTrue(tracks(editor).get(0).getGroups().size() == 1);

        // Confirming the panel closes it and keeps the one collage.
        editor.findViewById(R.id.btnRight).performClick();
        assertNull(editor.findViewById(R.id.btn_add_item));
        assertEquals(1, EditorConfig.getInstance().getCollageInfos().size());
    }

    @Test
    public void cancellingDropsWhatThePanelAdded() throws Exception {
        VideoEditActivity editor = EditScreen.open(folder);
        addPicture(editor);
        editor.findViewById(R.id.btn_add_item).performClick();
        // The committed picture is already in the preview before back is pressed.
        assertEquals(1, tracks(editor).size());

        editor.onBackPressed();
        // Back drops what the panel added, from the config and from the preview's tracks alike.
        assertTrue(EditorConfig.getInstance().getCollageInfos().isEmpty());
        assertTrue(tracks(editor).isEmpty());
        assertNull(editor.findViewById(R.id.btn_add_item));
    }
}
