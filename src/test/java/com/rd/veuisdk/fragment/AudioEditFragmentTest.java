/*
 * Records a voice-over on the edit screen by holding the record button while the video plays.
 * recordTake borrows MusicManyFragmentTest's editor, idle and preview-music helpers. It also sets
 * the volume slider before the take. The tests check that a confirmed take keeps its place, volume
 * and file and reaches the export. Cancelling must remove even a take already heard. A press near
 * the end must be refused with a toast.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.ui.VerticalSeekBar;
import com.rd.vecore.Music;
import com.rd.veuisdk.R;
import com.rd.veuisdk.VideoEditActivity;

import java.io.File;
import java.util.List;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.trolls.app.AppHost;

/** The edit screen's voice-over panel: a take recorded while the video plays, laid where it was recorded. */
@RunWith(RobolectricTestRunner.class)
public class AudioEditFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Down and up events share one timestamp and land at (0, 0); only the action differs.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /** Opens the panel, lets the video play a second, then holds the record button for 1.5 s at the volume. */
    private static VideoEditActivity recordTake(TemporaryFolder folder, int volume) throws Exception {
        // Without the permission the record button cannot start a take.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VideoEditActivity editor = MusicManyFragmentTest.openEditor(folder);
        editor.findViewById(R.id.btnEditAudio).performClick();
        // The video plays for 1 s first, so the take starts past the beginning of the timeline.
        MusicManyFragmentTest.idle(1000);
        ((VerticalSeekBar) editor.findViewById(R.id.vsbAudioFactor)).updateProgress(volume);
        touch(editor.findViewById(R.id.iv_audio_record), MotionEvent.ACTION_DOWN);
        // Holding for 1.5 s gives a take just over 1 s; the 300 ms after release lets it be
        // stored.
        MusicManyFragmentTest.idle(1500);
        touch(editor.findViewById(R.id.iv_audio_record), MotionEvent.ACTION_UP);
        MusicManyFragmentTest.idle(300);
        return editor;
    }

    @Test
    public void aRecordedTakeIsPlayedAndExported() throws Exception {
        VideoEditActivity editor = recordTake(folder, 70);
        editor.findViewById(R.id.ivSure).performClick();
        assertTrue(editor.findViewById(R.id.iv_audio_record) == null);

        List<Music> music = MusicManyFragmentTest.previewMusic(editor);
        assertEquals(1, music.size());
        assertTrue(new File(music.get(0).getPath()).getName().startsWith("recording"));
        assertEquals(70, music.get(0).getMixFactor());
        // The take starts after the first second of play, hence over 0.5. It spans the 1.5 s hold,
        // hence more than 1 s between line start and end.
        assertTrue(music.get(0).getLineStart() > 0.5f && music.get(0).getLineEnd() - music.get(0).getLineStart() > 1f);

        editor.findViewById(R.id.btnEditExport).performClick();
        MusicManyFragmentTest.idle(10000);
        File exported = new File(shadowOf(editor).getResultIntent().getStringExtra("edit_result"));
        // The exported MP4 must carry an audio track.
        assertTrue(MediaFiles.readMp4(exported).hasAudio);
    }

    @Test
    public void cancellingDropsTheTakeHeardInTheAudition() throws Exception {
        VideoEditActivity editor = recordTake(folder, 50);
        editor.findViewById(R.id.btn_del_item).performClick();
        // After btn_del_item the preview still holds one piece of music; only cancelling empties
        // it.
        assertEquals(1, MusicManyFragmentTest.previewMusic(editor).size());
        editor.findViewById(R.id.ivCancel).performClick();
        MusicManyFragmentTest.idle(300);
        assertTrue(MusicManyFragmentTest.previewMusic(editor).isEmpty());
        assertTrue(editor.findViewById(R.id.iv_audio_record) == null);
    }

    @Test
    public void noTakeStartsInTheVideosLastMoments() throws Exception {
        VideoEditActivity editor = MusicManyFragmentTest.openEditor(folder);
        editor.findViewById(R.id.btnEditAudio).performClick();
        // After 5.9 s of play, pressing record is refused rather than starting a take.
        MusicManyFragmentTest.idle(5900);
        touch(editor.findViewById(R.id.iv_audio_record), MotionEvent.ACTION_DOWN);
        AppHost.waitFor(() -> AppHost.toastText() != null);
        // The refusal is a toast with the addaudio_video_between_failed text, and confirming then
        // adds nothing.
        assertEquals(editor.getString(R.string.addaudio_video_between_failed), AppHost.toastText());
        touch(editor.findViewById(R.id.iv_audio_record), MotionEvent.ACTION_UP);
        editor.findViewById(R.id.ivSure).performClick();
        assertTrue(MusicManyFragmentTest.previewMusic(editor).isEmpty());
    }
}
