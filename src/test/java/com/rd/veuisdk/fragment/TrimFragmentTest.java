/*
 * Opens the edit screen as a trim job, with one generated video and SdkEntry.EXTRA_TRIM_MODE. The
 * tests then trim through the panel's views and check the clip's trim range and the exported
 * file's length. Mode 1 shows a fixed-window strip that is dragged by touch, and mode 0 shows the
 * length seek bar. touch sends one motion event and redraws the view, and the drag test sends
 * down, move and up in that order, as a finger would.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.EditorFixture;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSeekBar;

import java.io.File;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The trim job (SdkEntry.videoTrim): the edit screen opens on the trim panel and exports the chosen range. */
@RunWith(RobolectricTestRunner.class)
public class TrimFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 30000 ms by default; the cancel test relies on this when it expects 30 s.
     */
    private VideoEditActivity openTrim(int mode) throws Exception {
        return openTrim(mode, 30000);
    }

    private VideoEditActivity openTrim(int mode, int durationMs) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(EditorFixture.video(folder.getRoot(), "clip.mp4", durationMs).getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths)
                .putExtra(SdkEntry.EXTRA_TRIM_MODE, mode);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Runs the work posted during setup before the test reads views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return editor;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; y is fixed at 10 and only x varies.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.onTouchEvent(event);
        // The view is done with the event, so it goes back to the pool.
        event.recycle();
        // Bitmap.createBitmap rejects a zero width or height, so Math.max keeps the size at least
        // 1×1 even for a view that has not been laid out.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theFixedWindowIsExported() throws Exception {
        VideoEditActivity editor = openTrim(1);
        View strip = editor.findViewById(R.id.trimFixedView);
        assertTrue(strip.isShown());
        assertTrue(editor.findViewById(R.id.sbTrimLength).getVisibility() != View.VISIBLE);
        // the strip dragged to the left moves the 10 s window into the clip
        float right = strip.getWidth() - 1;
        touch(strip, MotionEvent.ACTION_DOWN, right);
        touch(strip, MotionEvent.ACTION_MOVE, right - strip.getWidth() / 3f);
        touch(strip, MotionEvent.ACTION_UP, right - strip.getWidth() / 3f);
        editor.findViewById(R.id.ivSure).performClick();

        MediaObject clip = editor.getScenes().get(0).getMediaObjects().get(0);
        assertTrue(clip.getTrimStart() > 0);
        // Wherever the window lands, its length stays 10 s: end − start = 10.
        assertEquals(10f, clip.getTrimEnd() - clip.getTrimStart(), 0.01f);
        // The exported file must last 10000 ms, give or take 50 ms.
        assertEquals(10000, MediaFiles.readMp4(EditorFixture.export(editor)).durationMs, 50);
    }

    @Test
    public void theFreeTrimTakesTheChosenLength() throws Exception {
        VideoEditActivity editor = openTrim(0);
        SeekBar length = editor.findViewById(R.id.sbTrimLength);
        // Progress 4000 becomes a 4000 ms export; the stop-tracking callback is called by hand
        // because setProgress alone does not call it.
        length.setProgress(4000);
        ShadowSeekBar seekBar = shadowOf(length);
        seekBar.getOnSeekBarChangeListener().onStopTrackingTouch(length);
        editor.findViewById(R.id.ivSure).performClick();
        assertEquals(4000, MediaFiles.readMp4(EditorFixture.export(editor)).durationMs, 50);
    }

    @Test
    public void aClipShorterThanTheLeastLengthKeepsItsStart() throws Exception {
        // A 600 ms clip with the bar left as it is; stopping the touch still applies the trim.
        VideoEditActivity editor = openTrim(0, 600);
        SeekBar length = editor.findViewById(R.id.sbTrimLength);
        shadowOf(length).getOnSeekBarChangeListener().onStopTrackingTouch(length);
        editor.findViewById(R.id.ivSure).performClick();

        MediaObject clip = editor.getScenes().get(0).getMediaObjects().get(0);
        assertEquals(0f, clip.getTrimStart(), 0.001f);
        // The whole clip is kept: trim from 0 to 0.6 s, and the exported file lasts 600 ms.
        assertEquals(0.6f, clip.getTrimEnd(), 0.01f);
        assertEquals(600, MediaFiles.readMp4(EditorFixture.export(editor)).durationMs, 50);
    }

    @Test
    public void aCancelledTrimKeepsTheWholeClip() throws Exception {
        VideoEditActivity editor = openTrim(1);
        // Cancel keeps the full 30 s and goes back to the edit menu.
        editor.findViewById(R.id.ivCancel).performClick();
        assertEquals(30f, editor.getVirtualVideo().getDuration(), 0.01f);
        assertTrue(editor.findViewById(R.id.editMenu).isShown());
    }
}
