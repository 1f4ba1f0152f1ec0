/*
 * Checks that picking a preset text in InscriptionHost fills the shared InscriptionManager with
 * that text's lines. The activity opens for the "friends" type, one list row is tapped, and the
 * use button confirms. The manager then holds the lines and one timed text node per line.
 */
package com.rd.veuisdk.demo.zishuo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a preset text: its lines become the text video's lines, timed one after another. */
@RunWith(RobolectricTestRunner.class)
public class InscriptionHostTest {

    @After
    public void tearDown() {
        // InscriptionManager is a singleton, so releasing it keeps the lines of one test out of
        // the next.
        InscriptionManager.getInstance().release();
    }

    @Test
    public void aPresetTextOpenedAndUsedBecomesTheLines() {
        InscriptionHost host = Robolectric.buildActivity(InscriptionHost.class,
                new Intent(RuntimeEnvironment.getApplication(), InscriptionHost.class)
                        .putExtra(InscriptionHost.EXTRA_TYPE, "friends")).setup().get();
        RecyclerView list = host.findViewById(R.id.rv_inscription);
        // Robolectric does no layout pass for a detached measure, so the list is measured and laid
        // out by hand; without this, findViewHolderForAdapterPosition(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click is handled through the main looper, which must run before the use button
        // reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.btn_use).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(Arrays.asList("We never call", "we always answer", "nothing changed"),
                InscriptionManager.getInstance().getContent());
        TextNode second = InscriptionManager.getInstance().getTextNodes().get(1);
        assertEquals("we always answer", second.getText());
        // Each line lasts 0.3 s per character, starting where the previous line ends. "We never
        // call" has 13 characters, so the second line starts at 3.9 s. "we always answer" has 16
        // characters, so it ends at 3.9 + 4.8 = 8.7 s.
        assertEquals(13 * 0.3f, second.getLeft(), 0.001f);
        assertEquals(13 * 0.3f + 16 * 0.3f, second.getRight(), 0.001f);
    }
}
