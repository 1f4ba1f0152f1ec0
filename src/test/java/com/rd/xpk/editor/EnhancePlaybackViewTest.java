/*
 * Tests EnhancePlaybackView as a bare player. Before each test, the editor engine is initialised
 * and a view is shown in an activity, and a listener records every event name and every reported
 * position in ms. Each test feeds items through accept, hands over the surface with surfaceReady,
 * then plays or seeks and advances the main looper's clock so that the engine's callbacks are
 * delivered.
 */
package com.rd.xpk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnhancePlaybackViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EnhancePlaybackView view;
    /**
     * Positions in ms, in the order onPositionChanged reports them.
     */
    private final List<Integer> positions = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void showView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The engine is initialised before the view is constructed.
        EnhanceVideoEditor.initialize(activity, "gl", "key", "flag", "");
        view = new EnhancePlaybackView(activity, null);
        activity.setContentView(view);
        view.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            @Override
            public boolean onError(EnhancePlaybackView v, int errorStatus, int extra) {
                events.add("error " + errorStatus);
                return true;
            }

            @Override
            public void onPositionChanged(EnhancePlaybackView v, int position) {
                positions.add(position);
            }

            @Override
            public void onFinished(EnhancePlaybackView v) {
                events.add("finished");
            }

            @Override
            public void onPrepared(EnhancePlaybackView v) {
                events.add("prepared");
            }
        });
    }

    /** The surface comes as Android would hand it to the view. */
    private void surfaceReady() {
        // Created and then changed, as Android calls them; the view gets its 640 × 360 size only
        // from the second call.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 640, 360);
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTwoItemsWithTransitionToCompletion() throws Exception {
        List<M> items = EnhanceVideoEditorTest.twoItemTimeline(folder);
        for (M item : items) {
            assertTrue(view.accept(item));
        }
        surfaceReady();
        view.play();
        idle(20000);

        assertEquals("prepared", events.get(0));
        assertEquals("finished", events.get(events.size() - 1));
        // The expected length is the sum of the first three timeline items' own durations.
        int duration = items.get(0).getDuration() + items.get(1).getDuration() + items.get(2).getDuration();
        assertEquals(duration, view.getDuration());
        assertTrue(positions.size() > 10);
        // Reported positions must never go backwards.
        for (int i = 1; i < positions.size(); i++) {
            assertTrue(positions.get(i) >= positions.get(i - 1));
        }
        // The last reported position must land exactly on the full duration.
        assertEquals(duration, (int) positions.get(positions.size() - 1));
        assertFalse(view.isPlaying());
    }

    @Test
    public void seekMovesThePositionAndPauseHoldsIt() throws Exception {
        for (M item : EnhanceVideoEditorTest.twoItemTimeline(folder)) {
            view.accept(item);
        }
        surfaceReady();
        // Seeks to 6000 ms; idling lets the seek take effect before the position is read.
        view.seek(6000, 0);
        idle(100);
        assertEquals(6000, view.getCurrentPosition());
        view.play();
        idle(500);
        view.pause();
        int paused = view.getCurrentPosition();
        assertTrue(paused > 6000);
        idle(500);
        // 500 ms more of looper time after pause must leave the position where it stopped.
        assertEquals(paused, view.getCurrentPosition());
    }

    @Test
    public void missingSourceIsReportedAsError() {
        String missing = new File(folder.getRoot(), "gone.mp4").getPath();
        // A 3000 ms, 640 × 360 item whose file does not exist.
        view.accept(new VideoObject(missing, 3000, 640, 360, false));
        surfaceReady();
        view.play();
        idle(1000);
        // The error is the first event, before any "prepared", and its status is negative.
        assertTrue(events.get(0).startsWith("error -"));
        assertFalse(view.isPlaying());
    }

    /** A colour under half opacity is a positive int; it still reaches the renderer as given. */
    @Test
    public void aTranslucentBackgroundColourReachesTheRendererUnchanged() throws Exception {
        surfaceReady();
        view.setBackgroundColor(0x40336699);
        // Reads the view's private surfaceRenderer and its clearColor field by reflection, through
        // the shadow that Shadow.extract returns.
        Object renderer = Shadow.extract(ReflectionHelpers.getField(view, "surfaceRenderer"));
        // The colour reaches the renderer asynchronously, so this waits up to 100 × 20 ms = 2 s
        // for clearColor to leave 0.
        for (int i = 0; i < 100 && (int) ReflectionHelpers.getField(renderer, "clearColor") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0x40336699, (int) ReflectionHelpers.getField(renderer, "clearColor"));
    }
}
