/*
 * Tests the clip sort screen as the video editor opens it. EditorFixture opens an editor on
 * generated files, and clicking btnEditClips then btnPartSort makes it request SortMediaActivity
 * for a result. Each test builds the sort screen from the captured intent, drags, adds, confirms
 * or cancels there, and then hands the result back to the editor with receiveResult. Only after
 * that step do the editor's scenes, preview and export show the change, so the order of these
 * calls matters.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The sort screen, opened from the clips panel: a clip dragged to the end plays last in the edit. */
@RunWith(RobolectricTestRunner.class)
public class SortMediaActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends one pointer event at x = 20 and the given y, with the same down time and event time.
     * The event is recycled after dispatch, returning it to MotionEvent's pool.
     */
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
        // Robolectric records startActivityForResult rather than launching anything. The recorded
        // intent carries the editor's extras to the sort screen, and later identifies the request
        // when the result is delivered.
        Intent sortIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        // visible() attaches the window so the cells are laid out and have real heights, which the
        // drag distances below depend on.
        SortMediaActivity sort = Robolectric.buildActivity(SortMediaActivity.class, sortIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // three clips and the add cell; the first is held and dragged down past the third
        ViewGroup grid = sort.findViewById(R.id.gridSceneDstArray);
        // Three cells for the clips, plus the trailing add cell.
        assertEquals(4, grid.getChildCount());
        View first = grid.getChildAt(0);
        first.performLongClick();
        // 100 ms of looper time lets the work posted by the long press run before the moves
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = sort.findViewById(R.id.rootPriviewLayout);
        int itemHeight = first.getHeight();
        touch(root, MotionEvent.ACTION_MOVE, 10);
        // The drop point is 10 + 2.5 × itemHeight; for 100-pixel cells that is y = 260.
        touch(root, MotionEvent.ACTION_MOVE, 10 + itemHeight * 2.5f);
        touch(root, MotionEvent.ACTION_UP, 10 + itemHeight * 2.5f);
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming sets the screen's result and finishes it, which isFinishing then shows.
        sort.findViewById(R.id.public_menu_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sort.isFinishing());
        // The two activities were built separately, so the editor gets the sort result only
        // through this explicit hand-off.
        shadowOf(editor).receiveResult(sortIntent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());

        File exported = EditorFixture.export(editor);
        // positionOf gives a place in the exported file, and only values of 0 or more count as
        // found. The expected order, blue, then red, then the video, means the first clip moved to
        // the end.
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
        // The reference is kept so that after a cancel the test can check the editor still holds
        // the very same Scene object, not an equal copy.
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

    @Test
    public void aClipAddedInTheSortScreenFollowsTheSelectedOne() throws Exception {
        File video = EditorFixture.video(folder.getRoot(), "clip.mp4", 3000);
        File blue = EditorFixture.photo(folder.getRoot(), "blue.png", Color.BLUE);
        File added = EditorFixture.video(folder.getRoot(), "added.mp4", 2000);
        VideoEditActivity editor = EditorFixture.open(video, blue);
        editor.findViewById(R.id.btnEditClips).performClick();
        editor.findViewById(R.id.btnPartSort).performClick();
        Intent sortIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        SortMediaActivity sort = Robolectric.buildActivity(SortMediaActivity.class, sortIntent).setup().get();
        ViewGroup grid = sort.findViewById(R.id.gridSceneDstArray);
        // The last child is the add cell, and clicking it opens the media picker for a result.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent pick = shadowOf(sort).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<MediaObject> picked = new ArrayList<>();
        picked.add(new MediaObject(added.getPath()));
        // The picker's answer arrives as a parcelable list under extra_media_list with RESULT_OK,
        // as the sort screen reads it.
        shadowOf(sort).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", picked));
        shadowOf(Looper.getMainLooper()).idle();
        // Two clips, the added one and the add cell make four children.
        assertEquals(4, grid.getChildCount());

        sort.findViewById(R.id.public_menu_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).receiveResult(sortIntent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        assertEquals(3, editor.getScenes().size());
        // Index 1 puts the added video straight after the first scene, which is the selected one,
        // and ahead of the photo.
        assertEquals(added.getPath(), editor.getScenes().get(1).getMediaObjects().get(0).getMediaPath());
        // the preview holds the three: 3 s, the added 2 s and the photo
        assertEquals(5f, editor.getVirtualVideo().getDuration() - editor.getScenes().get(2).computeDuration(), 0.01f);
    }

    /** A cell that has no picture to drag yet is not dragged, and the screen still takes touches. */
    @Test
    public void aLongPressWithNothingToDragLeavesTheScreenTouchable() throws Exception {
        File video = EditorFixture.video(folder.getRoot(), "clip.mp4", 3000);
        File blue = EditorFixture.photo(folder.getRoot(), "blue.png", Color.BLUE);
        VideoEditActivity editor = EditorFixture.open(video, blue);
        editor.findViewById(R.id.btnEditClips).performClick();
        editor.findViewById(R.id.btnPartSort).performClick();
        Intent sortIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        SortMediaActivity sort = Robolectric.buildActivity(SortMediaActivity.class, sortIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View first = ((ViewGroup) sort.findViewById(R.id.gridSceneDstArray)).getChildAt(0);
        // Laying the drag image out at zero size leaves the long press nothing to draw a drag
        // from.
        first.findViewById(R.id.ivItemExt).layout(0, 0, 0, 0);
        first.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0);
        // Refusing to intercept a fresh ACTION_DOWN shows the container did not stay in drag mode
        // and still passes touches to its children.
        assertFalse(((ViewGroup) sort.findViewById(R.id.priviewLayoutContent)).onInterceptTouchEvent(down));
    }
}
