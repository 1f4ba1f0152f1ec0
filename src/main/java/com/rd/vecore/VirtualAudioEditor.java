/*
 * Edits and plays audio only. Music objects become engine AudioObjects held in two lists, mixed
 * tracks and background tracks, with musics mirroring them. build creates a fresh preview editor,
 * feeds it every object and forwards its events to the playback and info listeners; play, pause,
 * stop and seekTo only log until build has run. While playing, progress goes to the playback
 * listener on the main looper about every 16 ms. export copies each object into a separate export
 * editor, allows one export at a time, and reports through ExportCallback.
 */
package com.rd.vecore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.device.Logger;

import com.rd.auth.RdAuth;
import com.rd.vecore.exception.MusicException;
import com.rd.vecore.listener.ExportCallback;
import com.rd.vecore.models.ClipSettings;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.ae.EditorBridge;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.animation.MediaObjectConverter;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 纯音频编辑
 */
public final class VirtualAudioEditor implements VideoPlaybackApi {
    private Context context;
    /**
     * exportEditor is non-null only while an export runs; previewEditor exists from build until
     * release.
     */
    private EnhanceVideoEditor exportEditor, previewEditor;
    private List<AudioObject> trackObjects;
    private List<Music> musics;
    private int bufferSize;
    private List<AudioObject> bgmObjects;
    /**
     * Holds a repeat choice made before build; build applies it to the new preview editor.
     */
    private boolean autoRepeat;
    private Handler handler = new Handler(Looper.getMainLooper());
    private VirtualVideoView.PlaybackListener playbackListener;
    private VirtualVideo.ProgressCallback infoListener;
    private long progressIntervalMs = 16;
    /**
     * Reposts itself every progressIntervalMs only while a playback listener is set and playback
     * is running, so the loop ends by itself when playback stops.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (playbackListener != null) {
                playbackListener.onProgress(getCurrentPosition());
                if (isPlaying()) {
                    handler.postDelayed(this, progressIntervalMs);
                }
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context
     */
    public VirtualAudioEditor(Context context) {
        // Only logs; the editor is still constructed, and export later reports -10 if the SDK is
        // still uninitialized.
        if (!VECoreSdk.isInitialized()) {
            Logger.logError("VirtualAudio", "RdVECore  not be initialized....");
        }
        this.context = context;
        musics = new ArrayList<>();
        trackObjects = new ArrayList<>();
        bgmObjects = new ArrayList<>();
    }

    /**
     * Nulling the field is what lets a later export start.
     */
    private void releaseExportEditor() {
        if (exportEditor != null) {
            exportEditor.reset();
            exportEditor.release();
            exportEditor = null;
        }
    }

    /**
     * Each Music is detached from its AudioObject so it no longer refers to a released object.
     */
    public synchronized void releaseResources() {
        for (AudioObject object : trackObjects) {
            object.release();
        }
        trackObjects.clear();
        for (AudioObject object : bgmObjects) {
            object.release();
        }
        bgmObjects.clear();
        for (Music music : musics) {
            music.setAudioObject(null);
        }
        musics.clear();
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
        if (previewEditor != null) {
            // Progress updates are removed before the preview editor is released.
            handler.removeCallbacks(progressUpdater);
            previewEditor.release();
            previewEditor = null;
        }
        System.gc();
    }

    @Override
    public float getDuration() {
        // The engine reports milliseconds; 12500 becomes 12.5 seconds, and -1 means build has not
        // run.
        return previewEditor != null ? previewEditor.getDuration() / 1000f : -1;
    }


    public void play() {
        if (previewEditor != null) {
            previewEditor.startPlayback();
            // Starts the main-thread progress loop that progressUpdater keeps alive while playing.
            handler.post(progressUpdater);
        } else {
            EditorBridge.deleteFile("VirtualAudio", "Please build first.");
        }
    }

    public void pause() {
        if (previewEditor != null) {
            previewEditor.stopPlayback();
            handler.removeCallbacks(progressUpdater);
        } else {
            EditorBridge.deleteFile("VirtualAudio", "Please build first.");
        }
    }

    @Override
    public void setOnInfoListener(VirtualVideo.ProgressCallback callback) {
        this.infoListener = callback;
    }

    @Override
    public void setOnPlaybackListener(VirtualVideoView.PlaybackListener callback) {
        this.playbackListener = callback;
    }

