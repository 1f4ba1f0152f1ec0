/*
 * Opens VideoEditActivity on a single generated blue picture and goes to the animation panel. The
 * preview's engine item starts with the zoom-out animation. Flipping the switch makes the item
 * static at once, in the preview only. Confirming writes the choice to the edit config and the
 * scene's media object. Cancelling restores the animation and leaves the config alone. The panel's
 * views are removed when it closes either way.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.rd.vecore.VirtualVideoTest;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The picture animation panel: shown whole, a picture loses the engine's zoom in the preview; cancel gives it back. */
@RunWith(RobolectricTestRunner.class)
public class AniTypeFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VideoEditActivity open() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        // The picture is a real PNG written to the temporary folder, so the editor can decode it.
        paths.add(VirtualVideoTest.image(folder, "photo.png", Color.BLUE).getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, paths);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // The panel is opened here, so every test starts with the switch on screen.
        editor.findViewById(R.id.btnEditAniType).performClick();
        return editor;
    }

    /** How the preview's engine item of the picture moves. */
    private static M.AnimationType previewAnimation(VideoEditActivity editor) {
        // Reads the private "pendingViews" list of the video view. The only picture is item 0,
        // cast to VisualM to read its animation.
        List<M> items = ReflectionHelpers.getField(editor.getVideoView(), "pendingViews");
        return ((VisualM) items.get(0)).getAnimationType();
    }

    @Test
    public void picturesShownWholeStayStillInThePreviewAndTheEdit() throws Exception {
        VideoEditActivity editor = open();
        assertEquals(M.AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT, previewAnimation(editor));
        editor.findViewById(R.id.swAniTypeZoomOut).performClick();
        // The switch updates the preview straight away, before anything is confirmed.
        assertEquals(M.AnimationType.MO_ANIMATION_TYPE_STATIC, previewAnimation(editor));
        editor.findViewById(R.id.ivSure).performClick();
        // Once confirmed the panel is gone, so its switch can no longer be found.
        assertNull(editor.findViewById(R.id.swAniTypeZoomOut));
        // Confirming sets the zoom-out flag in the config and marks the media object as a static
        // image.
        assertTrue(editor.getEditConfig().isZoomOut());
        MediaObject picture = editor.getScenes().get(0).getMediaObjects().get(0);
        assertTrue(picture.isStaticImage());
    }

    @Test
    public void cancelGivesTheZoomBack() throws Exception {
        VideoEditActivity editor = open();
        editor.findViewById(R.id.swAniTypeZoomOut).performClick();
        editor.findViewById(R.id.ivCancel).performClick();
        // Cancelling restores the preview's zoom animation and leaves the flag false.
        assertEquals(M.AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT, previewAnimation(editor));
        assertFalse(editor.getEditConfig().isZoomOut());
        assertNull(editor.findViewById(R.id.swAniTypeZoomOut));
    }
}
