/*
 * Tests the music picker against the resource server started by AppHost. A test opens the picker,
 * waits with tab until its tab row has loaded from the server, clicks a tab, then choose taps a
 * list row three times: one tap downloads, the next two finish the picker with the chosen
 * AudioMusicInfo as its result. The server is a field because the failure test stops it partway
 * through, and tearDown always stops it afterwards.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.veuisdk.model.AudioMusicInfo;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ResourceServer;
import natives.xpk.MediaFiles;
import pro.trolls.app.AppHost;
import pro.trolls.app.video_edit.EditMediaTest;

/** The music picker: online music and sounds from the resource server, downloaded, then chosen. */
@RunWith(RobolectricTestRunner.class)
public class MoreMusicActivityTest {
    private ResourceServer resources;

    @Before
    public void setUp() {
        // Each test gets a fresh server, so downloads in one test never leave state for the next.
        resources = AppHost.resources();
    }

    @After
    public void tearDown() {
        resources.stop();
    }

    static MoreMusicActivity open() {
        // The intent carries no extras; the picker fills its tabs from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreMusicActivity.class);
        return Robolectric.buildActivity(MoreMusicActivity.class, intent).setup().get();
    }

    /**
     * Returns the first tab whose label equals name exactly, or fails the test with an
     * AssertionError naming it.
     */
    public static Button tab(MoreMusicActivity picker, String name) {
        LinearLayout tabs = picker.findViewById(R.id.moreMusicTabs);
        // The tab row holds more than two buttons only once the server's categories have arrived,
        // so searching before that would wrongly fail.
        AppHost.waitFor(() -> tabs.getChildCount() > 2);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((Button) tabs.getChildAt(i)).getText().toString().equals(name)) {
                return (Button) tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + name);
    }

    static ListView list(MoreMusicActivity picker) {
        return picker.findViewById(R.id.expandable_mymusic);
    }

    /**
     * The ListView has no laid-out rows under Robolectric, so a row view is built from the adapter
     * for the click, and the position also serves as the id.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps a row until the picker returns it: the first tap downloads, the next listens, the last uses. */
    public static AudioMusicInfo choose(MoreMusicActivity picker, int position) {
        ListView list = list(picker);
        // Waits until the adapter holds at least position + 1 rows: position 1 needs two.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        click(list, position);
        // The row's item only reports the file on disk once the download that the first tap
        // started has finished; tapping again earlier would not reach the later steps.
        AppHost.waitFor(() -> !list.getAdapter().getView(position, null, list).toString().isEmpty()
                && ((com.rd.veuisdk.adapter.MusicListAdapter.MusicItem) list.getAdapter().getItem(position)).info.getWebInfo().isLocalExists());
        click(list, position);
        click(list, position);
        // After the third tap the picker must be finishing with RESULT_OK, and the returned music
        // is read from its result extra.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getParcelableExtra(MoreMusicActivity.EXTRA_MUSIC_INFO);
    }

    @Test
    public void anOnlineMusicIsDownloadedThenChosen() {
        MoreMusicActivity picker = open();
        tab(picker, "Calm").performClick();
        AudioMusicInfo music = choose(picker, 0);
        assertEquals("Morning", music.getName());
        assertTrue(new File(music.getPath()).length() > 0);
        // getEnd is in milliseconds, matching the 3 s track the server provides for the "Calm"
        // row.
        assertEquals(3000, music.getEnd());
    }

    @Test
    public void aSoundIsPagedInAndChosen() {
        MoreMusicActivity picker = open();
        // The sound tab's label comes from resources, so the test follows the app's own string.
        tab(picker, picker.getString(R.string.more_music_sound)).performClick();
        // Row 1 is chosen, so the second item must have been paged in before choose can proceed.
        AudioMusicInfo sound = choose(picker, 1);
        assertEquals("Bell", sound.getName());
        assertEquals(1000, sound.getEnd());
    }

    @Test
    public void theSoundOfALocalVideoIsChosen() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        MediaFiles.writeMp4(video, 2000, 320, 180, true, Collections.<File>emptyList());
        // Registers the test's media table under the MediaStore authority, so the insert below and
        // the picker's local-video query both reach it.
        Robolectric.setupContentProvider(EditMediaTest.MediaRows.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("_data", video.getPath());
        row.put("title", "clip");
        // The row's duration is set to 2000 ms, matching the clip, and the chosen sound's end is
        // checked against it.
        row.put("duration", 2000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        MoreMusicActivity picker = open();
        tab(picker, picker.getString(R.string.more_music_local)).performClick();
        picker.findViewById(R.id.rbLocalVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = picker.findViewById(R.id.vpMusicMain);
        // Pressing the local-video button must switch the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // getItem on a FragmentPagerAdapter is asked for page 1 directly, so the check uses the
        // ListView that page lays out.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        ListView list = (ListView) page.getView();
        // The click passes no view and uses row 0, id 0, the only video inserted above.
        list.performItemClick(null, 0, 0);
        AudioMusicInfo sound = shadowOf(picker).getResultIntent().getParcelableExtra(MoreMusicActivity.EXTRA_MUSIC_INFO);
        assertEquals(video.getPath(), sound.getPath());
        assertEquals(2000, sound.getEnd());
    }

    @Test
    public void aFailedDownloadIsReported() {
        MoreMusicActivity picker = open();
        tab(picker, "Calm").performClick();
        // The server is stopped after the tab has loaded but before the first tap, so the list is
        // filled and only the download fails.
        resources.stop();
        ListView list = list(picker);
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
        click(list, 0);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(picker.getString(R.string.download_failed), AppHost.toastText());
        // A failed download shows the download_failed toast and leaves the picker open.
        assertTrue(!picker.isFinishing());
    }
}