    /**
     * 添加音乐（非mix）
     *
     * @param music
     * @return 当前对象
     * @throws MusicException music为null或无效时
     */
    public VirtualAudioEditor addMusic(Music music) throws MusicException {
        return addMusic(music, false);
    }

    /**
     * 添加音乐； 可多个音乐同时mix
     *
     * @param music
     * @param mix   当mix为true时为mix音乐
     * @return 当前对象
     * @throws MusicException music为null或无效时
     */
    public VirtualAudioEditor addMusic(Music music, boolean mix) throws MusicException {
        if (music == null)
            throw new MusicException("null music object.");
        // Adding a Music already in the list is a no-op, as List.contains judges equality.
        if (musics.contains(music)) {
            return this;
        }
        M item = EnhanceVideoEditor.createMediaObject(null, music.getPath(), true);
        // Anything the engine cannot turn into an AudioObject is rejected with MusicException.
        if (item == null || !(item instanceof AudioObject))
            throw new MusicException("Add invalid music..");
        AudioObject gmo = (AudioObject) item;
        gmo.setClipRange(MediaUtils.toMillis(music.getTrimStart()), MediaUtils.toMillis(music.getTrimEnd()));
        gmo.setTimeline(MediaUtils.toMillis(music.getLineStart()), MediaUtils.toMillis(music.getLineEnd()));
        // Accepted when the timeline start is before its end, or when both are 0. For example, a
        // start of 2000 ms and an end of 1000 ms is only logged: nothing is added and no exception
        // is thrown.
        if (gmo.getTimelineStart() < gmo.getTimelineEnd() ||
                gmo.getTimelineEnd() == gmo.getTimelineStart()
                && gmo.getTimelineStart() == 0) {
            gmo.setFactor(music.getMixFactor());
            gmo.setSpeed(music.getSpeed());
            gmo.setFade(MediaUtils.toMillis(music.getFadeIn()), MediaUtils.toMillis(music.getFadeOut()));
            AudioObject.Builder builder = null;
            if (music.getFilterType() != null) {
                // A reverb config is built only for the custom filter; other filter types pass a
                // null builder along with their ordinal.
                if (music.getFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM) {
                    builder = MediaObjectConverter.buildReverbConfig(music.getVolume(), music.getReverbOptions(), music.getSecondaryReverbOptions());
                }
                gmo.setVolumeCurve(music.getFilterType().ordinal(), builder);
            }
            music.setAudioObject(gmo);
            // mix puts the object in trackObjects, otherwise bgmObjects; pendingSync records which
            // list it went to, and setMusicVolume relies on it.
            if (mix)
                trackObjects.add(gmo);
            else
                bgmObjects.add(gmo);
            music.pendingSync = mix;
            musics.add(music);
        } else {
            EditorBridge.deleteFile("VirtualAudio", "addMusic invalid timeline: "
                    + gmo.getTimelineStart() + "," + gmo.getTimelineEnd());
        }
        return this;
    }

    /**
     * 设置音频效果
     *
     * @param path
     * @param filterType
     * @return
     */
    public VirtualAudioEditor setMusicFilter(String path, MusicFilterType filterType) {
        // Volume 0 is passed, so a custom filter set through this overload builds a config with
        // volume 0.
        return setMusicFilter(path, filterType, 0f);
    }

    /**
     * 设置音频效果
     *
     * @param path
     * @param filterType
     * @param volume     仅当filterType为MUSIC_FILTER_CUSTOM时有效
     * @return
     */
    public VirtualAudioEditor setMusicFilter(String path, MusicFilterType filterType, float volume) {
        return setMusicFilterWithReverb(path, filterType, volume, null, null);
    }

