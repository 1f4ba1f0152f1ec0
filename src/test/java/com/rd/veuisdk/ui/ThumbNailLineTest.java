/*
 * Drives a ThumbNailLine with synthetic touches on a 10 s timeline holding two items, and records
 * each call its ExportCallback receives, in order. The touch helper turns a position along the
 * line into a MotionEvent and sends it straight to onTouchEvent. The test first taps inside item 1
 * to pick it. It then grabs item 1's end and drags it far past item 2's start.
 */
package com.rd.veuisdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timeline's items: a tap picks one, a drag of its end stops at the next item. */
@RunWith(RobolectricTestRunner.class)
public class ThumbNailLineTest {

    private static void touch(ThumbNailLine line, int action, float x) {
        // Adding getpadding() moves x from timeline positions into view coordinates, so callers
        // pass positions measured from where the timeline begins.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x + line.getpadding(), 10, 0);
        line.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTappedItemsEndIsDraggedUpToItsNeighbour() {
        ThumbNailLine line = new ThumbNailLine(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(line);
        // The first element of measureLine(10000, 0) is used as the line's pixel width for 10000
        // ms; perMs below scales every time by it.
        int width = line.measureLine(10000, 0)[0];
        List<SubInfo> items = new ArrayList<>();
        items.add(new SubInfo(0, 2000, 1));
        items.add(new SubInfo(5000, 7000, 2));
        line.setSubList(items);
        line.setCantouch(true);
        line.setMoveItem(true);
        final List<String> events = new ArrayList<>();
        line.setSubtitleThumbNailListener(new ExportCallback() {
            @Override
            public void onProgress(int id, int start, int end) {
                events.add(id + ":" + start + "-" + end);
            }

            @Override
            public void onComplete() {
                events.add("done");
            }

            @Override
            public void onResult(boolean success, int id) {
                events.add("picked " + id);
            }
        });
        // Example: if width were 1000 px, perMs is 0.1, so 1000 ms maps to 100 px and 9000 ms to
        // 900 px, beyond item 2 (5000-7000).
        float perMs = width / 10000f;
        touch(line, MotionEvent.ACTION_DOWN, 1000 * perMs);
        touch(line, MotionEvent.ACTION_UP, 1000 * perMs);
        // Down at 2000 ms lands on the end of item 1, which the tap has just picked. The move then
        // asks for an end of 9000 ms. The assertions expect that end clamped to item 2's start,
        // 5000.
        touch(line, MotionEvent.ACTION_DOWN, 2000 * perMs);
        touch(line, MotionEvent.ACTION_MOVE, 9000 * perMs);
        touch(line, MotionEvent.ACTION_UP, 9000 * perMs);

        assertEquals(Arrays.asList("picked 1", "1:0-5000", "done"), events);
        assertArrayEquals(new int[]{0, 5000}, line.getItemTime(1));
    }
}
