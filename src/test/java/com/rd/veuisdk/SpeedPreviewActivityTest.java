/*
 * Tests the speed screen started from the edit screen's menu. openSpeed clicks the speed button,
 * runs SpeedPreviewActivity on the started intent and idles so its ruler is laid out; a tap at
 * three quarters of the ruler sets x2.00. After confirm or cancel, the screen's result is handed
 * back to the editor, whose preview duration, and for one test its export, show the change.
 * Durations are checked in seconds for the preview and in milliseconds for the export.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The speed screen, opened from the edit screen's menu: the clip at twice the speed lasts half as long in the export. */
@RunWith(RobolectricTestRunner.class)
public class SpeedPreviewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The event's y is fixed at 10, so only its x is varied along the ruler.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private SpeedPreviewActivity openSpeed(VideoEditActivity editor) {
        editor.findViewById(R.id.btnEditSpeed).performClick();
        Intent speedIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        SpeedPreviewActivity speed = Robolectric.buildActivity(SpeedPreviewActivity.class, speedIntent).setup().visible().get();
        // 300 ms of looper time lets the speed screen's posted start-up work run before the ruler
        // is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return speed;
    }

    @Test
    public void twiceTheSpeedHalvesTheClip() throws Exception {
        VideoEditActivity editor = EditorFixture.open(EditorFixture.video(folder.getRoot(), "clip.mp4", 4000));
        SpeedPreviewActivity speed = openSpeed(editor);
        assertEquals("x1.00", ((TextView) speed.findViewById(R.id.tvCurSpeed)).getText().toString());

        // three quarters of the ruler is twice the speed
        View ruler = speed.findViewById(R.id.dragViewSpeed);
        // The ruler's width is read at run time, so the tap lands at 0.75 of whatever the layout
        // gives it.
        touch(ruler, MotionEvent.ACTION_DOWN, ruler.getWidth() * 0.75f);
        touch(ruler, MotionEvent.ACTION_UP, ruler.getWidth() * 0.75f);
        assertEquals("x2.00", ((TextView) speed.findViewById(R.id.tvCurSpeed)).getText().toString());
        speed.findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speed.isFinishing());
        // The speed screen's result is handed back to the editor, since Robolectric never delivers
        // it.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(speed).getResultIntent());

        // A 4 s clip at twice the speed lasts 4 / 2 = 2 s in the preview.
        assertEquals(2f, editor.getVirtualVideo().getDuration(), 0.01f);
        // The exported mp4 must match within 50 ms: 2000 ms.
        assertEquals(2000, MediaFiles.readMp4(EditorFixture.export(editor)).durationMs, 50);
    }

    @Test
    public void aCancelledSpeedKeepsTheClip() throws Exception {
        VideoEditActivity editor = EditorFixture.open(EditorFixture.video(folder.getRoot(), "clip.mp4", 4000));
        SpeedPreviewActivity speed = openSpeed(editor);
        View ruler = speed.findViewById(R.id.dragViewSpeed);
        touch(ruler, MotionEvent.ACTION_DOWN, ruler.getWidth() * 0.75f);
        touch(ruler, MotionEvent.ACTION_UP, ruler.getWidth() * 0.75f);
        speed.findViewById(R.id.ivCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Here the result code is the cancelled screen's own, and the clip keeps its 4 s.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), shadowOf(speed).getResultCode(), shadowOf(speed).getResultIntent());
        assertEquals(4f, editor.getVirtualVideo().getDuration(), 0.01f);
    }

    @Test
    public void theSpeedAppliedToAllClipsChangesEach() throws Exception {
        VideoEditActivity editor = EditorFixture.open(EditorFixture.video(folder.getRoot(), "a.mp4", 4000),
                EditorFixture.video(folder.getRoot(), "b.mp4", 2000));
        SpeedPreviewActivity speed = openSpeed(editor);
        View ruler = speed.findViewById(R.id.dragViewSpeed);
        touch(ruler, MotionEvent.ACTION_DOWN, ruler.getWidth() * 0.75f);
        touch(ruler, MotionEvent.ACTION_UP, ruler.getWidth() * 0.75f);
        ((CheckBox) speed.findViewById(R.id.cbSpeedApplyToAll)).setChecked(true);
        speed.findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(speed).getResultIntent());
        // Both clips are halved: 4 / 2 + 2 / 2 = 3 s.
        assertEquals(3f, editor.getVirtualVideo().getDuration(), 0.01f);
    }
}