    /**
     * 设置音频效果
     *
     * @param path
     * @param filterType
     * @param volume     仅当filterType为MUSIC_FILTER_CUSTOM时有效
     * @return
     */
    public VirtualAudioEditor setMusicFilterWithReverb(String path, MusicFilterType filterType, float volume, MusicFilterType.MusicReverbOption[] light, MusicFilterType.MusicReverbOption[] channelVolume) {
        if (!TextUtils.isEmpty(path)) {
            if (filterType == null) {
                filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
            }
            // A config is built only for the custom filter with a volume that is not NaN; NaN
            // yields a null config.
            boolean makeConfig = filterType == MusicFilterType.MUSIC_FILTER_CUSTOM && !Float.isNaN(volume);
            AudioObject ao;
            // Every object with a matching path in either list is updated, and each one gets its
            // own freshly built config.
            for (int index = 0; index < bgmObjects.size(); index++) {
                ao = bgmObjects.get(index);
                if (path.equals(ao.getPath()))
                    ao.setVolumeCurve(filterType.ordinal(), makeConfig ? MediaObjectConverter.buildReverbConfig(volume, light, channelVolume) : null);
            }
            for (int index = 0; index < trackObjects.size(); index++) {
                ao = trackObjects.get(index);
                if (path.equals(ao.getPath()))
                    ao.setVolumeCurve(filterType.ordinal(), makeConfig ? MediaObjectConverter.buildReverbConfig(volume, light, channelVolume) : null);
            }
            Music m;
            // The Music models are updated too, so their filter state matches the engine objects.
            for (int index = 0, sz = musics.size(); index < sz; index++) {
                m = musics.get(index);
                if (path.equals(m.getPath())) {
                    m.setFilterTypeWithVolume(filterType, volume);
                }
            }
        }
        return this;
    }


    /**
     * 设置mix音乐的音量
     *
     * @param path
     * @param factor
     */
    public void setMusicVolume(String path, int factor) {
        if (!TextUtils.isEmpty(path)) {
            // Only mixed tracks take the factor; background objects with the same path are left as
            // they are.
            for (int index = 0; index < trackObjects.size(); index++) {
                AudioObject ao = trackObjects.get(index);
                if (path.equals(ao.getPath()))
                    ao.setFactor(factor);
            }
            for (int index = 0, sz = musics.size(); index < sz; index++) {
                Music m = musics.get(index);
                // Only Music entries added as mix are updated, matching the trackObjects loop
                // above.
                if (m.pendingSync && path.equals(m.getPath())) {
                    m.setMixFactor(factor);
                }
            }
        }
    }

    /**
     * 设置循环播放
     *
     * @param needRepeat 是否需要重复播放
     */
    public void setAutoRepeat(boolean needRepeat) {
        // With a preview editor the setting goes straight to it; otherwise it is kept for build.
        if (previewEditor != null)
            previewEditor.setAutoRepeat(needRepeat);
        else
            autoRepeat = needRepeat;
    }

    public void build() {
        // Rebuilding releases the previous preview editor, and the listeners are attached again to
        // the new one.
        if (previewEditor != null)
            previewEditor.release();
        previewEditor = new EnhanceVideoEditor(context);

        previewEditor.setOnPreparedListener(new EnhanceVideoEditor.PreparedListener() {

            @Override
            public void onPrepared(EnhanceVideoEditor editor) {
                if (playbackListener != null)
                    playbackListener.onPrepared();
            }
        });
        previewEditor.setOnErrorListener(new EnhanceVideoEditor.ErrorListener() {

            @Override
            public boolean onError(EnhanceVideoEditor editor, int what, int extra) {
                if (playbackListener != null) {
                    return playbackListener.onError(what, extra);
                }
                return false;
            }
        });
        previewEditor.setOnCompletionListener(new EnhanceVideoEditor.FinishedListener() {

            @Override
            public void onCompletion(EnhanceVideoEditor editor) {
                if (playbackListener != null) {
                    playbackListener.onCompletion();
                }
            }


        });

        previewEditor.setOnExtraListener(new EnhanceVideoEditor.InfoListener() {
            @Override
            public boolean onExtra(EnhanceVideoEditor editor, int what, int extra,
                                   Object obj) {
                if (infoListener != null)
                    infoListener.onInfo(what, extra, obj);
                // Always returns false after forwarding the event to infoListener.
                return false;
            }

        });
        // Mixed tracks are added before background tracks.
        for (AudioObject ao : trackObjects) {
            previewEditor.accept(ao);
        }

        for (AudioObject ao : bgmObjects) {
            previewEditor.accept(ao);
        }
        previewEditor.setNsLevel(bufferSize);
        previewEditor.setAutoRepeat(autoRepeat);

        // Preparation reports through onPrepared, which playbackListener receives.
        previewEditor.prepareDefault();
    }

    public void seekTo(float time) {
        if (previewEditor != null)
            previewEditor.seekToPosition((int) (time * 1000f));
        else
            EditorBridge.deleteFile("VirtualAudio", "Please build first.");
    }


