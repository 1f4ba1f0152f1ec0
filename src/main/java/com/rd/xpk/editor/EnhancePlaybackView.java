/*
 * Hosts a GL view that previews an editing timeline. Callers queue media through accept and audio
 * through setAudioObject. The first play, pause or seek made while unprepared builds an
 * EnhanceVideoEditor in prepareEditor, once the surface exists. The editor's prepared callback
 * runs startPlayback(EnhanceVideoEditor), which marks the view prepared and replays any request
 * recorded in seekTime, pendingPlay or pendingPause. While playing, progressRunnable reports the
 * position every progressDelayTime milliseconds. Surface loss either tears the editor down or,
 * with releaseOnDetach false, only detaches its renderer and later re-seeks to the kept position.
 */
package com.rd.xpk.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.FilterChain;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.util.MimeUtil;
import com.rd.xpk.editor.util.NativeLoader;
import com.rd.xpk.view.GL2ViewBase;

import java.util.ArrayList;

public class EnhancePlaybackView extends GL2ViewBase implements ModelFilter {

    /**
     * Gates both acquireAudioFocus and releaseAudioFocus, so nothing touches audio focus unless
     * setRequestAudioFocus(true) was called.
     */
    private boolean requestAudioFocus;
    /**
     * prepared turns true only in the editor's prepared callback. editorStarted is true from
     * prepareAsyncInternal until reset or an error, and it blocks a second prepareEditor.
     * releasing is true only while reset runs.
     */
    private boolean autoRepeat, releasing, prepared, editorStarted, surfaceReady;
    protected boolean completed;
    protected int videoWidth, videoHeight;
    private EnhanceVideoEditor videoEditor;
    protected PlaybackListener playbackListener;
    private EnhanceVideoEditor.MediaList mediaList;
    private ArrayList<AudioObject> audioObjects;
    private AudioManager audioManager;

    /**
     * Requests made before the editor was prepared; startPlayback consumes them, and reset with
     * resetPendingCommand drops them.
     */
    private boolean pendingPlay, pendingPause;
    /**
     * seekTime -1 means no queued seek, and seekOffset travels with it. pendingSeekTime keeps the
     * offset of the last live seek for surfaceCreated. audioNsLevel holds a level in 0..3 until an
     * editor exists.
     */
    private int seekTime = -1, audioNsLevel, seekOffset = 0, pendingSeekTime;
    private EnhanceVideoEditor.InfoListener infoListener;

    /**
     * Read only in prepareEditor and passed unchanged to prepareAsyncInternal.
     */
    private float fixedAspectRatio = 0;

    /**
     * Sent to the editor by setRenderSize at the next prepareEditor; setMaximumWH also caps it by
     * the larger screen dimension.
     */
    private int maximumWH = 640;

    /**
     * 1024 * 100 * 4 = 409600, passed as-is to prepareAsyncInternal.
     */
    private int swDecoderSize = 1024 * 100 * 4;

    private boolean calcSquare = true;

    public int getSWDecoderSize() {
        return swDecoderSize;

    }

    private boolean editorCreated;
    /**
     * 设置 预览时 帧率
     */
    public EnhancePlaybackView setPreviewFrameRate(int previewFrameRate) {
        // Only prepareEditor reads this, so a change takes effect at the next preparation; 0 or
        // less falls back to defaultFrameRate.
        this.previewFrameRate = previewFrameRate;
        return this;
    }

    private int previewFrameRate = 0;

    /**
     * Milliseconds between position callbacks, and also the delay before the first one.
     */
    private int progressDelayTime = 16;

    /**
     * When true, losing the surface resets the editor and a new surface rebuilds it; when false,
     * the editor survives and only its renderer is swapped.
     */
    private boolean releaseOnDetach = true;

    private SurfaceRenderer surfaceRenderer;

