/*
 * Drives the edit screen's mosaic panel under Robolectric by clicking its buttons and advancing
 * the main looper's simulated clock. It then checks each region in three places: the EditorConfig
 * singleton's MOInfo list, the virtual video's dewatermarks list read by reflection, and the
 * sources that ShadowEnhanceVideoEditor recorded for the last export. openEditor and openPanel set
 * up a paused 3 s clip, addRegion places regions on it, and export waits out the export before
 * mosaics counts its blend layers. Clicks only take effect after the looper idles for enough
 * simulated time.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.vecore.models.layer.MosaicInfo;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.model.MOInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.BlendVisualM;
import com.rd.xpk.editor.modal.M;

import natives.xpk.MediaFiles;
import natives.xpk.ShadowEnhanceVideoEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The edit screen's mosaic panel: a region over part of the video, previewed and exported. */
@RunWith(RobolectricTestRunner.class)
public class DewatermarkFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The edit screen on a 3 s clip, its preview prepared and paused. */
    public static VideoEditActivity openEditor(TemporaryFolder folder) throws Exception {
        return openEditor(folder, VideoEditActivity.class);
    }

    /**
     * Generic over the screen class so other tests can open a subclass of the edit screen with the
     * same clip and preview setup.
     */
    public static <T extends VideoEditActivity> T openEditor(TemporaryFolder folder, Class<T> screen) throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, true, Collections.<File>emptyList());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths);
        T editor = Robolectric.buildActivity(screen, intent).setup().get();
        // The test delivers the surface callbacks itself, at the clip's own 640x360 size, so the
        // preview has a surface to prepare on.
        editor.getVideoView().getPlaybackView().surfaceCreated(editor.getVideoView().getPlaybackView().getHolder());
        editor.getVideoView().getPlaybackView().surfaceChanged(editor.getVideoView().getPlaybackView().getHolder(),
                PixelFormat.RGBA_8888, 640, 360);
        // 100 ms of simulated time lets the preview's pending work run; pausing afterwards keeps
        // the position still until a test plays on purpose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        editor.pause();
        return editor;
    }

    /** The edit screen with the mosaic panel open at the start. */
    private VideoEditActivity openPanel() throws Exception {
        VideoEditActivity editor = openEditor(folder);
        // Seeking to 0 makes the first region start at 0, which the first test asserts.
        editor.seekTo(0);
        editor.findViewById(R.id.btnEditDewatermark).performClick();
        return editor;
    }

    /** Adds a mosaic region from the start to about 1 s: add, place, confirm, play, complete. */
    public static void addRegion(VideoEditActivity editor) {
        editor.findViewById(R.id.btn_add_item).performClick();
        editor.findViewById(R.id.btnRight).performClick();
        // The second add click below completes the region at the current position, so these 1000
        // ms of playback set its length to about 1 s; the first test accepts 500 to 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        editor.findViewById(R.id.btn_add_item).performClick();
    }

    private static File export(VideoEditActivity editor) {
        editor.findViewById(R.id.btnEditExport).performClick();
        // Ten simulated seconds give the export time to finish before its result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        // The exported path comes back as the edit_result extra of the screen's result intent.
        return new File(shadowOf(editor).getResultIntent().getStringExtra("edit_result"));
    }

    /** The mosaic layers (blends) the last export was given that end at {@code end} ms, or at any time for -1. */
    private static int mosaics(int end) {
        int count = 0;
        // Only blend sources count; with end -1 every blend counts, otherwise just those whose
        // timeline end equals end, e.g. mosaics(1000) skips a blend ending at 999.
        for (M source : ShadowEnhanceVideoEditor.getLastExportSources()) {
            if (source instanceof BlendVisualM && (end < 0 || source.getTimelineEnd() == end)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aMosaicRegionIsPreviewedAndExported() throws Exception {
        VideoEditActivity editor = openPanel();
        addRegion(editor);
        // btnRight confirms the panel; the assertions then see it closed, with btn_add_item gone
        // and the one region kept in EditorConfig.
        editor.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNull(editor.findViewById(R.id.btn_add_item));
        assertEquals(1, EditorConfig.getInstance().getMOInfos().size());
        MOInfo region = EditorConfig.getInstance().getMOInfos().get(0);
        assertEquals(0, region.getStart());
        assertTrue(String.valueOf(region.getEnd()), region.getEnd() >= 500 && region.getEnd() <= 1100);
        assertTrue(region.getObject().getEffect() instanceof MosaicInfo);
        export(editor);
        // The cast end must match the blend's timeline end exactly, so this proves the exported
        // mosaic keeps the region's end.
        assertEquals(1, mosaics((int) region.getEnd()));
    }

    @Test
    public void cancelLeavesTheEditAsItWas() throws Exception {
        VideoEditActivity editor = openPanel();
        addRegion(editor);
        // The list is fetched before cancelling, so the later emptiness check proves this same
        // list object was emptied.
        List<DewatermarkObject> shown = ReflectionHelpers.getField(editor.getVirtualVideo(), "dewatermarks");
        assertEquals(1, shown.size());
        editor.findViewById(R.id.btnLeft).performClick();
        // "Cancel all changes?": the dialog's second button discards them
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNull(editor.findViewById(R.id.btn_add_item));
        assertTrue(EditorConfig.getInstance().getMOInfos().isEmpty());
        assertTrue(shown.isEmpty());
        export(editor);
        assertEquals(0, mosaics(-1));
    }

    @Test
    public void cancelOnALaterVisitKeepsTheRegionsKeptBefore() throws Exception {
        VideoEditActivity editor = openPanel();
        addRegion(editor);
        addRegion(editor);
        // Confirming here keeps both regions; the panel is then opened again for a third one,
        // which the cancel must drop.
        editor.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        editor.findViewById(R.id.btnEditDewatermark).performClick();
        addRegion(editor);
        editor.findViewById(R.id.btnLeft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Two, not three: the cancel restores what the previous confirm kept rather than clearing
        // every region.
        assertEquals(2, EditorConfig.getInstance().getMOInfos().size());
        List<DewatermarkObject> shown = ReflectionHelpers.getField(editor.getVirtualVideo(), "dewatermarks");
        assertEquals(2, shown.size());
        export(editor);
        assertEquals(2, mosaics(-1));
    }

    @Test
    public void anEraseRegionGoesToTheExportAsAnEraseEffect() throws Exception {
        VideoEditActivity editor = openPanel();
        editor.findViewById(R.id.btn_add_item).performClick();
        // osd_square changes the new region's kind before it is placed, which is what makes it an
        // erase region of type watermark.
        editor.findViewById(R.id.osd_square).performClick();
        editor.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        editor.findViewById(R.id.btn_add_item).performClick();
        editor.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(DewatermarkObject.EraseMode.watermark, EditorConfig.getInstance().getMOInfos().get(0).getObject().getType());
        export(editor);
        int erased = 0;
        // An erase region reaches the export as an AnimationEffects source, not as a blend, so
        // exactly one of these and no blend are expected.
        for (M source : ShadowEnhanceVideoEditor.getLastExportSources()) {
            erased += source instanceof AnimationEffects ? 1 : 0;
        }
        assertEquals(1, erased);
        assertEquals(0, mosaics(-1));
    }
}
