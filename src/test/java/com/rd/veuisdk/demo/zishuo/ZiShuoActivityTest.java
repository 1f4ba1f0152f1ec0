/*
 * Drives the text-video screen end to end from the app hub. open() starts the hub, follows its
 * text-video button into ZiShuoActivity and gives the preview a surface. The helpers then type a
 * line, pick music or open panels. Assertions read InscriptionManager, EditorConfig and, through
 * reflection, the lists held by the engine behind the preview. The resource server and the two
 * singletons are shared state, released after every test.
 */
package com.rd.veuisdk.demo.zishuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.MoreMusicActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.AudioMusicInfo;
import com.rd.xpk.editor.modal.M;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.ResourceServer;
import natives.xpk.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import pro.trolls.app.AppHost;
import pro.trolls.app.video_edit.MainActivity;

/** The hub's text video: typed lines in a style, with music, a sound effect and stickers, in the preview and the export. */
@RunWith(RobolectricTestRunner.class)
public class ZiShuoActivityTest {
    /**
     * Holds the generated song files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ResourceServer resources;

    @Before
    public void setUp() {
        // The resource server is taken from AppHost and must be stopped in tearDown.
        resources = AppHost.resources();
        // The editor and export write to external storage, so the permission is granted before any
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        resources.stop();
        // Both managers are singletons, so lines and stickers from one test would otherwise leak
        // into the next.
        InscriptionManager.getInstance().release();
        EditorConfig.getInstance().release();
    }

    /**
     * Mirrors the user's route: the hub, started with "fromApp" set, launches the text-video
     * screen, and that intent is replayed into a real ZiShuoActivity.
     */
    private static ZiShuoActivity open() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromApp", true)).setup().get();
        hub.findViewById(pro.trolls.app.R.id.btnTextVideo).performClick();
        ZiShuoActivity zishuo = Robolectric.buildActivity(ZiShuoActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        VirtualVideoView preview = zishuo.getVideoView();
        // Robolectric never creates the playback surface, so the callbacks are fired by hand at
        // 720x1280. The 500 ms idle lets the preview build before the test acts.
        preview.getPlaybackView().surfaceCreated(preview.getPlaybackView().getHolder());
        preview.getPlaybackView().surfaceChanged(preview.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 720, 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return zishuo;
    }

    private static View panel(ZiShuoActivity zishuo, int container) {
        // The panel is whatever fragment sits in the given container; getView() on a missing
        // fragment would throw a NullPointerException.
        Fragment fragment = zishuo.getSupportFragmentManager().findFragmentById(container);
        return fragment.getView();
    }

    /** What the engine behind the preview holds: its visual and its audio items. */
    private static List<M> engine(ZiShuoActivity zishuo, String list) {
        // Reads the private "videoEditor" field of the playback view. It then reads a list field
        // by name from that editor's Robolectric shadow, so "sources" and "audioSources" must
        // match the shadow's field names.
        Object editor = ReflectionHelpers.getField(zishuo.getVideoView().getPlaybackView(), "videoEditor");
        return ReflectionHelpers.getField(Shadow.extract(editor), list);
    }

    private static void typeFirstLine(ZiShuoActivity zishuo, String text) {
        View words = panel(zishuo, R.id.ll_text_fragment);
        RecyclerView rows = words.findViewById(R.id.rv_text);
        // The rows need a layout pass before view holders exist; position 0 is the first line.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 800);
        StrokeEditView line = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_input);
        long now = SystemClock.uptimeMillis();
        // A touch release at (1, 1) reaches the field the way a tap ends, before the text is set.
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        line.setText(text);
        // btnRight confirms the words panel; the idle lets the confirmation run.
        words.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The music panel: a 2 s song picked in the music picker. */
    private File addMusic(ZiShuoActivity zishuo) throws Exception {
        // Switches the tab panel to music before the add-music button is looked up.
        panel(zishuo, R.id.fl_fragment_container).findViewById(R.id.rb_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        zishuo.findViewById(R.id.btnZishuoAddMusic).performClick();
        // The add button launches the music picker for a result. The assertion makes sure the
        // intent replayed below is the picker's.
        Intent pick = shadowOf(zishuo).getNextStartedActivityForResult().intent;
        assertEquals(MoreMusicActivity.class.getName(), pick.getComponent().getClassName());
        File song = folder.newFile("song.m4a");
        // A real 2000 ms MP4 is written so the engine can read the song's length.
        MediaFiles.writeMp4(song, 2000, 0, 0, true, Collections.<File>emptyList());
        shadowOf(zishuo).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(MoreMusicActivity.EXTRA_MUSIC_INFO, new AudioMusicInfo(song.getPath(), "song", 0, 2000)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Done closes the music panel; the 500 ms idle lets the preview rebuild with the song.
        zishuo.findViewById(R.id.btnZishuoMusicDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return song;
    }

    @Test
    public void typedLinesInAStyleWithMusicArePreviewedAndExported() throws Exception {
        ZiShuoActivity zishuo = open();
        View tabs = panel(zishuo, R.id.fl_fragment_container);
        tabs.findViewById(R.id.rb_word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typeFirstLine(zishuo, "Hello text video");
        // The style is chosen after the line is typed, so the caption is drawn from the new text.
        tabs.findViewById(R.id.rb_vertical_text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        File song = addMusic(zishuo);

        // the typed line, drawn in the vertical style over the blank line's 5 s, and the music repeated to its end
        CaptionLiteObject line = InscriptionManager.getInstance().getCaptions().get(0);
        assertEquals("Hello text video", InscriptionManager.getInstance().getTextNodes().get(0).getText());
        assertTrue(line.getPath(), new File(line.getPath()).getName().startsWith("zishuo_vertical_"));
        // The blank line sets the length, so the typed text does not change the 5000 ms.
        assertEquals(5000, zishuo.getDuration());
        List<String> visuals = new ArrayList<>();
        for (M item : engine(zishuo, "sources")) {
            visuals.add(item.getPath());
        }
        assertTrue(visuals.toString(), visuals.contains(line.getPath()));
        // The 2 s song over 5 s needs three pieces, 2 + 2 + 1 s, with the song's own path first.
        assertEquals(3, engine(zishuo, "audioSources").size());
        assertEquals(song.getPath(), engine(zishuo, "audioSources").get(0).getPath());

        // btnRight exports. The 10 s idle covers the export before the result code and the
        // "edit_result" path are read.
        zishuo.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(Activity.RESULT_OK, shadowOf(zishuo).getResultCode());
        MediaFiles.Info exported = MediaFiles.readMp4(new File(shadowOf(zishuo).getResultIntent().getStringExtra("edit_result")));
        assertEquals(5000, exported.durationMs);
        assertTrue(exported.hasAudio);
    }

    @Test
    public void aSoundEffectFiltersTheMusic() throws Exception {
        ZiShuoActivity zishuo = open();
        addMusic(zishuo);
        panel(zishuo, R.id.fl_fragment_container).findViewById(R.id.rb_sound_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView effects = zishuo.findViewById(R.id.lvZishuoSoundEffect);
        // Clicking row 2 must set filter index 2.
        effects.performItemClick(effects.getAdapter().getView(2, null, effects), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(2, zishuo.getFilterIndex());
        // The engine's audio item keeps its settings in a map of longs; the filter is checked
        // under key 4 by its enum ordinal.
        Map<Integer, Long> audio = ReflectionHelpers.getField(Shadow.extract(engine(zishuo, "audioSources").get(0)), "values");
        assertEquals(MusicFilterType.MUSIC_FILTER_GIRL.ordinal(), audio.get(4).intValue());
    }

    @Test
    public void aStickerIsKeptOnDoneAndDroppedOnBack() throws Exception {
        ZiShuoActivity zishuo = open();
        // The same sticker is added twice: round 0 is confirmed with done, round 1 is left with
        // back.
        for (int round = 0; round < 2; round++) {
            panel(zishuo, R.id.fl_fragment_container).findViewById(R.id.rb_sticker).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            GridView stickers = zishuo.findViewById(R.id.gvZishuoSticker);
            // The sticker grid fills asynchronously, so the test waits for a first item before
            // clicking.
            AppHost.waitFor(() -> stickers.getAdapter().getCount() > 0);
            stickers.performItemClick(stickers.getAdapter().getView(0, null, stickers), 0, 0);
            int added = round + 1;
            // The count is checked as round + 1 because the earlier sticker is still there when
            // the second is added.
            AppHost.waitFor(() -> EditorConfig.getInstance().getStickers().size() == added);
            if (round == 0) {
                zishuo.findViewById(R.id.btnZishuoStickerDone).performClick();
            } else {
                zishuo.onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Only the sticker confirmed with done remains, and its caption file is among the
        // preview's visual items.
        assertEquals(1, EditorConfig.getInstance().getStickers().size());
        String sticker = EditorConfig.getInstance().getStickers().get(0).getCaptions().get(0).getPath();
        List<String> visuals = new ArrayList<>();
        for (M item : engine(zishuo, "sources")) {
            visuals.add(item.getPath());
        }
        assertTrue(visuals.toString(), visuals.contains(sticker));
    }
}
