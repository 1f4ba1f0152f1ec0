/*
 * Drives the music panel of the edit screen, with a resource server started before and stopped
 * after every test to supply the tracks. openEditor builds a 6 s clip whose preview is not paused.
 * addTrack opens the track picker from the intent the panel started, feeds the picker's result
 * back to the editor, sets the volume and lets a second play before completing the track. The
 * preview's music is read from the virtual video's musics field, and the exported file is checked
 * for audio and size.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.lib.ui.VerticalSeekBar;
import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideoView;
import com.rd.veuisdk.MoreMusicActivity;
import com.rd.veuisdk.MoreMusicActivityTest;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import natives.xpk.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.ResourceServer;
import pro.trolls.app.AppHost;

/** The edit screen's music panel: tracks picked from the resource server, each with its volume, over the video. */
@RunWith(RobolectricTestRunner.class)
public class MusicManyFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set in setUp and stopped in tearDown, so no server outlives its test.
     */
    private ResourceServer resources;

    @Before
    public void setUp() {
        resources = AppHost.resources();
    }

    @After
    public void tearDown() {
        resources.stop();
    }

    /**
     * Package-visible and static so other tests in this package can open the same 6 s clip; the
     * 300 ms idle lets the preview prepare.
     */
    static VideoEditActivity openEditor(TemporaryFolder folder) throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(video, 6000, 640, 360, false, Collections.<File>emptyList());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(video.getPath());
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                        .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths)).setup().get();
        VirtualVideoView preview = editor.getVideoView();
        preview.getPlaybackView().surfaceCreated(preview.getPlaybackView().getHolder());
        preview.getPlaybackView().surfaceChanged(preview.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 640, 360);
        idle(300);
        return editor;
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<Music> previewMusic(VideoEditActivity editor) {
        return ReflectionHelpers.getField(editor.getVirtualVideo(), "musics");
    }

    private VideoEditActivity openPanel() throws Exception {
        VideoEditActivity editor = openEditor(folder);
        editor.findViewById(R.id.btnEditMusicMany).performClick();
        idle(300);
        return editor;
    }

    /** Add, pick in the picker the row of the tab, let it play a second at the volume, Complete. */
    private static void addTrack(VideoEditActivity editor, String tab, int row, int volume) {
        editor.findViewById(R.id.btn_add_item).performClick();
        // The panel starts the picker for a result; Robolectric only records that intent, so the
        // test builds the picker from it itself.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        MoreMusicActivity picker = Robolectric.buildActivity(MoreMusicActivity.class, pick).setup().get();
        MoreMusicActivityTest.tab(picker, tab).performClick();
        MoreMusicActivityTest.choose(picker, row);
        // The picker's result intent is delivered to the editor as its activity result for the
        // same request intent.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((VerticalSeekBar) editor.findViewById(R.id.vsbAudioFactor)).updateProgress(volume);
        // One simulated second of playback between picking and completing gives each track its own
        // place on the timeline, so the second track starts later than the first.
        idle(1000);
        editor.findViewById(R.id.btn_add_item).performClick();
        idle(300);
    }

    @Test
    public void twoTracksWithTheirVolumesArePlayedAndExported() throws Exception {
        VideoEditActivity editor = openPanel();
        addTrack(editor, "Calm", 0, 80);
        // The second track comes from the tab named by the more_music_sound string, row 1.
        addTrack(editor, editor.getString(R.string.more_music_sound), 1, 30);
        editor.findViewById(R.id.btnRight).performClick();
        idle(300);
        assertTrue(editor.findViewById(R.id.btn_add_item) == null);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        List<Music> music = previewMusic(editor);
        assertEquals(2, music.size());
        assertTrue(music.get(0).getPath().endsWith(".mp3") && music.get(1).getPath().endsWith(".mp3"));
        // Each track's mix factor equals the volume its bar was set to: 80 and 30.
        assertEquals(80, music.get(0).getMixFactor());
        assertEquals(30, music.get(1).getMixFactor());
        assertTrue(music.get(1).getLineStart() > music.get(0).getLineStart());

        editor.findViewById(R.id.btnEditExport).performClick();
        idle(10000);
        File exported = new File(shadowOf(editor).getResultIntent().getStringExtra("edit_result"));
        assertTrue(MediaFiles.readMp4(exported).hasAudio);
        assertTrue(exported.length() > new File(music.get(0).getPath()).length() + new File(music.get(1).getPath()).length());
    }

    @Test
    public void cancellingDropsTheAddedTrack() throws Exception {
        VideoEditActivity editor = openPanel();
        addTrack(editor, "Calm", 0, 50);
        assertEquals(1, previewMusic(editor).size());
        editor.findViewById(R.id.btnLeft).performClick();
        // btnNegative on the confirm dialog discards the panel's changes, so the track added in
        // this visit leaves the preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        idle(300);
        assertTrue(previewMusic(editor).isEmpty());
        assertTrue(editor.findViewById(R.id.btn_add_item) == null);
    }

    @Test
    public void aTrackTappedInTheListIsDeleted() throws Exception {
        VideoEditActivity editor = openPanel();
        addTrack(editor, "Calm", 0, 50);
        RecyclerView tracks = editor.findViewById(R.id.recyclerView);
        // The track list is laid out first so a view holder exists for row 0; the click selects
        // that track for btn_del_item.
        tracks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 480, 100);
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        editor.findViewById(R.id.btn_del_item).performClick();
        editor.findViewById(R.id.btnRight).performClick();
        idle(300);
        assertTrue(previewMusic(editor).isEmpty());
    }

    @Test
    public void leavingThePickerAddsNothing() throws Exception {
        VideoEditActivity editor = openPanel();
        editor.findViewById(R.id.btn_add_item).performClick();
        // Opening the picker pauses the preview, and a cancelled pick resumes it without adding
        // music.
        assertTrue(!editor.isPlaying());
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle(300);
        assertTrue(editor.isPlaying());
        assertTrue(previewMusic(editor).isEmpty());
    }
}
