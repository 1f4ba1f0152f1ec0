/*
 * Exercises EnhanceVideoEditor on a Robolectric application context: static probing and media
 * creation, snapshots, export with cancelling, and filter registration. initialize runs before
 * each test. Input files are generated into a temporary folder: a 3 s MP4 with audio and small
 * single-colour PNGs. image and twoItemTimeline are shared with EnhancePlaybackViewTest.
 * RecordingSaveListener collects the save callbacks, so an export test can run the main looper and
 * then inspect start, progress and final result.
 */
package com.rd.xpk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VideoParams;
import com.rd.xpk.editor.transition.TOverlap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import natives.xpk.MediaFiles;

@RunWith(RobolectricTestRunner.class)
public class EnhanceVideoEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void initEngine() {
        EnhanceVideoEditor.initialize(context, "gl", "key", "flag", "");
    }

    /**
     * Writes a 32×18 PNG filled with one colour; the display-aspect check depends on that shape.
     * TemporaryFolder.newFile throws if the name already exists, so every call within one test
     * needs its own name.
     */
    static File image(TemporaryFolder folder, String name, int color) throws IOException {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Two pictures joined by an overlap transition. */
    static List<M> twoItemTimeline(TemporaryFolder folder) throws IOException {
        // createMedia chooses the object type from the file, and the casts require PNGs to come
        // back as ImageObject.
        ImageObject red = (ImageObject) EnhanceVideoEditor.createMedia(image(folder, "red.png", Color.RED).getPath());
        ImageObject blue = (ImageObject) EnhanceVideoEditor.createMedia(image(folder, "blue.png", Color.BLUE).getPath());
        List<M> items = new ArrayList<>();
        items.add(red);
        // The overlap is built from both pictures and 1000. The list is accepted in this order:
        // red, overlap, blue.
        items.add(new TOverlap(red, blue, 1000));
        items.add(blue);
        return items;
    }

    private EnhanceVideoEditor editorWith(List<M> items) {
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        for (M item : items) {
            // A rejected item fails the test here, before any snapshot or export is attempted.
            assertTrue(editor.accept(item));
        }
        return editor;
    }

    @Test
    public void probesVideoAndImageFiles() throws IOException {
        File video = folder.newFile("clip.mp4");
        // The true argument goes with hasAudio() being asserted below.
        MediaFiles.writeMp4(video, 3000, 640, 360, true, Collections.<File>emptyList());
        VideoParams params = new VideoParams();
        // probeMedia returns the duration in ms and fills params; no third argument is given.
        assertEquals(3000, EnhanceVideoEditor.probeMedia(video.getPath(), params, null));
        assertTrue(params.hasAudio());

        M clip = EnhanceVideoEditor.createMedia(video.getPath());
        assertTrue(clip instanceof VideoObject);
        assertEquals(3000, clip.getDuration());
        assertEquals("video/mp4", clip.getMimeType());

        M picture = EnhanceVideoEditor.createMedia(image(folder, "pic.png", Color.GREEN).getPath());
        assertTrue(picture instanceof ImageObject);
        // A still picture has no length of its own; createMedia is expected to give it 4000 ms.
        assertEquals(4000, picture.getDuration());
        // 32 / 18 is about 1.78, the shape of the generated bitmap.
        assertEquals(32 / 18f, ((ImageObject) picture).getDisplayAspect(), 0.01f);
    }

    @Test
    public void missingFileIsReportedAsError() {
        String missing = new File(folder.getRoot(), "gone.mp4").getPath();
        // Failure shows as a negative return from probeMedia and as null from createMedia, not as
        // an exception.
        assertTrue(EnhanceVideoEditor.probeMedia(missing, new VideoParams(), null) < 0);
        assertNull(EnhanceVideoEditor.createMedia(missing));
    }

    @Test
    public void snapshotShowsTheItemAtThatTime() throws IOException {
        EnhanceVideoEditor editor = editorWith(twoItemTimeline(folder));
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // 1000 ms falls in the red picture and 8000 ms in the last, blue one. Pixel (8, 4) is near
        // the middle of the 16×9 frame.
        assertTrue(editor.getSnapshotFrame(1000, frame, false));
        assertEquals(Color.RED, frame.getPixel(8, 4));
        assertTrue(editor.getSnapshotFrame(8000, frame, false));
        assertEquals(Color.BLUE, frame.getPixel(8, 4));
    }

    @Test
    public void exportWritesTheTimelineWithProgressTo100() throws IOException {
        List<M> items = twoItemTimeline(folder);
        EnhanceVideoEditor editor = editorWith(items);
        File out = new File(folder.getRoot(), "out.mp4");
        RecordingSaveListener listener = new RecordingSaveListener();
        // A non-negative return only means the export started. The callbacks come through the main
        // looper, which is then run for 5 s of looper time.
        assertTrue(editor.save(out.getPath(), listener) >= 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(listener.started);
        assertEquals(Integer.valueOf(0), listener.result);
        // Progress is stored per mille, so a last value of 1000 means progress reached max.
        assertEquals(1000, (int) listener.progress.get(listener.progress.size() - 1));
        int timeline = items.get(0).getDuration() + items.get(1).getDuration() + items.get(2).getDuration();
        VideoParams params = new VideoParams();
        // Probing the output file must give the sum of the three entries' durations, and a width
        // of 640.
        assertEquals(timeline, EnhanceVideoEditor.probeMedia(out.getPath(), params, null));
        assertEquals(640, params.getWidth());
    }

    @Test
    public void cancelledExportEndsWithErrorAndNoFile() throws IOException {
        EnhanceVideoEditor editor = editorWith(twoItemTimeline(folder));
        File out = new File(folder.getRoot(), "out.mp4");
        RecordingSaveListener listener = new RecordingSaveListener();
        editor.save(out.getPath(), listener);
        // 300 ms of looper time lets the export begin, and cancelSave must return true while it is
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(editor.cancelSave());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(listener.result < 0);
        // After cancelling, the last progress stays below 1000 and no output file is left behind.
        assertTrue(listener.progress.get(listener.progress.size() - 1) < 1000);
        assertFalse(out.exists());
    }

    @Test
    public void filterIsRegisteredOnceAndSentToTheEditor() {
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        com.rd.xpk.editor.modal.FilterChain filter = EnhanceVideoEditor.newFilter();
        int id = editor.addFilter(filter);
        // Ids are expected to start at 512. Adding the same FilterChain again returns the same id
        // instead of registering it twice.
        assertTrue(id >= 512);
        assertEquals(id, editor.addFilter(filter));
    }

    static class RecordingSaveListener implements EnhanceVideoEditor.SaveListener {
        boolean started;
        /**
         * An Integer, so null means onSaveFinish never arrived.
         */
        Integer result;
        final List<Integer> progress = new ArrayList<>();

        @Override
        public void onSaveStart(EnhanceVideoEditor editor) {
            started = true;
        }

        @Override
        public void onSaveFinish(EnhanceVideoEditor editor, int ret) {
            result = ret;
        }

        @Override
        public void onSaveProgress(EnhanceVideoEditor editor, int progress, int max) {
            // Scales to per mille with integer division: progress 45 of max 90 is stored as 500,
            // and 1 of 3 as 333.
            this.progress.add(progress * 1000 / max);
        }
    }
}
