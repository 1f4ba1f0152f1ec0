/*
 * Opens the edit screen the way the gallery does, with a generated 3 s, 640x360 mp4 followed by a
 * blue photo, and clicks rows of a RecyclerView in tests. The activity is driven through its whole
 * start-up before it is returned, so tests can go straight to its views.
 */
package com.rd.veuisdk;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import com.rd.vecore.VirtualVideoTest;

import natives.xpk.MediaFiles;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the edit screen as the gallery opens it, over a 3 s video and a photo. */
public final class EditScreen {
    private EditScreen() {
    }

    /** A blue 64x36 PNG in the folder. */
    public static File photo(TemporaryFolder folder, String name) throws Exception {
        return VirtualVideoTest.image(folder, name, Color.BLUE);
    }

    /**
     * Writes both media into the folder and passes their paths, video first, so the video is scene
     * 0 and the photo scene 1.
     */
    public static VideoEditActivity open(TemporaryFolder folder) throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, true, Collections.<File>emptyList());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(video.getPath());
        paths.add(photo(folder, "photo.png").getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths);
        // setup() runs create, start and resume, so the returned activity already has its layout.
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
    }

    /** Lays the list out and clicks its row at the position. */
    public static void clickRow(RecyclerView list, int position) {
        // A detached list never lays itself out under Robolectric, so it gets an exact 480x200 box
        // here; without it findViewHolderForAdapterPosition finds no holder and the click throws
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        // Only rows that fit in the 200 px height have holders, so a position far down the list
        // can still come back null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
