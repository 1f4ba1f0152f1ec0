package com.rd.recorder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class RdMediaPlayer {
    /**
     * Interface definition of a callback to be invoked when the media source is ready for playback.
     */
    public interface OnPreparedListener {
        void onPrepared(RdMediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked when playback of a media source has completed.
     */

    public interface OnCompletionListener {
        void onCompletion(RdMediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked when the video size is known or updated.
     */
    private  interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(RdMediaPlayer mp, int width, int height);
    }
    /**
     * Interface definition of a callback to be invoked to communicate some info and/or warning about the media or its playback.
     */

    public interface OnInfoListener {
        boolean onInfo(RdMediaPlayer mp, int what, int extra);
    }
    /**
     * Progress
     */
    public interface OnProgressListener {
        void onProgress(int progress);
    }

    /**
     * Shared by every player and never reset: each prepared event takes the current value as its
     * audio mix index and then adds one, so the first player prepared gets 1, the second 2, and so
     * on.
     */
    private static int preparedCount = 1;
    /**
     * Interface definition of a callback to be invoked when an error occurs during playback or setup.
     */
    public interface OnErrorListener {
        boolean onError(RdMediaPlayer mp, int what, int extra);
    }
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null) {
                progressListener.onProgress(getCurrentPosition());
            }

            // Removing before reposting keeps at most one pending tick, so a second start() does
            // not double the rate. Ticks repeat every 300 ms until pause, stop, reset, release,
            // completion or error removes them.
            if (eventHandler != null) {
                eventHandler.removeCallbacks(progressRunnable);
                eventHandler.postDelayed(progressRunnable, 300);
            }
        }
    };
    /**
     * Nonzero selects the native path everywhere; when zero, calls fall back to mediaPlayer, and
     * when both are absent most calls do nothing.
     */
    private long nativePointer;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnErrorListener errorListener;
    private OnProgressListener progressListener;
    private OnInfoListener infoListener;
    /**
     * Size starts at 1 by 1 and goes back to that on reset or release until a prepared or
     * size-changed event reports real values.
     */
    private int videoWidth = 1, videoHeight = 1;
    private boolean prepared;

    private MediaPlayer mediaPlayer;

    private EventHandler eventHandler;

    private boolean dropFrame;
    public RdMediaPlayer() {
        // Runs the static native init on every construction, not once per class.
        native_init();
    }

    @Override
    protected void finalize() {
        // Native cleanup runs only while a native pointer is held.
        if (nativePointer != 0) {
            native_finalize();
        }
    }

    private final void resetState() {
        videoWidth = videoHeight = 1;
    }

    /**
     * 创建事件处理器并初始化本地播放器
     */

    private void initPlayer() {
        Looper looper;
        // Events and progress callbacks run on the calling thread's looper if it has one,
        // otherwise on the main thread.
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }

        // Passed as a weak reference, so this reference alone does not keep the player reachable.
        native_setup(new WeakReference<RdMediaPlayer>(this), LiveRecorder.getInstance().isDebugEnabled());
    }


    private static final native void native_init();

    private final native void native_finalize();

    /**
     * Initialize player
     */

    private final native void native_setup(Object mediaplayer_this, boolean debug);

    /**
     * 设置改变音乐混合目标
     *
     * @param index 序号，从1开始
     */
    public void setAudioMixIndex(int index) {
        native_setAudioMixIndex(index);
    }

    private native void native_setAudioMixIndex(int index);

    /**
     * 静音
     *
     * @param on
     */
    private native void native_mute(boolean on);

    private native void native_enableDropFrame(boolean on);
    /**
     * 开始
     */
    private native void native_start();

    /**
     * 停止
     */
    private native void native_stop();

    private native void native_pause();

    /**
     * 准备好
     */

    private native void native_prepareAsync();

    private native void native_seekTo(int time_ms);

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native boolean native_isPlaying();

    /**
     * Static and synchronized, so snapshot calls are serialized across all player instances.
     */
    private static synchronized native boolean native_getSnapshot(long pointer, Bitmap bitmap, boolean enabled);

    private native void native_release();

    /**
     * 重置
     */

    private native void native_reset();

    /**
     * 设置数据源
     *
     * @param path
     */

    private native void native_setDataSource(String path);

    /**
     * 设置自动重复播放
     *
     * @param repeat
     */

    private native void native_setAutoRepeat(boolean repeat);

    /**
     * 设置视频输出窗口
     */

    private native void native_setVideoSurface(Surface surface);

    /**
     * 设置时间
     *
     * @param startTime
     * @param endTime
     */

    private native void native_setTimeRange(int startTime, int endTime);

    /**
     * 设置时间缩放
     */

    private native void native_setRateRange(long streamBeginTime, long timelineBeginTime, float rate);

    private native void native_setVideoMixTarget(boolean gif, float centerX, float centerY, float sc, float rotateDegree, boolean circlePlay);

    private native void native_setVideoMixTargetOff(float scissor);

    /**
     * 释放播放器
     */

    public void release() {
        logAction("release");
        resetState();

        LiveRecorder.getInstance().removePlayer(this);

        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        videoSizeListener = null;
        progressListener = null;

        // Only one backend is released: the native one takes precedence over mediaPlayer.
        if (nativePointer != 0) {
            native_release();
        } else if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Stops pending progress ticks so no progress callback fires after release; the listeners
        // are already cleared above.
        if (eventHandler != null)
            eventHandler.removeCallbacks(progressRunnable);

        // Only a request to the runtime; collection is not guaranteed.
        System.gc();
    }

    /**
     * 重置
     */

    public final void reset() {
        logAction("reset");
        // Progress ticks stop before the backend is reset, then the size goes back to 1 by 1.
        if (eventHandler != null)
            eventHandler.removeCallbacks(progressRunnable);

        if (nativePointer != 0) {
            native_reset();
        } else if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        resetState();
    }

    /**
     * 异步准备
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public final void prepareAsync() throws IllegalStateException {
        // Does nothing when neither backend exists, so no prepared event will follow.
        if (nativePointer != 0) {
            native_prepareAsync();
        } else if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * 开始播放
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public final void start() throws IllegalStateException {
        logAction("start");

        if (nativePointer != 0) {
            native_start();
            if (eventHandler != null)
                eventHandler.postDelayed(progressRunnable, 100);
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
            if (eventHandler != null)
                eventHandler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * 停止
     *
     * @throws IllegalStateException
     */
    public final void stop() throws IllegalStateException {
        logAction("stop");

        if (nativePointer != 0) {
            native_stop();
            if (eventHandler != null)
                eventHandler.removeCallbacks(progressRunnable);
        } else if (mediaPlayer != null) {
            mediaPlayer.stop();
            if (eventHandler != null)
                eventHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * 暂停
     *
     * @throws IllegalStateException
     */

    public final void pause() throws IllegalStateException {
        logAction("pause");

        if (nativePointer != 0) {
            native_pause();
            if (eventHandler != null)
                eventHandler.removeCallbacks(progressRunnable);
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (eventHandler != null)
                eventHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Checks whether the player is playing.
     *
     * @return true if currently playing, false otherwise
     */

    public final boolean isPlaying() {
        if (nativePointer != 0) {
            return native_isPlaying();
        } else if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        // Returns false when neither backend exists.
        return false;
    }

    /**
     * Sets the data source as a path.
     *
     * @param path the path of the video to play
     */

    public final void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        prepareDataSource(path, false);
    }

    /**
     * @param looping if true, the loop will be started. Otherwise, the loop will be stoped.
     */

    public final void setLooping(boolean looping) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        native_setAutoRepeat(looping);
    }

    /**
     * @param startTime
     * @param durationTime
     */

    public final void setPlayRange(int startTime, int durationTime) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        native_setTimeRange(startTime, durationTime);
    }

    /**
     * 初始化并准备数据源
     *
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */

    private void prepareDataSource(String datasource, boolean debug) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

        // A null path throws NullPointerException here, before any setup.
        final String source = datasource.trim();

        // Each call builds a new event handler and runs native setup again.
        initPlayer();

        if (nativePointer != 0) {
            // Native source setup runs only when the native pointer is nonzero, and the drop-frame
            // flag is passed before the source.
            native_enableDropFrame(dropFrame);
            native_setDataSource(source);
        }
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */

    public final void seekTo(int msec) throws IllegalStateException {
        logAction("seekTo:" + msec);

        if (nativePointer != 0) {
            native_seekTo(msec);
        } else if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public final int getCurrentPosition() {
        if (nativePointer != 0) {
            return native_getCurrentPosition();
        } else if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        // Returns -1 when neither backend exists.
        return -1;
    }

    /**
     * Register a callback to be invoked when the media source is ready for playback.
     */

    public final void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * Register a callback to be invoked when playback has completed.
     */

    public final void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Register a callback to be invoked when an error occurs during playback or setup.
     */

    public final void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Register a callback to receive the playback position.
     */

    public final void setOnProgressListener(OnProgressListener onProgressListener) {
        this.progressListener = onProgressListener;
    }

    /**
     * Register a callback to be invoked when an info/warning is available.
     */

    public final void setOnInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Non-static inner class holding a strong reference to the player, so queued messages keep the
     * player reachable until handled.
     */
    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {
        private RdMediaPlayer player;

        public EventHandler(RdMediaPlayer mp, Looper looper) {
            super(looper);
            player = mp;
        }

        @Override
        public void handleMessage(Message msg) {

            // Once the native pointer is zero, queued events are dropped with a warning.
            if (player.nativePointer == 0) {
                Log.w("RdMediaPlayer", "mediaplayer went away with unhandled events");
                return;
            }

            switch (msg.what) {
                // Message 0 is ignored.
                case 0:
                    break;

                // prepared: arg1/arg2 carry the video size
                case 1:
                    videoWidth = msg.arg1;
                    videoHeight = msg.arg2;

                    prepared = true;
                    // The index comes from the static counter, so it depends on the order in which
                    // all players become prepared, not on this instance.
                    setAudioMixIndex(preparedCount);
                    preparedCount++;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(player);
                        // The player is added to LiveRecorder only when a prepared listener is
                        // set; release() removes it either way.
                        LiveRecorder.getInstance().addPlayer(RdMediaPlayer.this);
                    }
                    break;

                // video size changed
                case 5:

                    videoWidth = msg.arg1;
                    videoHeight = msg.arg2;
                    if (videoSizeListener != null)
                        videoSizeListener.onVideoSizeChanged(player, videoWidth, videoHeight);
                    break;

                // info; code 700 is not logged
                case 200:
                    // Code 700 is still forwarded to the info listener; it is only kept out of the
                    // log.
                    if (msg.arg1 != 700) {
                        Log.i("RdMediaPlayer", "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                    }
                    if (infoListener != null) {
                        infoListener.onInfo(player, msg.arg1, msg.arg2);
                    }
                    // No real default action so far.
                    break;

                // playback complete
                case 2:
                    if (completionListener != null) {
                        completionListener.onCompletion(player);
                    }
                    // Removes ticks from this handler, the one that started them, as long as it is
                    // still the current one.
                    if (eventHandler != null)
                        removeCallbacks(progressRunnable);
                    break;

                // error
                case 100:
                    Log.e("RdMediaPlayer" , nativePointer + "->Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    // An error clears the prepared flag and stops progress ticks after the
                    // listener runs.
                    prepared = false;
                    if (errorListener != null) {
                        errorListener.onError(player, msg.arg1, msg.arg2);
                    }
                    if (eventHandler != null)
                        removeCallbacks(progressRunnable);
                    break;

                // Unrecognized message codes are logged and otherwise ignored.
                default:
                    Log.e("RdMediaPlayer" ,"Unknown message type " + msg.what);
                    break;
            }
        }
    }

    private void logAction(String action) {
        if (LiveRecorder.getInstance().isDebugEnabled()) {
            Log.d("RdMediaPlayer", action);
        }
    }

}