    public VirtualAudioEditor export(Context context, String outputPath, ClipSettings clipSettings, final ExportCallback callback) {
        if (!VECoreSdk.isInitialized()) {
            // Before SDK setup the export is refused and reported as -10.
            Logger.logError("RdVECore not be initialized.................");
            if (callback != null)
                callback.onExportEnd(-10);
            return this;
        }
        if (TextUtils.isEmpty(outputPath)) {
            // An empty path throws instead of going through the callback, unlike the other
            // failures here.
            throw new IllegalArgumentException("Export file path is null.");
        }
        // The output's parent directory is created if needed.
        File file = new File(outputPath).getParentFile();
        if (file != null && !file.exists())
            file.mkdirs();
        // A non-null exportEditor means an export is running: no new export starts, and a
        // callback hears -2.
        if (exportEditor != null) {
            // A running export is logged and left as it is.
            EditorBridge.deleteFile("VirtualAudio", "Exporting.");
            if (callback != null) {
                callback.onExportEnd(-2);
            }
            return this;
        }
        exportEditor = new EnhanceVideoEditor(context);
        // Auth state is refreshed here and checked again during progress and at finish.
        RdAuth.refresh();
        for (AudioObject object : trackObjects) {
            // The export editor gets copies of the objects, not the instances the preview editor
            // holds.
            exportEditor.accept(object.copyItem());
        }

        for (AudioObject object : bgmObjects) {
            exportEditor.accept(object.copyItem());
        }
        exportEditor.setNsLevel(bufferSize);
        // clipSettings must not be null, since its settings are read here.
        final int code = exportEditor.saveWithNameAndLoop(outputPath,
                null, null, clipSettings.getSettings(),
                false, new EnhanceVideoEditor.SaveListener() {
                    private boolean stopped;

                    @Override
                    public void onSaveStart(EnhanceVideoEditor editor) {
                        if (callback != null) {
                            callback.onExportStart();
                        }
                    }

                    @Override
                    public void onSaveProgress(EnhanceVideoEditor editor,
                                               int curTime, int totalTime) {
                        // Once stopped is set, later progress events do nothing, so a cancel
                        // caused by the callback or by auth is not repeated on later events.
                        if (!stopped) {
                            if (callback != null && !callback.onExporting(curTime, totalTime)) {
                                stopped = true;
                                exportEditor.cancelSave();
                            }
                            if (!RdAuth.isEnabled()) {
                                stopped = true;
                                exportEditor.cancelSave();
                            }
                        }
                    }

                    @Override
                    public void onSaveFinish(EnhanceVideoEditor editor, int result) {
                        // The editor is released before the callback runs, so the callback can
                        // start a new export.
                        releaseExportEditor();
                        if (callback != null) {
                            // If auth is no longer enabled, -2002 is reported instead of the
                            // engine result.
                            if (RdAuth.isEnabled()) {
                                callback.onExportEnd(result);
                            } else {
                                EditorBridge.deleteFile("VirtualAudio", "onSavePost: " + RdAuth.getLiveUrl());
                                callback.onExportEnd(-2002);
                            }
                        }
                    }

                });
        // A start code below exportOkCode means the save never began: the editor is released and
        // the code goes to the callback. Otherwise the outcome arrives through onSaveFinish.
        if (code < VirtualVideo.exportOkCode) {
            releaseExportEditor();
            if (callback != null) {
                callback.onExportEnd(code);
            }
        }
        return this;
    }

    /**
     * 取消导出
     */
    public VirtualAudioEditor cancelExport() {
        if (exportEditor != null) {
            // Only requests the cancel; the editor is released when onSaveFinish runs.
            exportEditor.cancelSave();
        }
        return this;
    }

    /**
     * 主动释放所有资源
     */
    public void destroy() {
        releaseResources();
        // Listeners are cleared after release, so no callback reaches the caller after destroy.
        playbackListener = null;
        infoListener = null;
    }

    public float getCurrentPosition() {
        return previewEditor != null ? previewEditor.getCurrentPosition() / 1000.0f : -1;
    }


    public boolean isPlaying() {
        return previewEditor != null ? previewEditor.isPlaying() : false;
    }

    public void stop() {
        if (previewEditor != null) {
            // Stops playback and the progress loop; without build it only logs.
            previewEditor.pausePlayback();
            handler.removeCallbacks(progressUpdater);
        } else
            EditorBridge.deleteFile("VirtualAudio", "Please build first.");
    }
}
