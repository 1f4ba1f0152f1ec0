/*
 * Starts the local resource server and reads the music list through AppDataLoader from the UI
 * config's musicUrl. It parses the first category into MusicCategory and WebMusicInfo, then
 * downloads a track with FileDownloader and checks both success and failure. download blocks by
 * polling until a listener callback fills its one-slot array. The server is stopped in finally, so
 * it is shut down even when an assertion fails.
 */
package com.rd.veuisdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.utils.AppDataLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.download.DownloadListener;
import app.download.FileDownloader;
import backend.ResourceServer;
import pro.trolls.app.AppHost;

/** Online music: the category list from the resource server, and a track downloaded to the device. */
@RunWith(RobolectricTestRunner.class)
public class MusicCategoryTest {

    private static String[] download(String url, String path) {
        // An anonymous class can capture only effectively final locals, so the result goes into a
        // slot of this final array.
        String[] result = new String[1];
        new FileDownloader(RuntimeEnvironment.getApplication(), 1, url, path).start(new DownloadListener() {
            public void onProgress(long taskId, int progress) { }
            public void onSuccess(long taskId, String filePath) { result[0] = filePath; }
            // On failure the slot holds "failed", which the test compares against.
            public void onFailed(long taskId) { result[0] = "failed"; }
        });
        // The download finishes on its own time; waitFor polls until a callback has set the slot.
        AppHost.waitFor(() -> result[0] != null);
        return result;
    }

    @Test
    public void theMusicListLoadsAndATrackDownloads() throws Exception {
        ResourceServer resources = AppHost.resources();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String json = AppDataLoader.loadCachedResponse(context, SdkEntry.getSdkService().getUIConfig().musicUrl, "music");
            MusicCategory category = new MusicCategory(new JSONObject(json).getJSONArray("data").getJSONObject(0));
            assertEquals("Calm", category.getName());
            WebMusicInfo music = category.getMusicList().get(0);
            assertEquals("Morning", music.getMusicName());
            assertEquals(3000, music.getDuration());
            assertFalse(music.isLocalExists());

            // On success the callback reports the same local path that was asked for.
            assertEquals(music.getLocalPath(), download(music.getMusicUrl(), music.getLocalPath())[0]);
            // The test calls checkLocalExists before expecting true, so the flag is read only
            // after the file is checked again.
            music.checkLocalExists();
            assertTrue(music.isLocalExists());

            File missing = new File(music.getLocalPath() + ".none");
            // Adding ".none" to the URL and to the path asks for a track the server does not have:
            // onFailed must fire and no file may be left behind.
            assertEquals("failed", download(music.getMusicUrl() + ".none", missing.getPath())[0]);
            assertFalse(missing.exists());
        } finally {
            resources.stop();
        }
    }
}
