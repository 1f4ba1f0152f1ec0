/*
 * Tests the stand-alone mosaic editor with DewatermarkFragmentTest's helpers: it opens on the
 * mosaic panel, a region is added, and giving up the changes from the exit dialog must finish the
 * screen.
 */
package com.rd.veuisdk.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.veuisdk.R;
import com.rd.veuisdk.fragment.DewatermarkFragmentTest;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Editing the mosaic alone: the screen opens on the mosaic panel and ends when the changes are given up. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditAloneActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void givingUpTheChangesEndsTheScreen() throws Exception {
        VideoEditAloneActivity editor = DewatermarkFragmentTest.openEditor(folder, VideoEditAloneActivity.class);
        DewatermarkFragmentTest.addRegion(editor);
        // The virtual video's "dewatermarks" list is read by reflection to confirm the added
        // region reached the preview with a lite object.
        List<DewatermarkObject> shown = ReflectionHelpers.getField(editor.getVirtualVideo(), "dewatermarks");
        assertTrue(shown.get(0).getLiteObject() != null);
        editor.findViewById(R.id.btnLeft).performClick();
        // The dialog's negative button gives up the changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        // 100 ms of looper time lets the posted finish run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(editor.isFinishing());
    }
}
