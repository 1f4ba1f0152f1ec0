/*
 * Tests the split panel: openSplit opens the editor on a 6 s clip, opens the split panel, moves
 * its timeline strip to 2000 ms and presses the split button, and each test then either confirms
 * or cancels. A confirmed split must give scenes of 2 s and 4 s with the export still 6 s; a
 * cancel keeps the single clip, and both paths return to the edit menu.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The split panel of the edit screen: a clip cut at 2 s becomes two clips, in the preview and the export. */
@RunWith(RobolectricTestRunner.class)
public class SplitTimelineControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VideoEditActivity openSplit() throws Exception {
        VideoEditActivity editor = EditorFixture.open(EditorFixture.video(folder.getRoot(), "clip.mp4", 6000));
        editor.findViewById(R.id.btnEditSplit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimelineHorizontalScrollView strip = editor.findViewById(R.id.priview_edit_split);
        // setProgress takes milliseconds; the strip may round, so the check allows 20 ms either
        // way.
        strip.setProgress(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, strip.getProgress(), 20);
        editor.findViewById(R.id.prepare_split).performClick();
        return editor;
    }

    @Test
    public void aClipCutInTwoPlaysAsTwoClips() throws Exception {
        VideoEditActivity editor = openSplit();
        editor.findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, editor.getScenes().size());
        // The cut at 2 s leaves 2 s before and 6 - 2 = 4 s after, checked in seconds within 0.05.
        assertEquals(2f, editor.getScenes().get(0).computeDuration(), 0.05f);
        assertEquals(4f, editor.getScenes().get(1).computeDuration(), 0.05f);
        assertTrue(editor.findViewById(R.id.editMenu).isShown());
        // Splitting drops nothing: the exported file is still about 6000 ms.
        assertEquals(6000, MediaFiles.readMp4(EditorFixture.export(editor)).durationMs, 50);
    }

    @Test
    public void aCancelledSplitKeepsTheClip() throws Exception {
        VideoEditActivity editor = openSplit();
        editor.findViewById(R.id.ivCancel).performClick();
        // The check follows the cancel with no idling, so the scene count is already 1 at once.
        assertEquals(1, editor.getScenes().size());
        assertTrue(editor.findViewById(R.id.editMenu).isShown());
    }
}
