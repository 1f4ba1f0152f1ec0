// Stand-in for the native editing engine (libRdBase, libRdVECore, libRdVECoreImpl) under Robolectric.
package natives.xpk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.SurfaceRenderer;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native editing engine (libRdBase, libRdVECore, libRdVECoreImpl) behind
 * EnhanceVideoEditor. It keeps the data sources, renderer and save parameters the Java hands it,
 * answers probes from the file itself, plays the timeline over its real duration on the clock
 * (events go back through postEventFromNative as the engine's would) and exports by writing an
 * output file built from the inputs, reporting progress to 1000 of 1000. It draws no frames; a
 * snapshot copies the picture of the item shown at that time. native_init makes nothing.
 * Events: 1 prepared, 2 completion, 5 video size, 100 error, 200 with 101 save start, 102 save end.
 */
@Implements(EnhanceVideoEditor.class)
public class ShadowEnhanceVideoEditor {
    /** Result codes: a missing or unreadable file, a file of no known kind, a cancelled save. */
    public static final int ERROR_FILE = -2, ERROR_FORMAT = -3, ERROR_CANCELLED = -4;
    /** The export renders this many times faster than real time. */
    private static final int EXPORT_SPEED = 10;

    /** The sources of the last export started, as the Java handed them. */
    private static List<M> lastExportSources = new ArrayList<>();

    @RealObject
    private EnhanceVideoEditor realEditor;
    private Object editorRef;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final List<M> sources = new ArrayList<>();
    private final List<M> audioSources = new ArrayList<>();
    private final List<byte[]> filters = new ArrayList<>();
    private SurfaceRenderer renderer;
    private int[] saveVideoParams;
    private boolean prepared, playing, autoRepeat, snapshotMode, saving;
    private int duration, position, nsLevel;
    private long playStartedAt, saveStartedAt;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            onReachedEnd();
        }
    };
    private Runnable saveDone;

    @Implementation
    protected static void native_init(boolean forceSpeed, String opensles, String[] authorinfo, Object assetManager) {
    }

    @Implementation
    protected void native_setup(Object weakThis, Object renderNode) {
        editorRef = weakThis;
        ReflectionHelpers.setField(realEditor, "nativeContext", 1L);
    }

    /** Fills width, height, rotation and has-audio of the video slots, and the audio slots. */
    @Implementation
    protected static int native_getMediaInfo(String path, int[] video, int[] audio, String[] info) {
        File file = new File(path);
        if (!file.isFile()) {
            return ERROR_FILE;
        }
        try {
            MediaFiles.Info mp4 = MediaFiles.readMp4(file);
            if (mp4 != null) {
                video[5] = mp4.width;
                video[6] = mp4.height;
                video[10] = mp4.rotation;
                video[15] = mp4.hasAudio ? 1 : 0;
                if (mp4.hasAudio && audio != null) {
                    audio[0] = mp4.sampleRate;
                    audio[1] = 2;
                    audio[4] = 128 * 1024;
                }
                return mp4.durationMs;
            }
            if (!MediaFiles.isPicture(file)) {
                return ERROR_FORMAT;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0) {
                return ERROR_FORMAT;
            }
            video[5] = bounds.outWidth;
            video[6] = bounds.outHeight;
            return Math.max(MediaFiles.readGifDuration(file), 0);
        } catch (IOException e) {
            return ERROR_FILE;
        }
    }

    @Implementation
    protected static int native_getSnapshot(String videoPath, Bitmap bitmap, int msec, boolean withScaleFilter) {
        return new File(videoPath).isFile() && drawPicture(videoPath, msec, bitmap) ? 0 : -1;
    }

    @Implementation
    protected static int native_checkVideoIsAllKeyFrame(String path) {
        return 0;
    }

    @Implementation
    protected int native_addDataSource(M item) {
        sources.add(item);
        return 0;
    }

    @Implementation
    protected int native_updateDataSource(M updateObject, M oldObject, M newObject, boolean isNeedSeql,
                                          boolean refaudio) {
        int index = sources.indexOf(updateObject);
        sources.remove(updateObject);
        if (oldObject != null && !sources.contains(oldObject)) {
            sources.add(index < 0 ? sources.size() : index, oldObject);
        }
        duration = timelineDuration();
        return 0;
    }

    @Implementation
    protected int native_addAudioSource(M item, boolean clearBefore) {
        if (clearBefore) {
            audioSources.clear();
        }
        if (item != null) {
            audioSources.add(item);
        }
        return 0;
    }

    @Implementation
    protected void native_setRenderer(SurfaceRenderer surfaceRenderer) {
        renderer = surfaceRenderer;
    }

    @Implementation
    protected int native_customFilter(int type, byte[] param) {
        filters.add(param);
        return 0;
    }

    @Implementation
    protected int native_setAudioNsLevel(int level) {
        nsLevel = level;
        return 0;
    }

    @Implementation
    protected int native_setSaveParam(int[] videoParams, int[] audioParams, double scaleFactor, int mode) {
        if (videoParams != null) {
            saveVideoParams = videoParams.clone();
        }
        return 1;
    }

    @Implementation
    protected void native_prepareAsync(int width, int height, int frameRate, int nsLevel, boolean mute) {
        native_prepare(width, height, frameRate, 0);
    }

    /** A source whose file is missing is reported as error 100 (ERROR_FILE, item id). */
    @Implementation
    protected int native_prepare(int width, int height, int frameRate, int flag) {
        M missing = findMissingSource();
        if (missing != null) {
            post(100, ERROR_FILE, missing.getId());
            return ERROR_FILE;
        }
        duration = timelineDuration();
        position = 0;
        prepared = true;
        post(5, width, height);
        post(1, 0, 0);
        return 0;
    }

    @Implementation
    protected int native_refresh() {
        duration = timelineDuration();
        return prepared ? 0 : -1;
    }

    @Implementation
    protected void native_start() {
        if (prepared && !playing) {
            if (position >= duration) {
                position = 0;
            }
            playing = true;
            playStartedAt = SystemClock.uptimeMillis();
            clock.postDelayed(completion, duration - position);
        }
    }

    @Implementation
    protected void native_pause() {
        position = native_getCurrentPosition();
        playing = false;
        clock.removeCallbacks(completion);
    }

    @Implementation
    protected void native_stop() {
        native_pause();
        position = 0;
    }

    @Implementation
    protected void native_seekTo(int msec, int flags) {
        boolean wasPlaying = playing;
        native_pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            native_start();
        }
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing;
    }

    @Implementation
    protected int native_getDuration() {
        return duration;
    }

    @Implementation
    protected int native_getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - playStartedAt);
    }

    @Implementation
    protected int native_setAutoRepeat(boolean repeat) {
        autoRepeat = repeat;
        return 0;
    }

    /** Flag 4 or 0 enters snapshot mode, 2 leaves it, 1 copies the picture at timeMs. */
    @Implementation
    protected int native_getSnapshot(int flag, int timeMs, Bitmap bitmap) {
        if (flag == 2 || flag == 0 || flag == 4) {
            snapshotMode = flag != 2;
            return 0;
        }
        if (!snapshotMode || bitmap == null) {
            return -1;
        }
        int start = 0;
        for (M item : timelineItems()) {
            int end = item.getTimelineEnd() > item.getTimelineStart() ? item.getTimelineEnd() : start + item.getDuration();
            if (timeMs >= start && timeMs < end) {
                String path = item.getPath();
                return path != null && drawPicture(path, timeMs - start, bitmap) ? 0 : -1;
            }
            start = end;
        }
        return -1;
    }

    @Implementation
    protected int native_save(final String outputPath, final String muteOutputPath, double storageMb) {
        lastExportSources = new ArrayList<>(sources);
        lastExportSources.addAll(audioSources);
        duration = timelineDuration();
        saving = true;
        saveStartedAt = SystemClock.uptimeMillis();
        post(200, 101, 0);
        final M missing = findMissingSource();
        saveDone = new Runnable() {
            @Override
            public void run() {
                saving = false;
                post(200, 102, missing != null ? ERROR_FILE : writeOutput(outputPath, muteOutputPath));
            }
        };
        // Writing the file takes one progress poll (100 ms) after the last frame is rendered.
        clock.postDelayed(saveDone, missing != null ? 0 : duration / EXPORT_SPEED + 100);
        return 0;
    }

    @Implementation
    protected int native_getSavingProgress() {
        if (!saving || duration <= 0) {
            return saving ? 0 : 1000;
        }
        return (int) Math.min(1000, (SystemClock.uptimeMillis() - saveStartedAt) * EXPORT_SPEED * 1000 / duration);
    }

    @Implementation
    protected int native_cancelSave() {
        if (!saving) {
            return -1;
        }
        saving = false;
        clock.removeCallbacks(saveDone);
        post(200, 102, ERROR_CANCELLED);
        return 0;
    }

    @Implementation
    protected void native_reset() {
        native_stop();
        sources.clear();
        audioSources.clear();
        prepared = false;
        duration = 0;
    }

    @Implementation
    protected void native_release() {
        native_reset();
        clock.removeCallbacks(saveDone);
        renderer = null;
        ReflectionHelpers.setField(realEditor, "nativeContext", 0L);
    }

    @Implementation
    protected void native_finalize() {
        native_release();
    }

    /** What the last export started was made of (its visual and audio data sources). */
    public static List<M> getLastExportSources() {
        return lastExportSources;
    }

    private void onReachedEnd() {
        playing = false;
        position = duration;
        if (autoRepeat) {
            position = 0;
            native_start();
        } else {
            post(2, 0, 0);
        }
    }

    /** Visual items (transitions included) in order; audio is mixed in, not laid on the timeline. */
    private List<M> timelineItems() {
        List<M> items = new ArrayList<>();
        for (M item : sources) {
            if (!(item instanceof AudioObject)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Items without a timeline of their own follow one another; the duration is where the last
     * one ends. A timeline of audio alone (an audio editor) lasts as long as its audio.
     */
    private int timelineDuration() {
        List<M> items = timelineItems();
        if (items.isEmpty()) {
            items.addAll(sources);
            items.addAll(audioSources);
        }
        int cursor = 0, end = 0;
        for (M item : items) {
            if (item.getTimelineEnd() > item.getTimelineStart()) {
                end = Math.max(end, item.getTimelineEnd());
            } else {
                cursor += item.getDuration();
                end = Math.max(end, cursor);
            }
        }
        return end;
    }

    private M findMissingSource() {
        List<M> all = new ArrayList<>(sources);
        all.addAll(audioSources);
        for (M item : all) {
            String path = item.getPath();
            if (path != null && !path.startsWith("asset://") && !new File(path).isFile()) {
                return item;
            }
        }
        return null;
    }

    private List<File> inputFiles() {
        List<File> files = new ArrayList<>();
        List<M> all = new ArrayList<>(sources);
        all.addAll(audioSources);
        for (M item : all) {
            String path = item.getPath();
            if (path != null && new File(path).isFile() && !files.contains(new File(path))) {
                files.add(new File(path));
            }
        }
        return files;
    }

    /** The output carries a sound track when an audio source or a video source with sound is in. */
    private int writeOutput(String outputPath, String muteOutputPath) {
        boolean withAudio = !audioSources.isEmpty() || sources.size() > timelineItems().size();
        for (M item : sources) {
            if (item instanceof VideoObject && item.getPath() != null) {
                int[] video = new int[25];
                int[] audio = new int[7];
                withAudio |= native_getMediaInfo(item.getPath(), video, audio, null) >= 0 && video[15] == 1;
            }
        }
        int width = saveVideoParams != null ? saveVideoParams[5] : 0;
        int height = saveVideoParams != null ? saveVideoParams[6] : 0;
        try {
            MediaFiles.writeMp4(new File(outputPath), duration, width, height, withAudio, inputFiles());
            if (muteOutputPath != null) {
                MediaFiles.writeMp4(new File(muteOutputPath), duration, width, height, false, inputFiles());
            }
            return 0;
        } catch (IOException e) {
            return ERROR_FILE;
        }
    }

    /**
     * Copies the picture of a file into the bitmap, scaled to it: an image's own picture, or a
     * video's frame at timeMs where the platform's retriever gives one.
     */
    private static boolean drawPicture(String path, int timeMs, Bitmap bitmap) {
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                picture = retriever.getFrameAtTime(timeMs * 1000L);
            } catch (RuntimeException e) {
                picture = null;
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        if (picture == null) {
            return false;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(picture, bitmap.getWidth(), bitmap.getHeight(), true);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        scaled.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return true;
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, editorRef), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