    /**
     * Writes releaseOnDetach, not autoRepeat.
     */
    public EnhancePlaybackView setAutoRepeatChain(boolean autoRepeatChain) {
        this.releaseOnDetach = autoRepeatChain;
        return this;
    }

    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioObjects = new ArrayList<AudioObject>();
        // Looks the service up by class on API 23 and later, and by name before that.
        audioManager = (AudioManager) (MimeUtil.isAtLeastApi23() ?
                context.getSystemService(AudioManager.class) :
                context.getSystemService(Context.AUDIO_SERVICE)
        );
    }

    /**
     * Returns -4 when there is no prepared editor; otherwise it returns the editor's own result.
     */
    public int applyElement(FilterChain chain) {
        if (prepared && videoEditor != null) {
            return videoEditor.addFilter(chain);
        }
        return -4;
    }

    /**
     * Routes the editor's prepared event to the startPlayback(EnhanceVideoEditor) overload, which
     * replays queued commands.
     */
    private EnhanceVideoEditor.PreparedListener preparedListener = new EnhanceVideoEditor.PreparedListener() {

        @Override
        public void onPrepared(EnhanceVideoEditor videoEditor) {
            startPlayback(videoEditor);
        }
    };

    private EnhanceVideoEditor.VideoSizeListener videoSizeListener = new EnhanceVideoEditor.VideoSizeListener() {

        @Override
        public void onInfo(EnhanceVideoEditor videoEditor, int width, int height) {
            // A 1920x1080 source gives a scale of 1920 / 1080 ≈ 1.78, keeping the displayed shape
            // equal to the source.
            videoWidth = width;
            videoHeight = height;
            if (surfaceRenderer != null) {
                // 调整横竖屏比例 原图像比例 一样
                surfaceRenderer.setScale((float) videoWidth / videoHeight);
            }
        }
    };
    private EnhanceVideoEditor.FinishedListener finishedListener = new EnhanceVideoEditor.FinishedListener() {

        @Override
        public void onCompletion(EnhanceVideoEditor videoEditor) {
            onEditorFinished(videoEditor);
        }
    };
    private EnhanceVideoEditor.ErrorListener errorListener = new EnhanceVideoEditor.ErrorListener() {

        @Override
        public boolean onError(EnhanceVideoEditor editor, int what, int extra) {
            // Marks playback as ended so that onEditorFinished will not report a final position.
            // Without a listener the error is reported as unhandled (false).
            editorStarted = false;
            completed = true;
            removeCallbacks(progressRunnable);
            return playbackListener != null && playbackListener.onError(EnhancePlaybackView.this, what, extra);
        }
    };

    /**
     * 释放
     */
    public void release() {
        // clearMedia already resets while keeping listeners. The final stopAndRelease(true) also
        // drops the listeners once the renderer is gone.
        stopEditor();
        clearMedia();
        if (surfaceRenderer != null) {
            surfaceRenderer.release();
            surfaceRenderer = null;
        }
        stopAndRelease(true);
    }

    /**
     * Runs under the view's lock, the same lock prepareEditor holds when it calls this with both
     * flags false. That call keeps queued commands and listeners across a rebuild. Only release()
     * passes resetListener true.
     */
    private void reset(boolean resetListener, boolean resetPendingCommand) {
        synchronized (this) {
            releasing = true;
            completed = false;
            if (resetPendingCommand) {
                this.pendingPause = false;
                this.pendingPlay = false;
                seekTime = -1;
            }

            if (videoEditor != null) {
                // Playback is stopped before reset and release so that the editor is not torn down
                // mid-play.
                if (videoEditor.isPlaying()) {
                    videoEditor.stopPlayback();
                }
                videoEditor.reset();
                videoEditor.release();
                videoEditor = null;
                removeCallbacks(progressRunnable);
                prepared = false;
                editorStarted = false;
            }
            if (resetListener) {
                progressRunnable = null;
                playbackListener = null;
                infoListener = null;
            }
            audioNsLevel = 0;
            setKeepScreenOn(false);
            releasing = false;
            // Does nothing unless requestAudioFocus is set.
            releaseAudioFocus();
        }
        System.gc();
    }

    /**
     * Unprepared, it starts preparation and queues the position for startPlayback. If no surface
     * or media is ready yet, surfaceCreated sees seekTime set and prepares then. Prepared, it
     * seeks at once and keeps the offset for the restore in surfaceCreated.
     */
    public void seek(int position, int offset) {
        if (!prepared) {
            prepareEditor();
            seekTime = position;
            seekOffset = offset;
        } else if (videoEditor != null) {
            videoEditor.seekTo(position, offset);
            pendingSeekTime = offset;
        }
    }

    /**
     * completed is set only by the error path and cleared by reset. A normal end therefore reports
     * the duration as the last position before onFinished.
     */
    protected void onEditorFinished(EnhanceVideoEditor videoEditor) {
        if (playbackListener != null) {
            if (!completed) {
                playbackListener.onPositionChanged(this, getDuration());
            }
            playbackListener.onFinished(this);
        }
        removeCallbacks(progressRunnable);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    protected void onViewReady(boolean justCreated, int width, int height) {
        // The native library must be loaded before the GL surface is set up; otherwise this
        // throws.
        if (!NativeLoader.isLoaded()) {
            throw new IllegalStateException("RdVECore not initialized!");
        }
        setEGLContextClientVersion(3);//opengl 3
        setupView(justCreated, width, height);
        // A new renderer is made each time the view becomes ready. Its frame events 1 and 2 reach
        // infoListener as extra codes 3 and 4, with whatever editor exists at that moment.
        surfaceRenderer = new SurfaceRenderer(this);
        surfaceRenderer.setFrameCallback(new SurfaceRenderer.FrameCallback() {
            @Override
            public void onFrameReady(SurfaceRenderer renderer, int what, int arg1, Object obj) {
                if (infoListener != null) {
                    if (what == 1) {
                        infoListener.onExtra(videoEditor, 3, arg1, obj);
                    } else if (what == 2) {
                        infoListener.onExtra(videoEditor, 4, arg1, obj);
                    }
                }
            }
        });
        setRenderer(surfaceRenderer);
    }

    /**
     * A queued seek wins and cancels a queued pause. With nothing queued, it seeks to 0. A queued
     * pause seeks to 0 and pauses. For example, pause() before preparation leaves seekTime -1, so
     * only the pause branch runs. onPrepared comes last, after the state is settled.
     */
    protected void startPlayback(EnhanceVideoEditor videoEditor) {
        synchronized (this) {
            prepared = true;
            editorStarted = false;
            if (seekTime >= 0) {
                seek(seekTime, seekOffset);
                seekTime = -1;
                seekOffset = 0;
                pendingPause = false;
            } else if (!pendingPause && !pendingPlay) {
                this.seek(0, 0);
            }
            if (pendingPlay) {
                pendingPlay = false;
                play();
            }
            if (pendingPause) {
                seek(0, 0);
                pause();
            }
            if (playbackListener != null) {
                playbackListener.onPrepared(this);
            }
        }
    }

    /**
     * Once prepared, the editor validates the level. Before that, values outside 0..3 are refused;
     * for example, 4 returns false and the stored level is unchanged.
     */
    public boolean setAudioNsLevel(int level) {
        if (prepared && videoEditor != null) {
            return videoEditor.setNsLevel(level);
        }
        if (level < 0 || level > 3) {
            return false;
        }
        audioNsLevel = level;
        return true;
    }

    /**
     * Audio is kept in audioObjects so that every later prepareEditor re-adds it. The return value
     * is the live editor's result, or false when only queued.
     */
    public synchronized boolean setAudioObject(AudioObject audioObject, boolean clearOthers) {
        if (clearOthers) {
            if (mediaList != null) {
                // AudioObject items are collected first, so that mediaList is not modified while
                // being iterated.
                ArrayList<M> list = new ArrayList<M>();
                for (M item : mediaList) {
                    if (item instanceof AudioObject) {
                        list.add(item);
                    }
                }
                for (M item : list) {
                    mediaList.removeItem(item);
                }
            }
            audioObjects.clear();
        }
        if (audioObject != null) {
            audioObjects.add(audioObject);
        }
        if (videoEditor != null) {
            return videoEditor.addAudioSource(audioObject, clearOthers);
        }
        return false;
    }

    /**
     * 清空使用的素材
     */
    public void clearMedia() {
        // After the full reset, prepared is false again, so accept starts a fresh list.
        if (mediaList != null) {
            mediaList.releaseAll();
            mediaList.clear();
            mediaList = null;
        }
        audioObjects.clear();
        removeCallbacks(progressRunnable);
        stopAndRelease(false);
    }

    public boolean checkEditorState() {
        if (prepared && videoEditor != null) {
            return videoEditor.refresh();
        }
        return false;
    }

    public int getAudioNsLevel() {
        if (prepared && videoEditor != null) {
            return videoEditor.getNsLevel();
        }
        return audioNsLevel;
    }

    public boolean getAutoRepeat() {
        return autoRepeat;
    }

    /**
     * Reports 0 until prepared, while getDuration below needs only an editor to exist.
     */
    public int getCurrentPosition() {
        if (prepared && videoEditor != null) {
            return videoEditor.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (videoEditor != null) {
            return videoEditor.getDuration();
        }
        return 0;
    }

    public int getGetProgressDelayTime() {
        return progressDelayTime;
    }

    public int getMaximumＷＨ() {
        return maximumWH;
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public EnhanceVideoEditor getVideoEditor() {
        return videoEditor;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isPlaying() {
        return videoEditor != null && videoEditor.isPlaying();
    }

    /**
     * Before preparation it only queues the pause, and startPlayback later seeks to 0 and pauses.
     * When prepared, it also stops progress reporting and lets the screen turn off.
     */
    public void pause() {
        if (!prepared) {
            prepareEditor();
            pendingPause = true;
            return;
        } else if (videoEditor == null) {
            return;
        }
        videoEditor.pausePlayback();
        removeCallbacks(progressRunnable);
        pendingPause = false;
        setKeepScreenOn(false);
    }

    public void play() {
        // force is false, so play also takes audio focus, keeps the screen on and starts progress
        // reporting.
        startPlayback(false);
    }

    /**
     * Stored for the next prepareAsyncInternal, and pushed to a prepared editor immediately.
     */
    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        if (prepared && videoEditor != null) {
            videoEditor.setAutoRepeat(autoRepeat);
        }
    }

    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundColor(int color) {
        // The view's own background stays at 0 and the color goes to the renderer's clear color.
        // Before onViewReady or after release there is no renderer, and the color is not kept.
        super.setBackgroundColor(0);
        if (surfaceRenderer != null) {
            surfaceRenderer.setClearColor(color);
        }
    }

    @Deprecated
    public void setClearFirst(boolean clearFirst) {
    }

    /**
     * 设置 导出分辨率的 比例：宽/高
     */
    public void setFixedAspectRatio(float ratio) {
        // Read only by prepareEditor, so it applies from the next preparation.
        this.fixedAspectRatio = ratio;
    }

    /**
     * Not stored: a call made while there is no renderer has no effect.
     */
    public void setLayoutMode(int layoutMode) {
        if (surfaceRenderer != null) {
            surfaceRenderer.setScaleMode(layoutMode);
        }
    }

    public void setMaximumWH(int maximumWH) {
        // On a 1080x2340 screen, a request of 4000 becomes min(4000, 2340) = 2340, while 640 stays
        // 640.
        maximumWH = Math.min(maximumWH, Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels));
        this.maximumWH = maximumWH;

        if (surfaceRenderer != null) surfaceRenderer.setMaxSize(maximumWH);
    }

    public void setOnInfoListener(EnhanceVideoEditor.InfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * The boolean from onError becomes the return value of the editor's error callback and of
     * prepareEditor's empty-list case.
     */
    public interface PlaybackListener {
        boolean onError(EnhancePlaybackView view, int errorStatus, int extra);

        void onPositionChanged(EnhancePlaybackView view, int position);

        void onFinished(EnhancePlaybackView view);

        void onPrepared(EnhancePlaybackView view);
    }

    public void setOnPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Reposts itself only while playing and a listener is set, so the loop ends by itself once
     * playback stops.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            PlaybackListener listener = playbackListener;
            if (listener != null) {
                listener.onPositionChanged(EnhancePlaybackView.this, getCurrentPosition());
                if (isPlaying()) {
                    postDelayed(this, progressDelayTime);
                }
            }
        }
    };

    /**
     * Asks for permanent focus on the music stream; callers ignore the result.
     */
    private boolean acquireAudioFocus() {
        if (requestAudioFocus) {
            final int result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return true;
            }
        }
        return false;
    }


    private void stopAndRelease(boolean resetListener) {
        this.reset(resetListener, true);
    }


    private void releaseAudioFocus() {
        if (requestAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }


    /**
     * A transient loss pauses and remembers to resume on the next gain. A permanent loss pauses
     * and gives focus up. Focus value 0 only pauses. Other values, such as a transient loss that
     * allows ducking, change nothing.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        private boolean resumeOnGain;

        @Override
        public void onAudioFocusChange(int i) {

            if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (isPlaying()) {
                    pause();
                    resumeOnGain = true;
                } else {
                    return;
                }
            } else if (i == AudioManager.AUDIOFOCUS_GAIN) {
                // 获取音频焦点后继续播放
                if (resumeOnGain) {
                    resumeOnGain = false;
                    play();
                }
            } else if (i == AudioManager.AUDIOFOCUS_LOSS) {
                // 停止播放音频,释放音频焦点
                if (isPlaying()) {
                    pause();
                }
                releaseAudioFocus();
            } else if (i == 0) {
                // AUDIOFOCUS_NONE
                if (isPlaying()) {
                    pause();
                }
            }


        }
    };

    /**
     * Sets which stream the hardware volume keys adjust; it applies only when the view sits
     * directly in an Activity.
     */
    private void setVolumeStream(int streamType) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setVolumeControlStream(streamType);
        }
    }

    /**
     * Used when previewFrameRate is 0 or less: 30 on API 19 and later, 20 below.
     */
    static int defaultFrameRate() {
        if (MimeUtil.isAtLeastApi19()) {
            return 30;
        } else {
            return 20;
        }
    }

    /**
     * 使用 音频焦点
     */
    public void setRequestAudioFocus(boolean requestAudioFocus) {
        this.requestAudioFocus = requestAudioFocus;
    }

    /**
     * Without a prepared editor it queues the play and prepares. force true would skip focus,
     * screen and progress setup; play passes false. Exceptions are printed and swallowed.
     */
    private void startPlayback(boolean force) {
        try {
            if (!prepared || videoEditor == null) {

                pendingPlay = true;
                prepareEditor();

            } else {

                if (!force) {
                    acquireAudioFocus();
                    setKeepScreenOn(true);
                    removeCallbacks(progressRunnable);
                    postDelayed(progressRunnable, progressDelayTime);
                    setVolumeStream(AudioManager.STREAM_MUSIC);
                }

                if (!isPlaying()) {
                    videoEditor.startPlayback();
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /**
     * Returns false without side effects unless the surface is up, no preparation is in flight,
     * reset is not running and media was queued. Pending flags then wait for surfaceCreated. The
     * editor gets its listeners before any media, so no event is missed.
     */
    private synchronized boolean prepareEditor() {
        if (surfaceReady && !editorStarted && !releasing && mediaList != null) {
            if (mediaList.size() <= 0) {
                editorStarted = false;
                completed = true;
                removeCallbacks(progressRunnable);
                // An empty media list ends playback and reports error -275 instead of building an
                // editor.
                return playbackListener != null && playbackListener.onError(this, -275, 0);
            }

            if (infoListener != null)
                infoListener.onExtra(null, 2, 0, null);


            // Discards any previous editor but keeps the queued commands and listeners that the
            // new editor's prepared callback will replay.
            reset(false, false);


            videoEditor = new EnhanceVideoEditor(getContext());

            videoEditor.setOnPreparedListener(preparedListener);
            videoEditor.setOnInfoListener(videoSizeListener);
            videoEditor.setOnCompletionListener(finishedListener);
            videoEditor.setOnErrorListener(errorListener);
            videoEditor.setOnExtraListener(infoListener);

            EnhanceVideoEditor.sortMediaList(mediaList);

            for (int index = 0; index < mediaList.size(); index++) {
                videoEditor.accept(mediaList.get(index));
            }

            for (AudioObject audioObject : audioObjects) {
                videoEditor.addAudioSource(audioObject, false);
            }

            videoEditor.setRenderer(surfaceRenderer);

            videoEditor.setRenderSize(maximumWH);

            videoEditor.setNsLevel(audioNsLevel);
            // With previewFrameRate 0 on API 21, this picks 30.
            int frameRate = previewFrameRate > 0 ? previewFrameRate : EnhancePlaybackView.defaultFrameRate();
            videoEditor.prepareAsyncInternal(autoRepeat, fixedAspectRatio, frameRate, swDecoderSize, editorCreated, getCalcSquare());
            editorStarted = true;
            // prepared stays false until the editor's asynchronous prepared callback runs
            // startPlayback.
            prepared = false;
            return true;
        }
        return false;
    }

    public boolean getCalcSquare() {
        return this.calcSquare;
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    /**
     * Stops without releasing the editor, and hands the volume keys back to the default stream.
     */
    public void stopEditor() {
        if (prepared && videoEditor != null) {
            videoEditor.stopPlayback();
        }
        removeCallbacks(progressRunnable);
        setKeepScreenOn(false);
        setVolumeStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    public void setSWDecoderSize(int swDecoderSize) {
        this.swDecoderSize = swDecoderSize;
    }

    /**
     * Only an ungrouped prev is spliced into mediaList with next, and a grouped next is dropped.
     * With curt null, the list's copy of prev is previewed and kept. A differing curt is removed
     * again afterwards. Playback pauses around the update and resumes in finally, even if the
     * update throws.
     */
    private boolean previewTransition(VisualM curt, VisualM prev, VisualM next, boolean clearTail, boolean padding) {
        if (prepared && videoEditor != null) {

            VisualM curtToPreview = null;
            boolean shouldClear = true;

            if (prev != null) {
                shouldClear = prev.getGroup() == null;
                if (shouldClear) {
                    if (next != null) {
                        if (next.getGroup() != null) {
                            next = null;
                        } else {
                            next.clearSortWeight();
                        }
                    }
                    mediaList.addAfter(prev, next, clearTail);
                    if (curt == null) {
                        curt = (VisualM) mediaList.getById(prev.getId());
                    }
                }
            }

            // shouldClear can be false only when prev is non-null, so prev.getId() is reached only
            // with a prev.
            if (shouldClear || curt == null || prev.getId() != curt.getId()) {
                curtToPreview = curt;
            }
            final boolean resume = videoEditor.isPlaying();
            boolean result;
            try {
                if (resume) {
                    videoEditor.pausePlayback();
                }
                result = videoEditor.updateDataSource(curtToPreview, prev, next, clearTail, padding);
            } finally {
                if (curtToPreview != null && prev != null && curtToPreview.getId() != prev.getId()) {
                    mediaList.removeItem(curtToPreview);
                }
                if (resume) {
                    videoEditor.startPlayback();
                }
            }
            return result;
        }
        return false;
    }

    public boolean previewTransition(VisualM left, VisualM right, boolean clearTail, boolean padding) {
        // With a grouped left, nothing is spliced and curt stays null, so the update receives null
        // as its first argument.
        return previewTransition(null, left, right, clearTail, padding);
    }

    public boolean previewVisual(VisualM vm, boolean padding) {
        // prev is null, so vm is previewed directly and not removed from mediaList afterwards.
        return previewTransition(vm, null, null, false, padding);
    }

    /**
     * Puts the changed state of a group in the preview in place of the old one, or takes the group
     * out when remove is set.
     */
    public boolean refreshGroup(MGroup group, boolean remove) {
        if (prepared && videoEditor != null && group != null) {
            // With remove set the call is updateDataSource(group, null, ...); otherwise group
            // fills both the first and second slots.
            return videoEditor.updateDataSource(group, remove ? null : group, null, false, false);
        }
        return false;
    }

    /**
     * Shows a group in the preview while it plays, the custom drawer joining it as its top child.
     */
    public boolean drawGroup(MGroup group, CustomDrawM drawer, boolean clearTail, boolean padding) {
        if (prepared && videoEditor != null && group != null) {
            // The drawer is added only when a prepared editor exists, just before the group is
            // sent to it.
            group.addChild(drawer);
            return videoEditor.updateDataSource(null, group, null, clearTail, padding);
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Runs the full release when the view is collected, even if the caller never did.
            release();
        } finally {
            super.finalize();
        }
    }

    @Override
    public boolean accept(M item) {
        synchronized (this) {
            // Media can be queued only while unprepared; reset or clearMedia makes prepared false
            // again.
            if (prepared || item == null) {
                return false;
            }
            if (mediaList == null) {
                mediaList = new EnhanceVideoEditor.MediaList();
            }
            return mediaList.add(item);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        surfaceReady = true;

        // If releaseOnDetach is set or any command is queued, the editor is rebuilt. Otherwise a
        // kept editor gets the new renderer back and re-seeks to its current position, using the
        // last live seek offset.
        if (releaseOnDetach || pendingPlay || seekTime != -1 || pendingPause) {
            prepareEditor();
        } else if (videoEditor != null) {
            videoEditor.setRenderer(surfaceRenderer);
            int at = getCurrentPosition();
            seek(at, pendingSeekTime);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // A full reset that keeps the listeners but drops queued commands, so the next surface
        // does not replay them.
        if (releaseOnDetach) {
            stopAndRelease(false);
        } else if (videoEditor != null) {
            if (videoEditor.isPlaying()) {
                videoEditor.pausePlayback();
            }
            videoEditor.setRenderer((SurfaceRenderer) null);
        }
        if (surfaceRenderer != null) {
            // The renderer is notified before the base class handles destruction.
            surfaceRenderer.onSurfaceDestroyed(null);
        }
        super.surfaceDestroyed(holder);
    }
}
