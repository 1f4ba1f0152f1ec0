/*
 * Drives the caption panel against a local resource server. openPanel starts the server, opens the
 * prepared edit screen and waits for two fonts to be listed; each test then types text and
 * confirms, cancels, or picks a font. captions reads the VirtualVideo's "captions" field by
 * reflection. exported presses export and scans the recorded export sources for a picture path.
 * The @Config qualifier runs every test on a 360×1280 dp screen.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.rd.vecore.models.caption.CaptionAnimation;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.VideoEditActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import com.rd.xpk.editor.modal.M;

import natives.xpk.ShadowEnhanceVideoEditor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.ResourceServer;
import pro.trolls.app.AppHost;

/** The edit screen's caption panel: a caption in a font downloaded from the resource server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SubtitleFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ResourceServer resources;

    /**
     * The null check is needed because aFailedFontDownloadIsReported stops the server itself and
     * clears the field.
     */
    @After
    public void stopResources() {
        if (resources != null) {
            resources.stop();
        }
    }

    /** The edit screen, prepared, with the caption panel open and its fonts listed. */
    private VideoEditActivity openPanel() throws Exception {
        resources = AppHost.resources();
        VideoEditActivity editor = DewatermarkFragmentTest.openEditor(folder);
        editor.findViewById(R.id.btnEditSubtitle).performClick();
        GridView fonts = editor.findViewById(R.id.gridFont);
        // The adapter can still be null when the panel opens; the tests expect exactly two fonts,
        // and index 1 is the one that downloads.
        AppHost.waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getCount() == 2);
        // Without measure and layout the grid has no children, so getChildAt in clickFont would
        // return null.
        fonts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        fonts.layout(0, 0, 480, 200);
        return editor;
    }

    private static void clickFont(GridView fonts, int position) {
        // Passes the laid-out row view, its position and the same number as the id, as a real tap
        // on that row would.
        fonts.performItemClick(fonts.getChildAt(position), position, position);
    }

    @SuppressWarnings("unchecked")
    private static List<CaptionObject> captions(VideoEditActivity editor) {
        // getField returns an untyped value, hence the unchecked cast and the suppression above.
        return (List<CaptionObject>) ReflectionHelpers.getField(editor.getVirtualVideo(), "captions");
    }

    /** Exports; whether the export was given the picture at the path. */
    private static boolean exported(VideoEditActivity editor, String path) {
        editor.findViewById(R.id.btnEditExport).performClick();
        // Ten seconds of looper time lets the export finish before the recorded sources are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        for (M source : ShadowEnhanceVideoEditor.getLastExportSources()) {
            if (path.equals(source.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCaptionInADownloadedFontIsPreviewedAndExported() throws Exception {
        VideoEditActivity editor = openPanel();
        GridView fonts = editor.findViewById(R.id.gridFont);
        clickFont(fonts, 1);
        File font = new File(PathUtils.getFontDir(), "DejaVuSansCaption.ttf");
        // The font downloads in the background into PathUtils.getFontDir(); once the file exists,
        // idle() runs the main-thread work that follows the download.
        AppHost.waitFor(font::isFile);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etSubtitle)).setText("Hello");
        // The bottom position is checked later as a view-bounds bottom of 1, the frame's lower
        // edge.
        editor.findViewById(R.id.ivSubtitleBottom).performClick();
        editor.findViewById(R.id.anim_fade_in_out).performClick();
        // btnRight confirms; the closed panel is checked next by the missing text field.
        editor.findViewById(R.id.btnRight).performClick();

        assertNull(editor.findViewById(R.id.etSubtitle));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CaptionObject caption = captions(editor).get(0);
        // The caption records the downloaded file's full path as its font name.
        assertEquals(font.getPath(), caption.getFontName());
        assertTrue(caption.getExtraData() != null);
        CaptionLiteObject text = caption.getLiteObjects().get(0);
        assertEquals(CaptionAnimation.AnimationType.MO_ANIMATION_TYPE_FADE, text.getAnimation().getType());
        assertEquals(1f, caption.getViewBounds().bottom, 0.01f);
        // The caption's text is drawn to a picture at text.getPath(), and that picture must be one
        // of the export's sources.
        assertTrue(exported(editor, text.getPath()));
    }

    @Test
    public void aCaptionsPictureIsTransparentAroundItsText() throws Exception {
        VideoEditActivity editor = openPanel();
        ((EditText) editor.findViewById(R.id.etSubtitle)).setText("Hello");
        editor.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap picture = BitmapFactory.decodeFile(captions(editor).get(0).getLiteObjects().get(0).getPath());
        // Pixel (0, 0) is the picture's corner; alpha 0 there means the area around the text is
        // fully transparent.
        assertEquals(0, Color.alpha(picture.getPixel(0, 0)));
    }

    @Test
    public void aFailedFontDownloadIsReported() throws Exception {
        VideoEditActivity editor = openPanel();
        // Stopping the server before the click makes the font download fail; clearing the field
        // keeps stopResources from stopping it again.
        resources.stop();
        resources = null;
        clickFont(editor.findViewById(R.id.gridFont), 1);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The latest toast's text must be the download_error string.
        assertEquals(editor.getString(R.string.download_error), AppHost.toastText());
    }

    @Test
    public void cancelAddsNoCaption() throws Exception {
        VideoEditActivity editor = openPanel();
        ((EditText) editor.findViewById(R.id.etSubtitle)).setText("Hello");
        // btnLeft cancels: the panel closes and the typed text adds no caption.
        editor.findViewById(R.id.btnLeft).performClick();
        assertNull(editor.findViewById(R.id.etSubtitle));
        assertTrue(captions(editor).isEmpty());
    }
}
