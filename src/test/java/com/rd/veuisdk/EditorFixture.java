/*
 * Builds real media files, opens the edit screen on them and reads back what its export produced.
 * Tests call video and photo to write inputs, open to start the editor with one scene per file in
 * argument order, export to run the engine, and positionOf to find where each input's bytes
 * landed. The main looper is idled inside open and export, so callers get an editor whose posted
 * start-up work, or export, has already run.
 */
package com.rd.veuisdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import natives.xpk.MediaFiles;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The edit screen opened on real media files, and what its export wrote. */
public final class EditorFixture {
    private EditorFixture() {
    }

    /** An mp4 of the given length. */
    public static File video(File dir, String name, int durationMs) throws IOException {
        File video = new File(dir, name);
        // Always 640x360; the true flag and the empty file list are passed as they stand.
        MediaFiles.writeMp4(video, durationMs, 640, 360, true, Collections.<File>emptyList());
        return video;
    }

    /** A png of one colour. */
    public static File photo(File dir, String name, int color) throws IOException {
        File photo = new File(dir, name);
        // 64x36 keeps the 16:9 shape of the videos at a small size; eraseColor fills every pixel,
        // so two photos of different colours never share their bytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The edit screen as the picker starts it, one scene a file. */
    public static VideoEditActivity open(File... media) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : media) {
            paths.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Work the activity posted during setup, such as building the scenes, runs only when the
        // looper is idled, so callers would otherwise see an empty edit.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Exports the edit; the file written. */
    public static File export(VideoEditActivity editor) {
        editor.findViewById(R.id.btnEditExport).performClick();
        // Moves the paused main looper 20 s forward so the export can finish and set its result; a
        // longer export would leave no result intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        // The path comes back in the "edit_result" extra; if it is missing, new File(null) throws
        // NullPointerException.
        return new File(shadowOf(editor).getResultIntent().getStringExtra("edit_result"));
    }

    /** Where the input's bytes stand in the exported file (the engine writes the inputs in timeline order); -1 when absent. */
    public static int positionOf(File exported, File input) throws IOException {
        byte[] out = Files.readAllBytes(exported.toPath());
        byte[] in = Files.readAllBytes(input.toPath());
        // A plain search that tries every start offset where the whole input still fits: for a
        // 3-byte input in a 5-byte file, i runs 0, 1 and 2. An empty input matches at 0.
        for (int i = 0; i + in.length <= out.length; i++) {
            int j = 0;
            // j counts matching bytes from i; it reaches in.length only on a full match, and
            // otherwise the next offset is tried.
            while (j < in.length && out[i + j] == in[j]) {
                j++;
            }
            if (j == in.length) {
                return i;
            }
        }
        return -1;
    }
}
