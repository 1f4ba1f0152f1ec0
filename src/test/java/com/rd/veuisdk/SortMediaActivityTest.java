package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rd.vecore.models.Scene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The sort screen, opened from the clips panel: a clip dragged to the end plays last in the edit. */
@RunWith(RobolectricTestRunner.class)
public class SortMediaActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aClipDraggedToTheEndPlaysLast() throws Exception {
        File video = EditorFixture.video(folder.getRoot(), "clip.mp4", 3000);
        File blue = EditorFixture.photo(folder.getRoot(), "blue.png", Color.BLUE);
        File red = EditorFixture.photo(folder.getRoot(), "red.png", Color.RED);
        VideoEditActivity editor = EditorFixture.open(video, blue, red);
        editor.findViewById(R.id.btnEditClips).performClick();
        editor.findViewById(R.id.btnPartSort).performClick();
        Intent sortIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        SortMediaActivity sort = Robolectric.buildActivity(SortMediaActivity.class, sortIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // three clips and the add cell; the first is held and dragged down past the third
        ViewGroup grid = sort.findViewById(R.id.gridSceneDstArray);
        assertEquals(4, grid.getChildCount());
        View first = grid.getChildAt(0);
        first.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = sort.findViewById(R.id.rootPriviewLayout);
        int itemHeight = first.getHeight();
        touch(root, MotionEvent.ACTION_MOVE, 10);
        touch(root, MotionEvent.ACTION_MOVE, 10 + itemHeight * 2.5f);
        touch(root, MotionEvent.ACTION_UP, 10 + itemHeight * 2.5f);
        shadowOf(Looper.getMainLooper()).idle();

        sort.findViewById(R.id.public_menu_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sort.isFinishing());
        shadowOf(editor).receiveResult(sortIntent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());

        File exported = EditorFixture.export(editor);
        int bluePosition = EditorFixture.positionOf(exported, blue);
        assertTrue(bluePosition >= 0);
        assertTrue(bluePosition < EditorFixture.positionOf(exported, red));
        assertTrue(EditorFixture.positionOf(exported, red) < EditorFixture.positionOf(exported, video));
    }

    @Test
    public void aCancelledSortKeepsTheOrder() throws Exception {
        File video = EditorFixture.video(folder.getRoot(), "clip.mp4", 3000);
        File blue = EditorFixture.photo(folder.getRoot(), "blue.png", Color.BLUE);
        VideoEditActivity editor = EditorFixture.open(video, blue);
        Scene first = editor.getScenes().get(0);
        editor.findViewById(R.id.btnEditClips).performClick();
        editor.findViewById(R.id.btnPartSort).performClick();
        Intent sortIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        SortMediaActivity sort = Robolectric.buildActivity(SortMediaActivity.class, sortIntent).setup().get();
        sort.findViewById(R.id.public_menu_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).receiveResult(sortIntent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        assertEquals(2, editor.getScenes().size());
        assertSame(first, editor.getScenes().get(0));
    }
}
