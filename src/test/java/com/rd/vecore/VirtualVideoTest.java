/*
 * Drives the video editing SDK inside Robolectric, from building a virtual video through to
 * preview, snapshot and export. Before each test the SDK is initialised with a working folder
 * under a fresh temporary directory. Each test then writes its own media with MediaFiles.writeMp4
 * and image(), assembles scenes, music, tracks or After Effects templates, and checks what comes
 * back: playback callbacks, pixels, export codes, and the length and audio of the written file.
 * Engine callbacks reach the tests only when idle() advances the main looper's clock, so each
 * asynchronous call is followed by an idle long enough to cover the media's length.
 */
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
import android.os.Parcel;

import com.rd.vecore.ae.AeFragmentLoader;
import com.rd.vecore.ae.VideoExporter;
import com.rd.vecore.exception.MusicException;
import com.rd.vecore.exception.VecoreException;
import com.rd.vecore.listener.ExportCallback;
import com.rd.vecore.models.Clip;
import com.rd.vecore.models.ClipSettings;
import com.rd.vecore.models.ClipTiming;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaProperties;
import com.rd.vecore.models.MediaTrack;
import com.rd.vecore.models.MusicFilterType;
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
    /**
     * Each test gets an empty directory that is deleted afterwards, so names such as clip.mp4 or
     * song.mp4 can be reused across tests; within one test, newFile refuses a name it has already
     * created.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;

    /**
     * Runs before every test, so each test starts with a freshly initialised SDK whose working
     * folder lives inside that test's temporary directory.
     */
    @Before
    public void initSdk() throws Exception {
        // setup() takes the activity through create, start and resume, so it can host views and
        // serve as the context that builds, snapshots and exports need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VECoreSdk.initialize(activity, folder.newFolder("sdk").getPath(), "YOUR_APP_KEY", "YOUR_APP_SECRET",
                "", false);
    }

    /**
     * Writes a 64 × 36 PNG filled with one colour; PNG is lossless, so the quality of 100 has no
     * effect. The name must be new within the folder, because newFile throws if the file already
     * exists.
     */
    public static File image(TemporaryFolder folder, String name, int color) throws IOException {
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
        // The 0.5 s overlap shares time with the next scene, so the whole video lasts 3 + 2 − 0.5
        // = 4.5 s, which previewPlaysToTheEnd asserts.
        first.setTransition(new Transition(TransitionType.TRANSITION_OVERLAP).setDuration(0.5f));

        Scene second = VirtualVideo.createScene();
        MediaObject picture = second.addMedia(image(folder, "red.png", Color.RED).getPath());
        picture.setDuration(2f);
        // The two keyframes sit at 0 s and 2 s, matching the picture's 2 s duration. The show
        // rectangle, in fractions of the frame, grows from the left half to the full width.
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
        /**
         * Holds 0 from onExportStart, then one whole percentage for each onExporting call.
         */
        final List<Integer> progress = new ArrayList<>();
        /**
         * Integer.MIN_VALUE marks that onExportEnd has not run, so it cannot be confused with any
         * code the engine reports.
         */
        int result = Integer.MIN_VALUE;

        @Override
        public void onExportStart() {
            progress.add(0);
        }

        @Override
        public boolean onExporting(int value, int max) {
            // Integer percentage, truncated toward zero: value 45 of max 90 gives 50, and value 1
            // of max 3 gives 33. max must be above zero, or the integer division throws.
            progress.add(value * 100 / max);
            return true;
        }

        @Override
        public void onExportEnd(int code) {
            result = code;
        }
    }

    /** Records what a preview reports. */
    static class PlaybackRecord extends VirtualVideoView.PlaybackListener {
        final List<String> events = new ArrayList<>();
        final List<Float> positions = new ArrayList<>();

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
    }

    /**
     * The main looper is paused under Robolectric; idleFor moves its clock forward by ms and runs
     * every task that falls due, which is how engine callbacks posted to the main thread reach the
     * records.
     */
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
        PlaybackRecord record = new PlaybackRecord();
        view.setOnPlaybackListener(record);
        virtualVideo.build(view);
        // Robolectric never creates a real surface, so the test calls the holder callbacks itself
        // in Android's order, created and then changed to 640 × 360, before it starts playback.
        view.getPlaybackView().surfaceCreated(view.getPlaybackView().getHolder());
        view.getPlaybackView().surfaceChanged(view.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 640, 360);
        view.start();
        // Ten seconds of looper time is well past the 4.5 s timeline, so completion must already
        // have been reported.
        idle(10000);

        assertEquals(Arrays.asList("prepared", "completion"), record.events);
        assertTrue(record.positions.size() > 5);
        // The last progress value must equal the full duration, which shows playback reached the
        // very end rather than stopping early.
        assertEquals(view.getDuration(), record.positions.get(record.positions.size() - 1), 0.01f);
        assertFalse(view.isPlaying());
        assertEquals(virtualVideo.getDuration(), view.getDuration(), 0.01f);
    }

    @Test
    public void snapshotShowsThePictureOfTheSecondScene() throws Exception {
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // With the 0.5 s overlap the second scene starts at 2.5 s and ends at 4.5 s, so 4 s falls
        // inside the red picture.
        assertTrue(twoScenes().getSnapshot(activity, 4f, frame));
        assertEquals(Color.RED, frame.getPixel(8, 4));
    }

    @Test
    public void exportWritesTheFileWithProgress() throws Exception {
        File out = new File(folder.getRoot(), "out.mp4");
        ExportRecord record = new ExportRecord();
        twoScenes().export(activity, out.getPath(), null, record);
        idle(10000);

        // Success is any code at or above exportOkCode, not just one exact value.
        assertTrue(record.result >= VirtualVideo.exportOkCode);
        assertEquals(100, (int) record.progress.get(record.progress.size() - 1));
        assertTrue(out.length() > 0);
        // The exported file has the same 4.5 s as the preview, within 100 ms.
        assertEquals(4500, MediaFiles.readMp4(out).durationMs, 100);
    }

    @Test
    public void trimmedMusicIsMixedIntoTheExport() throws Exception {
        File song = folder.newFile("song.mp4");
        MediaFiles.writeMp4(song, 5000, 640, 360, true, Collections.<File>emptyList());
        Music music = new Music(song.getPath());
        // Trimming to 1 s–3 s leaves 2 s of the 5 s song.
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
        // The export follows the 2 s picture scene, not the 5 s source of the music.
        assertEquals(2000, MediaFiles.readMp4(out).durationMs, 100);
    }

    /** The licence server refuses the export check, so the audio export ends with -2002. */
    @Test
    public void audioExportStaysBehindTheLicenceCheck() throws Exception {
        File song = folder.newFile("song.mp4");
        MediaFiles.writeMp4(song, 2000, 0, 0, true, Collections.<File>emptyList());
        VirtualAudioEditor editor = new VirtualAudioEditor(activity).addMusic(new Music(song.getPath()));
        ExportRecord record = new ExportRecord();
        editor.export(activity, new File(folder.getRoot(), "out.m4a").getPath(), new ClipSettings(), record);
        idle(5000);
        assertEquals(-2002, record.result);
    }

    @Test
    public void audioEditorPreviewPlaysTheTrimmedMusic() throws Exception {
        File song = folder.newFile("song.mp4");
        MediaFiles.writeMp4(song, 5000, 0, 0, true, Collections.<File>emptyList());
        Music music = new Music(song.getPath());
        music.setTrim(1f, 3f);
        VirtualAudioEditor editor = new VirtualAudioEditor(activity).addMusic(music);
        PlaybackRecord record = new PlaybackRecord();
        editor.setOnPlaybackListener(record);
        editor.build();
        editor.play();
        // Five seconds of looper time covers the 2 s of trimmed music.
        idle(5000);
        // The editor's duration is the trimmed span, 3 − 1 = 2 s, not the song's 5 s.
        assertEquals(2f, editor.getDuration(), 0.01f);
        assertEquals(Arrays.asList("prepared", "completion"), record.events);
        assertEquals(2f, record.positions.get(record.positions.size() - 1), 0.01f);
    }

    @Test(expected = MusicException.class)
    public void audioEditorRefusesAPictureAsMusic() throws Exception {
        File picture = image(folder, "pic.png", Color.GREEN);
        // The expected attribute lets the test pass only if addMusic itself throws MusicException
        // for a PNG.
        new VirtualAudioEditor(activity).addMusic(new Music(picture.getPath()));
    }

    @Test
    public void musicWithReverbOptionsSurvivesAParcel() throws Exception {
        File song = folder.newFile("reverb.mp4");
        MediaFiles.writeMp4(song, 3000, 0, 0, true, Collections.<File>emptyList());
        Music music = new Music(song.getPath());
        music.setFilterTypeWithReverb(MusicFilterType.MUSIC_FILTER_CUSTOM, 0.5f,
                new MusicFilterType.MusicReverbOption[]{new MusicFilterType.MusicReverbOption(0.3f, 0.7f)}, null);
        Parcel parcel = Parcel.obtain();
        music.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it must be rewound to 0
        // before CREATOR reads it back.
        parcel.setDataPosition(0);
        Music copy = Music.CREATOR.createFromParcel(parcel);
        // The copy is built before the parcel goes back to the pool, so recycling here cannot
        // affect it.
        parcel.recycle();
        // The single reverb option survives the write and read.
        assertEquals(1, copy.getReverbOptions().length);
    }

    @Test
    public void themePackageIsLoadedIntoEngineItems() throws Exception {
        File zip = folder.newFile("sunny.zip");
        // Builds a package whose sunny/ folder holds config.json and the two files it names.
        // Leaving the try block closes the stream, which writes the zip's central directory, so
        // the archive is complete before loadCachedMedia opens it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("sunny/config.json"));
            out.write(("{\"name\":\"sunny\",\"width\":640,\"height\":360,"
                    + "\"videos\":[{\"src\":\"bg.png\",\"begintime\":0,\"duration\":2}],"
                    + "\"music\":[{\"src\":\"song.mp4\",\"begintime\":0}]}").getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("sunny/bg.png"));
            out.write(Files.readAllBytes(image(folder, "bg.png", Color.YELLOW).toPath()));
            out.putNextEntry(new ZipEntry("sunny/song.mp4"));
            // The song is generated while the zip stream is still open, then copied in as the
            // entry just started.
            File song = folder.newFile("song.mp4");
            MediaFiles.writeMp4(song, 3000, 0, 0, true, Collections.<File>emptyList());
            out.write(Files.readAllBytes(song.toPath()));
        }
        // The loaded item's key is what getTimelineById uses to find the parsed theme.
        Placeable item = VECoreSdk.loadCachedMedia(zip.getPath());
        ThemeInfo theme = VECoreSdk.getTimelineById(item.getKey());
        assertEquals("sunny", theme.getName());
        List<M> items = theme.toMediaObjects(false, false);
        // One item for the single videos entry and one for the single music entry; the config's
        // duration of 2 comes back as 2000 ms.
        assertEquals(2, items.size());
        assertEquals(2000, items.get(0).getDuration());
        assertTrue(items.get(1) instanceof AudioObject);
    }

    @Test
    public void oneClipIsExportedWithItsPlayRange() throws Exception {
        File video = folder.newFile("long.mp4");
        MediaFiles.writeMp4(video, 6000, 640, 360, true, Collections.<File>emptyList());
        MediaObject clip = new MediaObject(video.getPath());
        // The range 1 s–3.5 s keeps 2.5 s of the 6 s source, so the output should last 2500 ms.
        clip.setPlayRange(1f, 3.5f);
        File out = new File(folder.getRoot(), "cut.mp4");
        ExportRecord record = new ExportRecord();
        VideoExporter.exportMedia(activity, clip, out.getPath(), null, record);
        idle(5000);
        // Here success is asserted as exactly 0.
        assertEquals(0, record.result);
        assertEquals(2500, MediaFiles.readMp4(out).durationMs, 100);
    }

    /** A repeat over 1 s to 2 s of a 4 s clip plays that second three times: 6 s in all. */
    @Test
    public void repeatEffectPlaysItsRangeAgain() throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFiles.writeMp4(video, 4000, 640, 360, false, Collections.<File>emptyList());
        Scene scene = VirtualVideo.createScene();
        EffectInfo repeat = new EffectInfo();
        repeat.setType(EffectType.REPEAT);
        repeat.setTime(1f, 2f);
        scene.addMedia(video.getPath()).setEffects(new ArrayList<>(Collections.singletonList(repeat)));
        File out = new File(folder.getRoot(), "repeat.mp4");
        new VirtualVideo().addScene(scene).export(activity, out.getPath(), null, new ExportRecord());
        idle(5000);
        // The 1 s–2 s range plays twice more beyond its normal pass, so 4 s becomes 4 + 2 × 1 = 6
        // s.
        assertEquals(6000, MediaFiles.readMp4(out).durationMs, 100);
    }

    /** A 3 s picture-in-picture track with a sounding video over a 2 s silent picture. */
    @Test
    public void pictureInPictureTrackIsPlayedWithItsSound() throws Exception {
        File video = folder.newFile("pip.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, true, Collections.<File>emptyList());
        MediaObject small = new MediaObject(video.getPath());
        // The video covers the lower-right quarter of the frame.
        small.setShowRect(new RectF(0.5f, 0.5f, 1f, 1f));
        MediaTrack track = new MediaTrack(3f) {
            @Override
            public MediaTrack clone() {
                return null;
            }
        };
        track.replaceMedia(Collections.singletonList(small));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(image(folder, "bg.png", Color.BLUE).getPath()).setDuration(2f);
        VirtualVideo virtualVideo = new VirtualVideo().addScene(scene);
        virtualVideo.addCollageGroup(track);
        File out = new File(folder.getRoot(), "pip-out.mp4");
        virtualVideo.export(activity, out.getPath(), null, new ExportRecord());
        idle(5000);
        // The export runs for the 3 s track rather than the 2 s scene beneath it, so the output
        // lasts as long as the longer of the two.
        assertEquals(3000, MediaFiles.readMp4(out).durationMs, 100);
        assertTrue(MediaFiles.readMp4(out).hasAudio);
    }

    /** A 2 s AE template (25 fps) whose replaceable image layer shows asset image_0 from frame 0 to 50. */
    static final String TEMPLATE = "{\"v\":\"5.5.0\",\"fr\":25,\"ip\":0,\"op\":50,\"w\":640,\"h\":360,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":64,\"h\":36,\"u\":\"images/\",\"p\":\"img_0.png\"}],"
            + "\"layers\":[{\"ty\":2,\"ind\":1,\"nm\":\"ReplaceableText1\",\"refId\":\"image_0\",\"ip\":0,\"op\":50,\"st\":0,"
            + "\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[320,180,0]},"
            + "\"a\":{\"a\":0,\"k\":[32,18,0]},\"s\":{\"a\":0,\"k\":[100,100,100]}}}]}";

    /**
     * Writes TEMPLATE to template.json; since newFile is used, this can run only once per test.
     */
    private File templateFile() throws IOException {
        File template = folder.newFile("template.json");
        Files.write(template.toPath(), TEMPLATE.getBytes("UTF-8"));
        return template;
    }

    /** Loaded for a 3 s clip, the 2 s template lasts 3 s; its layer keeps its own 2 s. */
    @Test
    public void aeTemplateIsStretchedToItsClip() throws Exception {
        File video = folder.newFile("long.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, false, Collections.<File>emptyList());
        // The template spans op 50 at fr 25, which is 2 s. Loaded against one 3 s clip, its length
        // follows the clip.
        Clip fragment = AeFragmentLoader.loadFileWithLayers(templateFile().getPath(),
                Collections.<ClipTiming>singletonList(new MediaObject(video.getPath())), 0);
        assertEquals(3f, fragment.getDuration(), 0.01f);
        // The layer's own end stays at 50 / 25 = 2 s, not stretched with the clip.
        assertEquals(2f, fragment.getNamedValues().get(0).getEndTime(), 0.01f);
    }

    /** A replaceable layer with no keyframe after its start is timed from its start. */
    @Test
    public void aeTemplateWithAStillLayerIsStretchedToItsClip() throws Exception {
        File template = folder.newFile("still.json");
        // The greedy pattern matches from "ks":{ through the last }}], which closes the layer and
        // the layers array. The replacement gives the layer an empty transform and so no
        // keyframes.
        Files.write(template.toPath(), TEMPLATE.replaceAll("\"ks\":\\{.*\\}\\}\\]", "\"ks\":{}}]").getBytes("UTF-8"));
        File video = folder.newFile("long.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, false, Collections.<File>emptyList());
        Clip fragment = AeFragmentLoader.loadFileWithLayers(template.getPath(),
                Collections.<ClipTiming>singletonList(new MediaObject(video.getPath())), 0);
        assertEquals(3f, fragment.getDuration(), 0.01f);
    }

    /** A picture used twice keeps the first one's window when the template is stretched to its clip. */
    @Test
    public void aeTemplateWithARepeatedPictureKeepsItsWindow() throws Exception {
        File template = folder.newFile("repeated.json");
        // The format arguments are ind, the number in the name, the image index and the in-point
        // frame. Layers 1 and 2 both show image_0 as ReplaceableText1 from frame 0, and layer 3
        // shows image_1 from frame 25, which is 1 s.
        String layer = "{\"ty\":2,\"ind\":%d,\"nm\":\"ReplaceableText%d\",\"refId\":\"image_%d\",\"ip\":%d,\"op\":50,\"st\":0,\"ks\":{}}";
        Files.write(template.toPath(), ("{\"v\":\"5.5.0\",\"fr\":25,\"ip\":0,\"op\":50,\"w\":640,\"h\":360,\"assets\":["
                + "{\"id\":\"image_0\",\"w\":64,\"h\":36,\"u\":\"images/\",\"p\":\"img_0.png\"},"
                + "{\"id\":\"image_1\",\"w\":64,\"h\":36,\"u\":\"images/\",\"p\":\"img_1.png\"}],\"layers\":["
                + String.format(layer, 1, 1, 0, 0) + "," + String.format(layer, 2, 1, 0, 0) + ","
                + String.format(layer, 3, 2, 1, 25) + "]}").getBytes("UTF-8"));
        File video = folder.newFile("long.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, false, Collections.<File>emptyList());
        Clip fragment = AeFragmentLoader.loadFileWithLayers(template.getPath(),
                Collections.<ClipTiming>singletonList(new MediaObject(video.getPath())), 0);
        // each layer of the repeated picture shows for the whole 3 s clip, as the first one does
        assertEquals("image_0", fragment.getNamedValues().get(1).getRefId());
        assertEquals(3f, fragment.getNamedValues().get(0).getEndTime(), 0.01f);
        assertEquals(3f, fragment.getNamedValues().get(1).getEndTime(), 0.01f);
    }

    /** The media info of a sounding video hands back its audio parameters. */
    @Test
    public void mediaInfoHandsBackTheAudioParameters() throws Exception {
        File video = folder.newFile("sound.mp4");
        MediaFiles.writeMp4(video, 2000, 640, 360, true, Collections.<File>emptyList());
        MediaProperties properties = new MediaProperties();
        // getMediaInfo returns the duration in seconds, 2 s within 0.05, and fills properties with
        // the stream parameters.
        assertEquals(2f, VirtualVideo.getMediaInfo(video.getPath(), properties), 0.05f);
        assertEquals(2, properties.getAudioParams().getChannels());
        assertTrue(properties.getAudioParams().getSampleRate() > 0);
    }

    /** The template's layer is filled with a sounding video: it plays over a 1 s scene for 2 s. */
    @Test
    public void aeTemplateIsFilledWithMedia() throws Exception {
        Clip fragment = AeFragmentLoader.loadFile(templateFile().getPath());
        // Loaded without clips, the template keeps its own 50 / 25 = 2 s.
        assertEquals(2f, fragment.getDuration(), 0.01f);
        File video = folder.newFile("layer.mp4");
        MediaFiles.writeMp4(video, 3000, 640, 360, true, Collections.<File>emptyList());
        fragment.getNamedValues().get(0).attachMedia(new MediaObject(video.getPath()));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(image(folder, "back.png", Color.BLUE).getPath()).setDuration(1f);
        scene.addKeyframe(fragment, 0f, 0f);
        File out = new File(folder.getRoot(), "ae.mp4");
        new VirtualVideo().addScene(scene).export(activity, out.getPath(), null, new ExportRecord());
        idle(5000);
        // The output follows the template's 2 s, longer than the 1 s scene, and the 3 s video in
        // the layer does not lengthen it.
        assertEquals(2000, MediaFiles.readMp4(out).durationMs, 100);
        assertTrue(MediaFiles.readMp4(out).hasAudio);
    }

    @Test
    public void sceneWithoutMediaIsRefused() throws Exception {
        VirtualVideo virtualVideo = twoScenes();
        // Appends a scene that has no media at all.
        virtualVideo.addScene(VirtualVideo.createScene());
        try {
            virtualVideo.build(new VirtualVideoView(activity, null));
            // Reached only if build returns, which fails the test; a thrown VecoreException skips
            // it and passes.
            fail();
        } catch (VecoreException expected) {
        }
    }
}
