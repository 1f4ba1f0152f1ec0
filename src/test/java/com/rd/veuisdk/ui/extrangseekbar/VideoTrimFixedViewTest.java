/*
 * Builds a 900×160 px VideoTrimFixedView in a Robolectric Activity over a generated 30 s clip,
 * with a 3 s fixed window. It then feeds the view touch events and keeps every range its
 * TrimListener reports. Every move is followed by a draw before the last recorded range is read,
 * and only that last range is asserted. The SDK is initialised and the clip added to a one-scene
 * VirtualVideo before the view exists. The view is measured and laid out at a fixed size before
 * setVideo gets that video.
 */
package com.rd.veuisdk.ui.extrangseekbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.vecore.VECoreSdk;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.Scene;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Trim with a fixed-length window: dragging the strip of a 30 s video under a 3 s window reports
 * the window's range.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimFixedViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the listener and read by the tests. JUnit builds a new instance for each test
     * method, so every test starts with an empty list.
     */
    private final List<long[]> ranges = new ArrayList<>();

    private VideoTrimFixedView trimView(int segmentMs) throws Exception {
        // setup() takes the Activity through create, start and resume, so the view gets a live
        // Activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VECoreSdk.initialize(activity, folder.newFolder("sdk").getPath(), "YOUR_APP_KEY", "YOUR_APP_SECRET", "", false);
        File clip = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(clip, 30000, 640, 360, false, Collections.<File>emptyList());
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(clip.getPath());
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);

        VideoTrimFixedView view = new VideoTrimFixedView(activity, Robolectric.buildAttributeSet().build());
        // An exact 900×160 size gives the width that the window and strip arithmetic in the tests
        // depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 900, 160);
        // segmentMs becomes the fixed window length, 3000 ms in every test here.
        view.setVideo(1f, video, segmentMs);
        view.setListener(new VideoTrimFixedView.TrimListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onSeek(long position) {
            }

            @Override
            public void onRangeChanged(long startTime, long endTime) {
                ranges.add(new long[]{startTime, endTime});
            }
        });
        return view;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time both come from uptime. y = 80 is the vertical middle of the 160
        // px view.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 80, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private static void draw(View view) {
        // Draws onto an off-screen bitmap the same size as the layout.
        view.draw(new Canvas(Bitmap.createBitmap(900, 160, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void draggingTheStripMovesTheWindow() throws Exception {
        VideoTrimFixedView view = trimView(3000);
        // 3 s fill the middle third (300 px), so the strip is 3000 px for 30 s. A drag of 600 px
        // to the left scrolls it 420 px (0.7 of the finger), i.e. 4.2 s.
        touch(view, MotionEvent.ACTION_DOWN, 800);
        touch(view, MotionEvent.ACTION_MOVE, 200);
        draw(view);

        long[] last = ranges.get(ranges.size() - 1);
        assertEquals(4200, last[0]);
        assertEquals(7200, last[1]);
    }

    @Test
    public void theWindowStopsAtTheEnd() throws Exception {
        VideoTrimFixedView view = trimView(3000);
        // The finger starts near the right edge and moves 800 px further left on each step: 90,
        // -710 and so on down to -7110.
        touch(view, MotionEvent.ACTION_DOWN, 890);
        for (int i = 0; i < 10; i++) {
            // 8000 px of finger travel at the 0.7 ratio of the first test would scroll 5600 px.
            // Only 2700 px (27 s) are left to scroll, so the window has to stop.
            touch(view, MotionEvent.ACTION_MOVE, 890 - (i + 1) * 800);
            draw(view);
        }

        long[] last = ranges.get(ranges.size() - 1);
        // 27000 is 30000 minus the 3000 ms window: the window's start cannot go past the clip's
        // last 3 s.
        assertEquals(27000, last[0]);
    }

    @Test
    public void aReleasedStripRedrawsWithoutFrames() throws Exception {
        VideoTrimFixedView view = trimView(3000);
        // Draws once with the strip loaded and again after release. There are no assertions, so
        // the test only checks that neither draw throws.
        draw(view);
        view.release();
        // release() invalidates the view, so a redraw follows on the emptied strip.
        draw(view);
    }
}
