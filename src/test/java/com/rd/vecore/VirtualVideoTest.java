package com.rd.vecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Looper;

import com.rd.vecore.ae.VideoExporter;
import com.rd.vecore.exception.MusicException;
import com.rd.vecore.exception.VecoreException;
import com.rd.vecore.listener.ExportCallback;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Placeable;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Transition;
import com.rd.vecore.models.TransitionType;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.theme.ThemeInfo;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;

import natives.xpk.MediaFiles;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The editor core as the editor screens use it: the SDK initialised, a virtual video of a video
 * scene and an image scene built, previewed, snapshotted and exported through the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualVideoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;

    @Before
    public void initSdk() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VECoreSdk.initialize(activity, folder.newFolder("sdk").getPath(), "YOUR_APP_KEY", "YOUR_APP_SECRET",
                "", false);
    }

    static File image(TemporaryFolder folder, String name, int color) throws IOException {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A 3 s video, then a red picture that pans in from the left under a filter. */
    private VirtualVideo twoScenes() throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, true, Collections.<File>emptyList());
        Scene first = VirtualVideo.createScene();
        first.addMedia(video.getPath());
        first.setTransition(new Transition(TransitionType.TRANSITION_OVERLAP).setDuration(0.5f));

        Scene second = VirtualVideo.createScene();
        MediaObject picture = second.addMedia(image(folder, "red.png", Color.RED).getPath());
        picture.setDuration(2f);
        AnimationObject from = new AnimationObject(0f).setShowRectF(new RectF(0, 0, 0.5f, 1));
        AnimationObject to = new AnimationObject(2f).setShowRectF(new RectF(0, 0, 1, 1));
        picture.setAnimation(Arrays.asList(from, to));
        picture.setVisualFilterConfig(new VisualFilterConfig(0).setBrightness(0.2f));

        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(first).addScene(second);
        return virtualVideo;
    }

    /** Records what an export reports. */
    static class ExportRecord implements ExportCallback {
        final List<Integer> progress = new ArrayList<>();
        int result = Integer.MIN_VALUE;

        @Override
        public void onExportStart() {
            progress.add(0);
        }

        @Override
        public boolean onExporting(int value, int max) {
            progress.add(value * 100 / max);
            return true;
        }

        @Override
        public void onExportEnd(int code) {
            result = code;
        }
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void sdkInitialisesTheEngine() {
        assertTrue(VECoreSdk.isInitialized());
    }

    @Test
    public void previewPlaysToTheEnd() throws Exception {
        VirtualVideo virtualVideo = twoScenes();
        assertEquals(4.5f, virtualVideo.getDuration(), 0.01f);
        VirtualVideoView view = new VirtualVideoView(activity, null);
        activity.setContentView(view);
        final List<String> events = new ArrayList<>();
        final List<Float> positions = new ArrayList<>();
        view.setOnPlaybackListener(new VirtualVideoView.PlaybackListener() {
            @Override
            public void onPrepared() {
                events.add("prepared");
            }

            @Override
            public void onCompletion() {
                events.add("completion");
            }

            @Override
            public void onProgress(float position) {
                positions.add(position);
            }
        });
        virtualVideo.build(view);
        view.getPlaybackView().surfaceCreated(view.getPlaybackView().getHolder());
        view.getPlaybackView().surfaceChanged(view.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 640, 360);
        view.start();
        idle(10000);

        assertEquals(Arrays.asList("prepared", "completion"), events);
        assertTrue(positions.size() > 5);
        assertEquals(view.getDuration(), positions.get(positions.size() - 1), 0.01f);
        assertFalse(view.isPlaying());
        assertEquals(virtualVideo.getDuration(), view.getDuration(), 0.01f);
    }

    @Test
    public void snapshotShowsThePictureOfTheSecondScene() throws Exception {
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        assertTrue(twoScenes().getSnapshot(activity, 4f, frame));
        assertEquals(Color.RED, frame.getPixel(8, 4));
    }

    @Test
    public void exportWritesTheFileWithProgress() throws Exception {
        File out = new File(folder.getRoot(), "out.mp4");
        ExportRecord record = new ExportRecord();
        twoScenes().export(activity, out.getPath(), null, record);
        idle(10000);

        assertTrue(record.result >= VirtualVideo.exportOkCode);
        assertEquals(100, (int) record.progress.get(record.progress.size() - 1));
        assertTrue(out.length() > 0);
        assertEquals(4500, MediaFiles.readMp4(out).durationMs, 100);
    }

    @Test
    public void trimmedMusicIsMixedIntoTheExport() throws Exception {
        File song = folder.newFile("song.mp4");
        MediaFiles.writeMp4(song, 5000, 640, 360, true, Collections.<File>emptyList());
        Music music = new Music(song.getPath());
        music.setTrim(1f, 3f);
        music.setFade(0.5f, 0.5f);
        music.setMixFactor(80);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(image(folder, "blue.png", Color.BLUE).getPath()).setDuration(2f);
        VirtualVideo virtualVideo = new VirtualVideo().addScene(scene).addMusic(music);
        File out = new File(folder.getRoot(), "with-music.mp4");
        virtualVideo.export(activity, out.getPath(), null, new ExportRecord());
        idle(5000);
        assertTrue(MediaFiles.readMp4(out).hasAudio);
        assertEquals(2000, MediaFiles.readMp4(out).durationMs, 100);
    }

    @Test(expected = MusicException.class)
    public void audioEditorRefusesAPictureAsMusic() throws Exception {
        File picture = image(folder, "pic.png", Color.GREEN);
        new VirtualAudioEditor(activity).addMusic(new Music(picture.getPath()));
    }

    @Test
    public void themePackageIsLoadedIntoEngineItems() throws Exception {
        File zip = folder.newFile("sunny.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("sunny/config.json"));
            out.write(("{\"name\":\"sunny\",\"width\":640,\"height\":360,"
                    + "\"videos\":[{\"src\":\"bg.png\",\"begintime\":0,\"duration\":2}],"
                    + "\"music\":[{\"src\":\"song.mp4\",\"begintime\":0}]}").getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("sunny/bg.png"));
            out.write(Files.readAllBytes(image(folder, "bg.png", Color.YELLOW).toPath()));
            out.putNextEntry(new ZipEntry("sunny/song.mp4"));
            File song = folder.newFile("song.mp4");
            MediaFiles.writeMp4(song, 3000, 0, 0, true, Collections.<File>emptyList());
            out.write(Files.readAllBytes(song.toPath()));
        }
        Placeable item = VECoreSdk.loadCachedMedia(zip.getPath());
        ThemeInfo theme = VECoreSdk.getTimelineById(item.getKey());
        assertEquals("sunny", theme.getName());
        List<M> items = theme.toMediaObjects(false, false);
        assertEquals(2, items.size());
        assertEquals(2000, items.get(0).getDuration());
        assertTrue(items.get(1) instanceof AudioObject);
    }

    @Test
    public void oneClipIsExportedWithItsPlayRange() throws Exception {
        File video = folder.newFile("long.mp4");
        MediaFiles.writeMp4(video, 6000, 640, 360, true, Collections.<File>emptyList());
        MediaObject clip = new MediaObject(video.getPath());
        clip.setPlayRange(1f, 3.5f);
        File out = new File(folder.getRoot(), "cut.mp4");
        ExportRecord record = new ExportRecord();
        VideoExporter.exportMedia(activity, clip, out.getPath(), null, record);
        idle(5000);
        assertEquals(0, record.result);
        assertEquals(2500, MediaFiles.readMp4(out).durationMs, 100);
    }

    @Test
    public void sceneWithoutMediaIsRefused() throws Exception {
        VirtualVideo virtualVideo = twoScenes();
        virtualVideo.addScene(VirtualVideo.createScene());
        try {
            virtualVideo.build(new VirtualVideoView(activity, null));
            fail();
        } catch (VecoreException expected) {
        }
    }
}
