/*
 * Applies HorizontalStyle to two lines held in InscriptionManager and checks the captions it
 * builds. setEnabled on the manager switches between the two timing rules. With it off each
 * caption shows only for its own time, and every caption is centred on the same height. With it
 * on, a caption stays until the end and the captions stack in rows.
 */
package com.rd.veuisdk.demo.zishuo.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.veuisdk.demo.zishuo.InscriptionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The styles' rule: a line shows for its own time, or, with more animation, stays on in its own row. */
@RunWith(RobolectricTestRunner.class)
public class StyleOptionTest {

    @After
    public void tearDown() {
        InscriptionManager.getInstance().release();
    }

    private static List<CaptionLiteObject> apply(boolean moreAnimation) {
        // PathUtils is set up before the style runs, since the captions come back as files that
        // must not be empty.
        PathUtils.init(RuntimeEnvironment.getApplication(), null);
        InscriptionManager manager = InscriptionManager.getInstance();
        manager.setContent(new ArrayList<>(Arrays.asList("first line", "second")));
        // The flag passed as moreAnimation selects which of the two rules apply() follows.
        manager.setEnabled(moreAnimation);
        new HorizontalStyle(RuntimeEnvironment.getApplication()).apply();
        return manager.getCaptions();
    }

    @Test
    public void eachLineShowsForItsOwnTimeInTheMiddle() {
        List<CaptionLiteObject> lines = apply(false);
        assertEquals(2, lines.size());
        // At 0.3 s per character, "first line" (10) ends at 3 s, where "second" starts. "second"
        // (6) adds 1.8 s, ending at 4.8 s.
        assertEquals(3f, lines.get(1).getStartTime(), 0.001f);
        assertEquals(4.8f, lines.get(1).getEndTime(), 0.001f);
        assertEquals(lines.get(0).getShowRect().centerY(), lines.get(1).getShowRect().centerY(), 0.001f);
        assertTrue(new File(lines.get(0).getPath()).length() > 0);
    }

    @Test
    public void withMoreAnimationSaidLinesStayOnInTheirOwnRows() {
        List<CaptionLiteObject> lines = apply(true);
        // With more animation the first line lasts until the last one ends at 4.8 s, and sits
        // wholly above it.
        assertEquals(4.8f, lines.get(0).getEndTime(), 0.001f);
        assertTrue(lines.get(0).getShowRect().bottom <= lines.get(1).getShowRect().top);
    }
}
