/*
 * Opens the prepared edit screen, waits for the sticker grid to fill from a local resource server,
 * adds the first sticker and checks that it reaches both the preview and the export. The server is
 * started inside the test and stopped after it in stopResources. The preview check reads the
 * VirtualVideo's "stickers" field by reflection. The export check scans the sources that
 * ShadowEnhanceVideoEditor recorded for the last export.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.R;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.xpk.editor.modal.M;

import java.time.Duration;
import java.util.List;

import natives.xpk.ShadowEnhanceVideoEditor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.ResourceServer;
import pro.trolls.app.AppHost;

/** The edit screen's sticker button: a sticker from the resource server over the preview and in the export. */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ResourceServer resources;

    /**
     * Runs after the test, so the server started by AppHost.resources() does not outlive it.
     */
    @After
    public void stopResources() {
        resources.stop();
    }

    @Test
    public void aStickerIsPreviewedAndExported() throws Exception {
        resources = AppHost.resources();
        VideoEditActivity editor = DewatermarkFragmentTest.openEditor(folder);
        editor.findViewById(R.id.btnEditSticker).performClick();
        GridView stickers = editor.findViewById(R.id.gvZishuoSticker);
        // The grid fills later than the click, so waitFor polls until the adapter has at least one
        // item before item 0 is clicked.
        AppHost.waitFor(() -> stickers.getAdapter().getCount() > 0);
        stickers.performItemClick(null, 0, 0);
        ViewGroup layer = editor.findViewById(R.id.editStickerLayer);
        // One child in the sticker layer means the picked sticker is being shown over the preview.
        AppHost.waitFor(() -> layer.getChildCount() == 1);
        editor.findViewById(R.id.btnZishuoStickerDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Done closes the panel, so its grid is no longer in the view tree.
        assertNull(editor.findViewById(R.id.gvZishuoSticker));
        // The first caption of the first sticker that EditorConfig holds; the preview list must
        // contain this same object.
        CaptionLiteObject sticker = EditorConfig.getInstance().getStickers().get(0).getCaptions().get(0);
        List<CaptionLiteObject> previewed = ReflectionHelpers.getField(editor.getVirtualVideo(), "stickers");
        assertEquals(sticker, previewed.get(0));
        editor.findViewById(R.id.btnEditExport).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        boolean exported = false;
        // A match is by path: the export counts only if one of its sources has the sticker
        // picture's path.
        for (M source : ShadowEnhanceVideoEditor.getLastExportSources()) {
            exported |= sticker.getPath().equals(source.getPath());
        }
        assertTrue(exported);
    }
}
