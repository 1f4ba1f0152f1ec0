/*
 * Edits the clip list of an edit screen opened through EditorFixture on a 3 s video and a photo.
 * After each change it checks the virtual video's duration, and then looks in the export for each
 * source. A deletion is confirmed through its dialog, and an addition arrives as a
 * SelectMediaActivity result carrying a media list. A cancelled pick must leave the duration at 3
 * s.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.EditorFixture;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.VideoEditActivity;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** The clips panel of the edit screen: a clip deleted and one added reach the preview and the export. */
@RunWith(RobolectricTestRunner.class)
public class PartEditFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aClipIsDeletedAndAnotherAdded() throws Exception {
        File video = EditorFixture.video(folder.getRoot(), "clip.mp4", 3000);
        File photo = EditorFixture.photo(folder.getRoot(), "photo.png", Color.BLUE);
        File added = EditorFixture.video(folder.getRoot(), "added.mp4", 2000);
        VideoEditActivity editor = EditorFixture.open(video, photo);
        // The photo's length is not fixed here, so it is taken as the total minus the 3 s video
        // and used in the expected durations below.
        float photoLength = editor.getVirtualVideo().getDuration() - 3f;

        editor.findViewById(R.id.btnEditClips).performClick();
        ViewGroup grid = editor.findViewById(R.id.gridVideosDstArray);
        // two clips, then the add and sort cells; the first clip is selected
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.ivSceneDelete).performClick();
        // btnNegative confirms the deletion, after which only the photo's length remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertEquals(photoLength, editor.getVirtualVideo().getDuration(), 0.01f);

        editor.findViewById(R.id.btnPartAdd).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectMediaActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<MediaObject> picked = new ArrayList<>();
        picked.add(new MediaObject(added.getPath()));
        // The picked clip comes back in the extra_media_list extra as a MediaObject list, adding
        // its 2 s.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", picked));
        assertEquals(photoLength + 2f, editor.getVirtualVideo().getDuration(), 0.01f);

        File exported = EditorFixture.export(editor);
        // -1 from positionOf means the deleted video does not appear in the export at all.
        assertEquals(-1, EditorFixture.positionOf(exported, video));
        assertTrue(EditorFixture.positionOf(exported, photo) < EditorFixture.positionOf(exported, added));
        // The expected duration in ms is the photo's length plus 2 s, e.g. 4000 ms for a 2 s
        // photo, within 50 ms.
        assertEquals((int) ((photoLength + 2f) * 1000), MediaFiles.readMp4(exported).durationMs, 50);
    }

    @Test
    public void aCancelledPickAddsNothing() throws Exception {
        File video = EditorFixture.video(folder.getRoot(), "clip.mp4", 3000);
        VideoEditActivity editor = EditorFixture.open(video);
        editor.findViewById(R.id.btnEditClips).performClick();
        editor.findViewById(R.id.btnPartAdd).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(3f, editor.getVirtualVideo().getDuration(), 0.01f);
    }
}
