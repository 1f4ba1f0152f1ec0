/*
 * Checks, under Robolectric, where a TLeft built from two image sides leaves each side once the
 * editor update has run on a 640x360 frame. image() writes a solid 32x18 PNG into the rule's
 * temporary folder and loads it through EnhanceVideoEditor.createMedia. ProbedTLeft reads back
 * each side's output rect. The test sets both sides' crop rects first, then calls onEditorUpdate,
 * then reads the end rects, and its assertions rely on that order.
 */
package com.rd.xpk.editor.transition;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.VisualM;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TLeftTest {
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so the PNG files
     * never outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /** TLeft that exposes the end rect of its own copy of the second side. */
    static class ProbedTLeft extends TLeft {
        /**
         * Passes a fixed 1000 as the third constructor argument; the assertions look only at the
         * rects.
         */
        ProbedTLeft(VisualM first, VisualM second) {
            super(first, second, 1000);
        }

        /**
         * Read after onEditorUpdate, these give the rect each side ends on, as TLeft holds the
         * sides through getFirst and getSecond.
         */
        Rect firstEnd() {
            return getFirst().getOutputRect();
        }

        Rect secondEnd() {
            return getSecond().getOutputRect();
        }
    }

    private ImageObject image(String name, int color) throws IOException {
        File file = folder.newFile(name);
        // 32x18 has the same 16:9 shape as the 640x360 frame used below; the test never checks the
        // colors.
        Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cast assumes createMedia returns an ImageObject for a PNG path; any other type fails
        // the test here with a ClassCastException.
        return (ImageObject) EnhanceVideoEditor.createMedia(file.getPath());
    }

    @Test
    public void secondSideEndsOnItsPreviewRectAfterARefittedFirstSide() throws IOException {
        // Runs before image(), so every createMedia call below comes after the editor is
        // initialized; the string arguments are passed as they stand.
        EnhanceVideoEditor.initialize(context, "gl", "key", "flag", "");
        // First side: mode 2, no border, output 80 px wider than the 640x360 frame on each side.
        MGroup first = new MGroup(image("red.png", Color.RED));
        first.setMode(2);
        // The output rect runs from -80 to 720, 800 px wide, so it overhangs the 640 px frame by
        // 80 px on each side.
        first.setCropRects(new Rect(0, 0, 640, 360), new Rect(-80, 0, 720, 360));
        ImageObject second = image("blue.png", Color.BLUE);
        // The 480 px wide rect runs from 80 to 560, centered in the 640 px frame since (640 - 480)
        // / 2 = 80; crop and output are equal.
        second.setCropRects(new Rect(80, 0, 560, 360), new Rect(80, 0, 560, 360));

        ProbedTLeft transition = new ProbedTLeft(first, second);
        // The frame size given here is the one every rect above is measured against. Afterwards
        // the first side's right edge should move from 720 to 0, a shift of 720 = 640 + 80, so its
        // left edge goes from -80 to -800.
        transition.onEditorUpdate(640, 360, new EnhanceVideoEditor(context));

        // The first side leaves by the frame width plus its 80 px overhang.
        assertEquals(new Rect(-800, 0, 0, 360), transition.firstEnd());
        // The second side ends exactly on the rect it was given, even though the first side's
        // output is wider than the frame.
        assertEquals(new Rect(80, 0, 560, 360), transition.secondEnd());
    }
}
