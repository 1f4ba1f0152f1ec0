/*
 * Drives the edit screen's one-tap style panel under Robolectric and checks the scenes it builds,
 * the preview's length and the exported file. open starts the activity with two single-colour
 * pictures, and each test then presses btnEditQuik and calls pick with an adapter position. pick
 * gives the style list a fixed size so its rows have view holders, then clicks one row.
 * previewDuration calls the surface callbacks by hand and runs the main looper so the engine can
 * report the timeline's length.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.VirtualVideoTest;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.TimelineMode;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The edit screen's one-tap styles: a style animates the clips in the preview and the export; "None" puts them back. */
@RunWith(RobolectricTestRunner.class)
public class QuikFragmentTest {
    /**
     * A fresh directory for each test's pictures and clips, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Red then blue, so there are two media objects to style; the tests index get(1) as the second
     * picture.
     */
    private VideoEditActivity open() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(VirtualVideoTest.image(folder, "red.png", Color.RED).getPath());
        paths.add(VirtualVideoTest.image(folder, "blue.png", Color.BLUE).getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths);
        // setup() runs create, start and resume, so the views exist before the tests click them.
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
    }

    private static void pick(VideoEditActivity editor, int position) {
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        // An unlaid RecyclerView has no children, so findViewHolderForAdapterPosition would return
        // null and the click would throw; the exact 2000×200 size lays out the rows used here, up
        // to position 6.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The preview's surface arrives and the engine reports the timeline's length. */
    private static int previewDuration(VideoEditActivity editor) {
        VirtualVideoView preview = editor.getVideoView();
        // Robolectric makes no real surface, so the SurfaceHolder callbacks are called directly;
        // 640×360 is the size the preview is told about.
        preview.getPlaybackView().surfaceCreated(preview.getPlaybackView().getHolder());
        preview.getPlaybackView().surfaceChanged(preview.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 640, 360);
        // The main looper is paused, so its clock is moved on 100 ms to run the posted work before
        // the duration is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return editor.getDuration();
    }

    @Test
    public void aStyleAnimatesThePreviewAndTheExport() throws Exception {
        VideoEditActivity editor = open();
        editor.findViewById(R.id.btnEditQuik).performClick();
        pick(editor, 6);

        Scene styled = editor.getScenes().get(0);
        // The style turns both pictures into one scene in combination mode, so they are placed by
        // their timeline positions and not by their order in the list.
        assertEquals(1, editor.getScenes().size());
        assertEquals(TimelineMode.COMBINATION_MODE, styled.getMode());
        for (MediaObject media : styled.getMediaObjects()) {
            assertTrue(media.getAnimationGroups().size() > 0);
        }
        // Pan and zoom: each picture 5 s, the second 2 s over the first
        assertEquals(3f, styled.getMediaObjects().get(1).getTimelineFrom(), 0.001f);
        assertEquals(8000, previewDuration(editor));

        editor.findViewById(R.id.btnEditExport).performClick();
        // Ten seconds of looper time lets the export finish; its path comes back in the result
        // intent under "edit_result".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        String exported = shadowOf(editor).getResultIntent().getStringExtra("edit_result");
        assertEquals(8000, MediaFiles.readMp4(new File(exported)).durationMs, 100);
    }

    @Test
    public void noneRestoresTheClips() throws Exception {
        VideoEditActivity editor = open();
        // The list is copied before styling, so the later equality check compares against the
        // original scenes and not a list the activity may change.
        ArrayList<Scene> clips = new ArrayList<>(editor.getScenes());
        editor.findViewById(R.id.btnEditQuik).performClick();
        pick(editor, 2);
        // A style is picked first, then position 0, "None", to undo it.
        pick(editor, 0);
        assertEquals(clips, editor.getScenes());
        // assertSame shows that the very same MediaObject instance comes back, not an equal copy.
        assertSame(clips.get(0).getMediaObjects().get(0), editor.getScenes().get(0).getMediaObjects().get(0));
        assertEquals(TimelineMode.LINEAR_MODE, editor.getScenes().get(0).getMode());
    }

    @Test
    public void anOpeningVideoPlaysFromItsStart() throws Exception {
        File clip = folder.newFile("clip.mp4");
        // Writes a real 6000 ms, 640×360 video, so the opening item is a video and not a picture.
        MediaFiles.writeMp4(clip, 6000, 640, 360, false, new ArrayList<File>());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(clip.getPath());
        paths.add(VirtualVideoTest.image(folder, "red.png", Color.RED).getPath());
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths)).setup().get();
        editor.findViewById(R.id.btnEditQuik).performClick();
        pick(editor, 2);

        MediaObject opening = editor.getScenes().get(0).getMediaObjects().get(0);
        assertEquals(clip.getPath(), opening.getMediaPath());
        // The opening video is not trimmed: it starts at offset 0 and plays to 6 s, the whole 6000
        // ms clip.
        assertEquals(0f, opening.getTrimOffset(), 0.001f);
        assertEquals(6f, opening.getPlayEnd(), 0.001f);
    }
}
