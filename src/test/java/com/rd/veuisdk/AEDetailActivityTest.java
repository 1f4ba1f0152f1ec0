/*
 * Walks the AE template flow across screens under Robolectric, against the local resource server
 * from AppHost. A template is chosen in the hub's dialog and downloaded in the detail screen; the
 * screen then receives a picked picture and the preview's layers are checked. The video is
 * exported and handed back up to the hub, which opens publishing. Results between screens are
 * passed by hand with receiveResult, first from preview to detail, then from detail to hub. Two
 * further tests check that a failed download shows a toast and starts nothing, and that a corrupt
 * stored archive still leaves the listing's media count shown.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoTest;
import com.rd.vecore.animation.LayerEntry;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import natives.xpk.MediaFiles;
import natives.xpk.ShadowEnhanceVideoEditor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.ResourceServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.activity.PublishActivity;
import pro.trolls.app.video_edit.MainActivity;

/** The hub's AE templates: one is picked, downloaded, filled with a picture, previewed, exported and published. */
@RunWith(RobolectricTestRunner.class)
public class AEDetailActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ResourceServer resources;

    /**
     * Runs after every test, so each test must assign resources before anything else can fail.
     */
    @After
    public void stopServer() {
        resources.stop();
    }

    /** Whether the preview's AE template has a layer showing the file. */
    private static boolean previewShows(AEPreviewActivity screen, String path) {
        // Reads the private fields virtualVideo and scenes by reflection; the strings must match
        // those field names exactly.
        VirtualVideo video = ReflectionHelpers.getField(screen, "virtualVideo");
        List<Scene> scenes = ReflectionHelpers.getField(video, "scenes");
        // Only the first keyframe of the first scene is searched, and layers without a media
        // object are skipped.
        for (LayerEntry layer : scenes.get(0).getKeyframes().get(0).getPrimaryLayers()) {
            if (layer.getMediaObject() != null && path.equals(layer.getMediaObject().getMediaPath())) {
                return true;
            }
        }
        return false;
    }

    /** How many frames the template's layer player drew into the items: one group over the template's 2 s. */
    private static int drawnFrames(List<? extends M> items) {
        for (M item : items) {
            // The first group spanning 0 to 1999 on the timeline is counted, and 0 is returned
            // when none matches.
            if (item instanceof MGroup && item.getTimelineStart() == 0 && item.getTimelineEnd() == 1999) {
                return ((MGroup) item).getChildCount();
            }
        }
        return 0;
    }

    @Test
    public void aTemplateIsFilledWithThePickedPictureExportedAndPublished() throws Exception {
        resources = AppHost.resources();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromApp", true)).setup().get();
        hub.findViewById(pro.trolls.app.R.id.btnAETemplate).performClick();
        // The template list is shown in a dialog, so the test waits until one appears before
        // reading its list.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
        assertEquals("Slide", templates.getAdapter().getItem(0).toString());
        shadowOf(templates).performItemClick(0);

        Intent detail = shadowOf(hub).getNextStartedActivity();
        AEDetailActivity detailScreen = Robolectric.buildActivity(AEDetailActivity.class, detail).setup().get();
        // The detail screen shows the template's media count before anything is picked.
        assertTrue(((TextView) detailScreen.findViewById(R.id.aeMedia)).getText().toString().contains("1 pictures"));
        detailScreen.findViewById(R.id.btnPreview).performClick();
        // Preview first downloads the template, so the picker's intent is only taken once it has
        // been started.
        AppHost.waitFor(() -> shadowOf(detailScreen).peekNextStartedActivity() != null);
        Intent pick = shadowOf(detailScreen).getNextStartedActivity();
        assertEquals(SelectMediaActivity.class.getName(), pick.getComponent().getClassName());

        File photo = VirtualVideoTest.image(folder, "photo.png", Color.RED);
        ArrayList<MediaObject> picked = new ArrayList<>();
        picked.add(new MediaObject(photo.getPath()));
        // Hands back the picked photo under extra_media_list, as if the picker finished; the
        // detail screen then starts the preview.
        shadowOf(detailScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", picked));
        Intent preview = shadowOf(detailScreen).getNextStartedActivity();
        AEPreviewActivity previewScreen = Robolectric.buildActivity(AEPreviewActivity.class, preview).setup().get();
        assertTrue(previewShows(previewScreen, photo.getPath()));
        VirtualVideo video = ReflectionHelpers.getField(previewScreen, "virtualVideo");
        List<Scene> scenes = ReflectionHelpers.getField(video, "scenes");
        // The preview, and after export the engine's export sources, are both expected to hold 50
        // frames in that group.
        assertEquals(50, drawnFrames(scenes.get(0).getKeyframes().get(0).getGroups()));
        previewScreen.findViewById(R.id.btnAEExport).performClick();
        // Ten seconds of looper time let the export finish before the result intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));

        Intent result = shadowOf(previewScreen).getResultIntent();
        File exported = new File(result.getStringExtra("edit_result"));
        assertEquals(2000, MediaFiles.readMp4(exported).durationMs, 100);
        assertEquals(50, drawnFrames(ShadowEnhanceVideoEditor.getLastExportSources()));
        // Results travel back one level at a time: the preview's result to the detail screen, then
        // the detail screen's result to the hub.
        shadowOf(detailScreen).receiveResult(preview, shadowOf(previewScreen).getResultCode(), result);
        shadowOf(hub).receiveResult(detail, shadowOf(detailScreen).getResultCode(), shadowOf(detailScreen).getResultIntent());
        Intent publish = shadowOf(hub).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        // The hub must hand the exported file's path to publishing under path_video.
        assertEquals(exported.getPath(), publish.getStringExtra("path_video"));
    }

    @Test
    public void aTemplateThatCannotBeDownloadedIsReportedAndNothingIsPicked() throws Exception {
        resources = AppHost.resources();
        AETemplateInfo gone = new AETemplateInfo();
        gone.setName("Gone");
        gone.setUrl(resources.root() + "/files/template/Gone.zip");
        gone.setMediaCounts(1, 0, 0);
        AEDetailActivity screen = Robolectric.buildActivity(AEDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AEDetailActivity.class).putExtra("param_ae_info", gone)).setup().get();
        screen.findViewById(R.id.btnPreview).performClick();
        // The download from this URL fails, so the test waits for the download_failed toast and
        // then requires that no screen was started.
        AppHost.waitFor(() -> screen.getString(R.string.download_failed).equals(AppHost.toastText()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aCorruptTemplateOnDiskStillOpensWithTheListingsInfo() throws Exception {
        resources = AppHost.resources();
        AETemplateInfo broken = new AETemplateInfo();
        broken.setName("Broken");
        broken.setUrl(resources.root() + "/files/template/Broken.zip");
        broken.setMediaCounts(1, 0, 0);
        // getTemplatePath gives where the screen looks for a downloaded archive. Its folder may
        // not exist yet, hence mkdirs before the unreadable bytes are written.
        File stored = new File(AEDetailActivity.getTemplatePath(broken));
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "not a zip".getBytes());
        AEDetailActivity screen = Robolectric.buildActivity(AEDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AEDetailActivity.class).putExtra("param_ae_info", broken)).setup().get();
        // The text still reports one picture, taken from setMediaCounts, although the stored
        // archive cannot be read.
        assertTrue(((TextView) screen.findViewById(R.id.aeMedia)).getText().toString().contains("1 pictures"));
    }
}
