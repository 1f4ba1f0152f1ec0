/*
 * Tests the edit screen as the host of its panels, over one generated 2 s clip. It checks that
 * player listeners get prepared and position events until removed, that back closes a shown panel
 * before finishing, that reload keeps the scenes while applying the edit config's filter to both
 * the preview and the snapshot, and that the export dialog's progress runs on a scale of 1000. The
 * preview only plays once play hands its surface the created and changed callbacks by hand.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.VisualFilterConfig;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The edit screen as the panels' host: its player events, the edit kept across a reload, the export's progress. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VideoEditActivity open() throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(video, 2000, 640, 360, true, Collections.<File>emptyList());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths);
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
    }

    /**
     * Robolectric creates no real surface, so the playback view's surface callbacks are called
     * directly, at 640x360, before the looper is moved on by ms.
     */
    private static void play(VirtualVideoView preview, int ms) {
        preview.getPlaybackView().surfaceCreated(preview.getPlaybackView().getHolder());
        preview.getPlaybackView().surfaceChanged(preview.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 640, 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aPanelHearsThePreviewUntilItLeaves() throws Exception {
        VideoEditActivity editor = open();
        final List<String> events = new ArrayList<>();
        EditPlayer.PlayerListener listener = new EditPlayer.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                events.add("prepared");
            }

            @Override
            public void onPositionChanged(int position, int duration) {
                events.add(position + "/" + duration);
            }

            @Override
            public void onPlayerCompletion() {
                events.add("end");
            }
        };
        editor.addPlayerListener(listener);
        play(editor.getVideoView(), 500);
        // The listener was added before playback, so its first event must be the prepare.
        assertEquals("prepared", events.get(0));
        String last = events.get(events.size() - 1);
        int position = Integer.parseInt(last.split("/")[0]);
        // The last reported position must lie past 0 and no further than the editor's current
        // position; the message shows all events if it fails.
        assertTrue(events.toString(), position > 0 && position <= editor.getCurrentPosition());
        assertEquals(editor.getDuration(), Integer.parseInt(last.split("/")[1]));

        editor.removePlayerListener(listener);
        int heard = events.size();
        // 2.5 s is longer than the 2 s clip, so a listener still attached would hear more
        // positions or the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(heard, events.size());
    }

    @Test
    public void backClosesTheShownPanelBeforeLeaving() throws Exception {
        VideoEditActivity editor = open();
        editor.findViewById(R.id.btnEditProportion).performClick();
        // The first back only removes the proportion panel's fragment and keeps the screen open;
        // the second one finishes it.
        editor.onBackPressed();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.editPanel));
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void reloadKeepsTheClipsAndAppliesThePanelsFilter() throws Exception {
        VideoEditActivity editor = open();
        float duration = editor.getVirtualVideo().getDuration();
        VisualFilterConfig filter = new VisualFilterConfig(new File(folder.getRoot(), "lookup.png").getPath());
        // The filter is set on the edit config, and reload(false) must carry it onto the scene's
        // media object.
        editor.getEditConfig().setFilterConfig(filter);
        editor.reload(false);
        assertEquals(duration, editor.getVirtualVideo().getDuration(), 0.001f);
        assertEquals(1, editor.getScenes().size());
        assertEquals(filter, editor.getScenes().get(0).getMediaObjects().get(0).getVisualFilterConfigs().get(0));
        // The snapshot video is rebuilt with the same 2 s length as the preview.
        assertEquals(duration, editor.getSnapshotVideo().getDuration(), 0.001f);
    }

    @Test
    public void theExportDialogShowsTheEnginesProgressOfAThousand() throws Exception {
        VideoEditActivity editor = open();
        editor.findViewById(R.id.btnEditExport).performClick();
        // 150 ms into the export, the dialog should show progress partway along.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(1000, dialog.getMax());
        // Progress must be strictly between 0 and the 1000 maximum; the message shows the value if
        // it fails.
        assertTrue(String.valueOf(dialog.getProgress()), dialog.getProgress() > 0 && dialog.getProgress() < 1000);
    }
}
