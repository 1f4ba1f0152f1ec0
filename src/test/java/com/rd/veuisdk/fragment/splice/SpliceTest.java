/*
 * Checks the splice panels of the edit screen that EditScreen.open builds. Picking a style places
 * the items in show rectangles and cuts the timeline to the longest item. The border panel colours
 * the background and shrinks the rectangles. The order panel switches to one-after-another
 * playback, and the item panel rotates an item or replaces it through the media picker.
 * chooseStyle opens the style panel before clicking a row, so every other panel is reached after a
 * style is chosen. The tests read the editor's items, the VirtualVideo's duration and, by
 * reflection, its "scenes" field.
 */
package com.rd.veuisdk.fragment.splice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.EditScreen;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity2;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.ui.ColorDragScrollView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.time.Duration;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The side-by-side panels of the edit screen: style, border and the back key. */
@RunWith(RobolectricTestRunner.class)
public class SpliceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the style panel and picks the style at the position. */
    private static void chooseStyle(VideoEditActivity editor, int style) {
        editor.findViewById(R.id.btnEditSplice).performClick();
        EditScreen.clickRow((RecyclerView) editor.findViewById(R.id.recyclerView), style);
    }

    @Test
    public void aStylePlaysTheMediaSideBySideInPreviewAndExport() throws Exception {
        VideoEditActivity editor = EditScreen.open(folder);
        float linear = editor.getVirtualVideo().getDuration();
        chooseStyle(editor, 0);

        // Style 0 splits the frame into halves: item 0 in the left half and item 1 in the right,
        // as fractions of the frame.
        assertEquals(new RectF(0, 0, 0.5f, 1), editor.getItems().get(0).getMediaObject().getShowRect());
        assertEquals(new RectF(0.5f, 0, 1, 1), editor.getItems().get(1).getMediaObject().getShowRect());
        // Side by side, the video lasts as long as its longest item, while in a row the lengths
        // add up; for items of 5 s and 3 s that is 5 s against 8 s.
        float longest = Math.max(editor.getItems().get(0).getMediaObject().getDuration(), editor.getItems().get(1).getMediaObject().getDuration());
        assertEquals(longest, editor.getVirtualVideo().getDuration(), 0.01f);
        assertTrue(linear > longest);

        editor.findViewById(R.id.btnEditExport).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        MediaFiles.Info exported = MediaFiles.readMp4(new File(shadowOf(editor).getResultIntent().getStringExtra("edit_result")));
        // The duration in seconds times 1000 gives the expected file length in milliseconds,
        // within 50 ms.
        assertEquals(longest * 1000, exported.durationMs, 50);
    }

    @Test
    public void theBorderColourShowsBetweenTheItemsAndBackPutsItBack() throws Exception {
        VideoEditActivity editor = EditScreen.open(folder);
        float linear = editor.getVirtualVideo().getDuration();
        chooseStyle(editor, 2);
        editor.findViewById(R.id.btnEditSpliceBorder).performClick();
        ColorDragScrollView colours = editor.findViewById(R.id.scrollColorPicker);
        View picker = colours.getColorPicker();
        long now = SystemClock.uptimeMillis();
        // The x is computed in dp times density, so the same swatch is hit at any screen density;
        // only ACTION_UP is sent, and the colour is applied on it.
        float red = picker.getResources().getDisplayMetrics().density * 36 * 3.5f;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, red, 10, 0));
        assertEquals(Color.RED, editor.getVideoView().getBackgroundColor());
        SeekBar border = editor.findViewById(R.id.sbBorder);
        // Progress 100 is reported as a user change; the test expects item 0's rectangle to shrink
        // to left 0.0375 and top 0.075.
        shadowOf(border).getOnSeekBarChangeListener().onProgressChanged(border, 100, true);
        RectF shrunk = editor.getItems().get(0).getMediaObject().getShowRect();
        assertEquals(0.0375f, shrunk.left, 0.001f);
        assertEquals(0.075f, shrunk.top, 0.001f);

        // Back undoes the border panel: the background returns to black and the rectangles to
        // halves, while style 2 stays chosen and the duration stays below the linear one.
        editor.onBackPressed();
        assertEquals(Color.BLACK, editor.getVideoView().getBackgroundColor());
        assertEquals(2, editor.getCheckedStyle());
        assertEquals(new RectF(0.5f, 0, 1, 1), editor.getItems().get(1).getMediaObject().getShowRect());
        assertTrue(editor.getVirtualVideo().getDuration() < linear);
    }

    @Test
    public void theItemPanelTurnsAndReplacesTheItem() throws Exception {
        VideoEditActivity editor = EditScreen.open(folder);
        chooseStyle(editor, 0);
        editor.findViewById(R.id.btnEditSpliceOrder).performClick();
        editor.findViewById(R.id.rbSpliceOrder2).performClick();
        // With order mode on, the row click selects item 1, and the item panel then acts on that
        // item.
        EditScreen.clickRow((RecyclerView) editor.findViewById(R.id.recyclerView), 1);
        editor.findViewById(R.id.btnEditSpliceItem).performClick();
        editor.findViewById(R.id.edit_rotate).performClick();
        assertEquals(90, editor.getItems().get(1).getMediaObject().getUserRotation());

        editor.findViewById(R.id.edit_replace).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectMediaActivity2.class.getName(), pick.getComponent().getClassName());
        File other = EditScreen.photo(folder, "other.png");
        // Delivers the picker's result with the new path under EXTRA_MEDIA; item 1 takes the new
        // path and keeps its right-half rectangle.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(ExtPhotoActivity.EXTRA_MEDIA, other.getPath()));
        assertEquals(other.getPath(), editor.getItems().get(1).getPath());
        assertEquals(new RectF(0.5f, 0, 1, 1), editor.getItems().get(1).getMediaObject().getShowRect());
        editor.findViewById(R.id.close).performClick();
        assertEquals(null, editor.findViewById(R.id.edit_rotate));
    }

    @Test
    public void inOrderTheItemsPlayOneAfterAnother() throws Exception {
        VideoEditActivity editor = EditScreen.open(folder);
        float linear = editor.getVirtualVideo().getDuration();
        chooseStyle(editor, 0);
        editor.findViewById(R.id.btnEditSpliceOrder).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rbSpliceOrder2).getVisibility());
        editor.findViewById(R.id.rbSpliceOrder2).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.orderMode).getVisibility());
        // In order mode the duration goes back to the linear sum, while the items keep their half
        // rectangles.
        assertEquals(linear, editor.getVirtualVideo().getDuration(), 0.01f);
        assertEquals(new RectF(0.5f, 0, 1, 1), editor.getItems().get(1).getMediaObject().getShowRect());

        // a drag that puts the photo first, as the list's touch helper does on a drop
        RecyclerView order = editor.findViewById(R.id.recyclerView);
        String photo = editor.getItems().get(1).getPath();
        // The swap plus notifyDataSetChanged stands for the drop; the scenes must then be rebuilt
        // from the items' new order.
        Collections.swap(editor.getItems(), 0, 1);
        order.getAdapter().notifyDataSetChanged();
        List<Scene> scenes = ReflectionHelpers.getField(editor.getVirtualVideo(), "scenes");
        MediaObject first = scenes.get(0).getMediaObjects().get(0);
        assertEquals(photo, first.getMediaPath());
        // The rectangle follows the position and not the media: the photo, now first, gets the
        // left half.
        assertEquals(new RectF(0, 0, 0.5f, 1), first.getShowRect());
    }
}
