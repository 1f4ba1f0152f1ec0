/*
 * Drives a single shared camera recorder that writes either to a local file or to a live push
 * stream, and turns the recorder's broadcast events into RecorderListener callbacks. The call
 * order is: initSdk stores the application context, prepare builds the camera view and registers
 * the event receiver (state 0), and startRecord picks a route from the url. A path or ".mp4"
 * records locally, an rtmp/rtsp url pushes directly after a license check, and any other value
 * asks the server for a push address and waits for a one-shot broadcast. dispatchRecord hands each
 * start to the view, and the anonymous ResultIntentFactory reacts to begin, fail, progress and end
 * events by reporting, retrying through ShotTimer, or ending the session with stopSession. Two
 * main-thread runnables share the session flags: a keep-alive that re-marks the live id every
 * minute, and a 15-second forced exit armed by reconnect.
 */
package com.rd.recorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.device.DensityUtils;
import app.device.DeviceFilter;
import app.device.Logger;
import app.device.TaskExecutor;

import com.rd.auth.LiveApi;
import com.rd.auth.RdAuth;
import com.rd.recorder.param.AudioParams;
import com.rd.recorder.param.RenderConfig;
import com.rd.recorder.api.AudioFilter;
import com.rd.recorder.api.PcmDataListener;
import com.rd.recorder.api.FilterChain;
import com.rd.recorder.api.RecordConfig;
import com.rd.recorder.api.RecorderListener;
import com.rd.recorder.api.StatusListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRecorder {
    /**
     * Created lazily by getInstance; DebugLog also reads it, so logging can create it.
     */
    private static LiveRecorder instance;
    public String logTag = "RecorderCore";
    private RelativeLayout container;
    /**
     * Built once by initMessageListener, registered in prepare, unregistered by
     * unregisterMessageReceiver, and set to null by exit so the next prepare builds a fresh one.
     */
    private ResultIntentFactory messageReceiver = null;
    /**
     * One-shot receiver for the server's push-address reply. startRecord registers it on the
     * application context for every uid request, and it unregisters itself after the first
     * matching broadcast.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action literal must match the IntentFilter that startRecord registers; the
            // "pushrtmpdata" extra carries the JSON that onPushResponse parses.
            if (intent.getAction().equals("thisrdjnirtmp推流地址")) {
                onPushResponse(intent.getStringExtra("pushrtmpdata"));
                context.unregisterReceiver(pushReceiver);
            }
        }
    };
    /**
     * Bound to the main looper, so keepAliveTask, forcedExitTask and notifyRecordEvent callbacks
     * all run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CameraCoderBaseView recorderView;
    /**
     * Read only through getTimeoutUs, which clamps it to 1..30 seconds.
     */
    private int timeoutSeconds = 5;
    private RecorderListener recordListener;
    private Context appContext;
    private boolean debugEnabled;
    private FilterChain eventCallback;
    private PcmDataListener dataCallback;
    private RecorderStub secondaryRecorder;
    private LiveConfig config = new LiveConfig();
    /**
     * -1 before prepare and after exit, 0 once prepare has run (the camera-view path); 2 routes
     * dispatch, stop and isActive to secondaryRecorder instead.
     */
    private int state = -1;
    /**
     * Set from the enableSnapshot flag in startPushStream. When the live begin arrives a
     * screenshot is taken, and onScreenshot clears the flag and hands the image to onFileSaved for
     * upload.
     */
    private boolean snapshotPending = false;
    boolean snapshotEnabled = true;
    /**
     * First posted 10 s after a push starts, then reposts itself every 60 s while the session is
     * marked live or the recorder reports active. Local files and empty ids skip the server mark
     * but still keep the loop alive.
     */
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            if (liveActive || isActive()) {
                if (!localFile && !TextUtils.isEmpty(liveId))
                    LiveApi.markLiveRecording(liveId);
                // Removing before reposting keeps at most one copy of the task queued, even when
                // scheduleKeepAlive has posted it again.
                handler.removeCallbacks(keepAliveTask);
                handler.postDelayed(keepAliveTask, 60000);
            } else
                handler.removeCallbacks(keepAliveTask);
        }
    };
    /**
     * When null, retry checks call ShotTimer.checkTimeout directly on the event thread; otherwise
     * readiness is awaited on TaskExecutor first.
     */
    private ReadyCheck reconnectGuard;
    /**
     * Armed for 15 s by reconnect and cancelled by every receiver callback that shows the recorder
     * answered. If it fires while nothing is recording, the session is ended and stopInternal
     * reports the timeout.
     */
    private Runnable forcedExitTask = new Runnable() {
        @Override
        public void run() {
            if (!isActive()) {
                liveActive = false;
                DebugLog.log(toString() + "onForcedExitRunnable--" + liveActive + isActive());
                stopInternal(true, true);
            }
        }
    };
    /**
     * Guards unregisterMessageReceiver so the receiver is unregistered at most once per
     * registration.
     */
    private boolean receiverRegistered = false;
    /**
     * When set, createEncoder builds a fresh overlay through its Context constructor in preference
     * to the stored instance; setEncoder clears it.
     */
    private Class<?> customEncoderClass;
    private OsdOverlay encoder;
    /**
     * bitrateSetting, gopSetting and profile are combined by getPackedFlags; exit resets all three
     * to 0.
     */
    private int bitrateSetting = 0;
    private int gopSetting = 0;
    private float volume = 0.5f;
    private int profile = 0;
    /**
     * Source list for mediaPlayerArray; every add or remove rebuilds the array snapshot through
     * refreshPlayers.
     */
    private ArrayList<RdMediaPlayer> mediaPlayers = null;
    private RdMediaPlayer[] mediaPlayerArray = null;
    private boolean muted = false;
    private int quality = 50;
    private String pushUrl;
    boolean flipped = false;
    boolean previewEnabled = true;
    RectF cropRect = null;
    float cropZoom = 0;
    float[] filterMatrix = null;
    boolean paused = false;
    /**
     * Server id of the current live session: null after resetState or for local files, "" once a
     * session ends or the push address fails. Keep-alive, screenshot upload and the server marks
     * all key on it.
     */
    String liveId;
    private AudioFilter extraCallback = null;
    private String videoTag;
    private int mode = -1;
    /**
     * Returned directly by getExtras, so callers share this map; insertion order is preserved.
     */
    private LinkedHashMap<String, String> extras = new LinkedHashMap<String, String>();
    /**
     * True only for local-file recordings: it suppresses the keep-alive mark, reports zero latency
     * in progress events, and makes reconnect refuse to retry.
     */
    boolean localFile = false;
    /**
     * Set true when a fresh push starts and cleared by reconnect and at the end of
     * onLiveRecordBegin. A successful begin with it true is reported as onStart; without it, as
     * ErrorListener code 3.
     */
    boolean reconnecting = false;
    /**
     * Lets reconnect send its notice and server mark only once per drop. A -10 failure sets it
     * back to true; stopSession sets it to false.
     */
    private boolean firstAttempt = true;
    private boolean liveActive = false;

    public LiveRecorder() {
        new SparseArray<>();
        // videoTag is passed to each CameraTextureView that createRecorderView builds; exit sets
        // it back to null.
        videoTag = null;
    }

    /**
     * Returns the one shared recorder, creating it on first use; exit resets its fields but keeps
     * the same object.
     */
    public static LiveRecorder getInstance() {
        if (instance == null)
            instance = new LiveRecorder();
        return instance;
    }

    /**
     * Builds the event receiver only if none exists, so repeated prepare calls reuse the same
     * callbacks. Each callback maps one recorder event onto RecorderListener calls and the
     * session-ending logic.
     */
    private void initMessageListener() {
        if (messageReceiver == null) {
            messageReceiver = new ResultIntentFactory() {
                // startTime is the wall-clock time of the last live begin, used for latency.
                // lastReported is the highest progress time already forwarded, so repeated or
                // earlier ticks are dropped.
                private long startTime = 0, lastReported = 0;


                @Override
                public void onAttach(Context context) {
                }

                @Override
                public void onInit() {
                }

                // result >= 1 means the live stream started; anything lower is a start failure
                // whose handling depends on network state and on whether this was a fresh start.
                @Override
                public void onLiveRecordBegin(Context context, int result, String message) {
                    handler.removeCallbacks(forcedExitTask);
                    startTime = System.currentTimeMillis();
                    lastReported = 0;
                    // Takes the cover snapshot requested by startPushStream. The preview height
                    // and width are passed as the image width and height, with quality 60.
                    if (snapshotPending) {
                        String path = FileNamer.createPath("jpg");
                        RenderConfig config = LiveRecorder.this.config.getRenderConfig();
                        takeScreenshot(true, path, config.getPreviewHeight(), config.getPreviewWidth(), 60);
                    }
                    boolean reconnectDone = false;
                    // On success, a fresh start (reconnecting true) gets onStart. A restart driven
                    // by reconnect is reported only to ErrorListener implementations, as code 3.
                    if (result >= 1) {
                        if (reconnecting) {
                            if (recordListener != null)
                                recordListener.onStart(result, message);
                        } else if (recordListener != null) {
                            if (recordListener instanceof ErrorListener)
                                ((ErrorListener) recordListener).onError(3,
                                        "重连成功!");
                        }
                    } else {
                        // Network type 0 is treated as no connection, and for -10 and -8 the
                        // message is replaced with a fixed disconnection text.
                        int deviceType = DensityUtils.getNetworkType(context
                                .getApplicationContext());
                        if (deviceType == 0)
                            message = "网络断开,直播已中断!";
                        if (result == -10) {
                            if (deviceType == 0)
                                message = "网络断开,无法直播!";
                        } else if (result == -8) {
                            if (deviceType == 0)
                                message = "网络已断开,无法直播!";
                        }
                        // With no network the failure is only reported; the session is not ended
                        // here.
                        if (deviceType == 0) {
                            DebugLog.log(toString() + "onLiveRecordBegin" + result
                                    + ",.,," + message + "-UNCONNECTED");
                            if (recordListener != null)
                                recordListener.onStart(result, message);
                        } else {

                            // With a network, a failed fresh start or any code other than -8 ends
                            // the session. A -8 during a restart retries through ShotTimer
                            // instead.
                            if (reconnecting || result != -8) {
                                stopSession(true);
                                if (recordListener != null)
                                    recordListener.onStart(result, message);
                            } else {
                                // reconnectDone is true only when no guard is set, in which case
                                // the timeout check runs immediately on this thread.
                                if (reconnectGuard != null)
                                    reconnectDone = false;
                                else
                                    reconnectDone = true;
                                if (reconnectDone) {
                                    ShotTimer.checkTimeout();
                                } else {
                                    // With a guard, readiness is waited for on a background thread
                                    // before the timeout check, so this callback does not block.
                                    TaskExecutor.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (reconnectGuard.isReady()) {
                                                ShotTimer.checkTimeout();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Cleared after every begin, so any later begin for this session is treated as
                    // a restart.
                    if (reconnecting)
                        reconnecting = false;
                }

                @Override
                public void onLocalRecordBegin(Context context, int result, String message) {
                    // Resets the progress high-water mark so a new local file reports from zero.
                    lastReported = 0;
                    if (recordListener != null)
                        recordListener.onStart(result, message);
                }

                @Override
                public void onScreenshot(Context context, int result, String message) {
                    // A pending live-start snapshot is routed to upload; any other screenshot
                    // result goes to StatusListener implementations as a warning.
                    if (snapshotPending) {
                        snapshotPending = false;
                        onFileSaved(message);
                    } else if (recordListener != null) {
                        if (recordListener instanceof StatusListener)
                            ((StatusListener) recordListener)
                                    .onWarning(result, message);
                    }
                }

                @Override
                public void onLiveRecordFailed(final Context context, int result,
                                 String message) {
                    // Example: result -10 with a connection present resets ShotTimer; with no
                    // guard, checkTimeout returning -1 ends the session and reports onStop(-10,
                    // message). Any other value leaves the retry running.
                    handler.removeCallbacks(forcedExitTask);
                    startTime = 0;
                    lastReported = 0;
                    int deviceType = DensityUtils.getNetworkType(context
                            .getApplicationContext());
                    if (result == -10 && deviceType == 0)
                        message = "网络断开,直播已中断!";
                    // Without a network the session ends immediately and onStop is reported,
                    // whatever the code.
                    if (deviceType == 0) {
                        stopSession(true);
                        if (recordListener != null)
                            recordListener.onStop(result, message);
                        return;
                    }
                    if (result == -10) {
                        // Sets firstAttempt so the next reconnect sends its notice again, and
                        // resets the retry timer before checking it.
                        firstAttempt = true;
                        ShotTimer.resetTimer();
                        boolean reconnectDone;
                        if (reconnectGuard != null)
                            reconnectDone = false;
                        else
                            reconnectDone = true;
                        if (reconnectDone) {

                            if (ShotTimer.checkTimeout() == -1) {
                                stopSession(true);
                                if (recordListener != null)
                                    recordListener.onStop(result, message);
                            }
                        } else {
                            // ErrorRunnable carries the code and message to the background check,
                            // which waits on reconnectGuard.
                            TaskExecutor.execute(new ErrorRunnable(result, message));
                        }
                    } else {
                        // Failure codes other than -10 are not retried.
                        stopSession(true);
                        if (recordListener != null)
                            recordListener.onStop(result, message);
                    }
                }

                @Override
                public void onLocalRecordEnd(Context context, int result, String message) {
                    if (recordListener != null)
                        recordListener.onFinish(result, message);
                }

                @Override
                public void onLiveRecordEnd(Context context, int result, String message) {
                    // The end is only forwarded as onFinish; the server-side session is not ended
                    // here.
                    handler.removeCallbacks(forcedExitTask);
                    DebugLog.log(toString() + "onLiveRecordEnd" + result + ",.,,"
                            + message);
                    if (recordListener != null)
                        recordListener.onFinish(result, message);
                }

                @Override
                public void onLocalRecordFailed(Context context, int result, String message) {
                    DebugLog.log(toString() + "onLocalRecordFailed->" + result
                            + ",.,," + message);
                    lastReported = 0;
                    if (recordListener != null)
                        recordListener.onStop(result, message);
                }

                @Override
                public void onExtraMessage(Context context, int result, String message) {

                }

                @Override
                public void onStatusMessage(int result, String message) {
                    // Code -23 ends the session before ErrorListener implementations are told.
                    handler.removeCallbacks(forcedExitTask);
                    if (result == -23)
                        stopSession(true);
                    if (recordListener != null
                            && recordListener instanceof ErrorListener)
                        ((ErrorListener) recordListener).onError(result,
                                message);

                }

                // Every error ends the session and is reported as onStop.
                @Override
                public void onError(int result, String message) {
                    handler.removeCallbacks(forcedExitTask);
                    DebugLog.log(toString() + "onError->" + result + ",.,,"
                            + message);
                    stopSession(true);
                    if (recordListener != null)
                        recordListener.onStop(result, message);
                }

                // Forwards progress only when currentMs moves forward. Example: startTime 10000
                // ms, now 15500, currentMs 5000 gives a latency of 500. Local files always report
                // 0, and negative values are clamped to 0.
                @Override
                public void onRecordProgress(Context context, int currentMs, int direction) {
                    if (currentMs > lastReported) {
                        lastReported = currentMs;
                        int delta = localFile ? 0
                                : (int) (System.currentTimeMillis() - startTime
                                - currentMs);
                        if (recordListener != null)
                            recordListener.onProgress(currentMs, direction,
                                    (delta > 0 ? delta : 0));
                    }
                }

                // A notice cancels the pending forced exit and is forwarded as onResume.
                @Override
                public void onRecordNotice(int result, String message) {
                    handler.removeCallbacks(forcedExitTask);
                    if (recordListener != null)
                        recordListener.onResume(result, message);
                }

                // Holds the failure code and message for the background retry check that
                // onLiveRecordFailed schedules.
                class ErrorRunnable implements Runnable {
                    private int code;
                    private String message;

                    public ErrorRunnable(int result, String message) {
                        this.code = result;
                        this.message = message;
                    }

                    @Override
                    public void run() {
                        // Only when the guard reports ready is the timeout checked, and -1 ends
                        // the session.
                        if (reconnectGuard.isReady()) {
                            if (ShotTimer.checkTimeout() == -1) {
                                stopSession(true);
                                if (recordListener != null)
                                    recordListener.onStop(code, message);
                            }
                        }
                    }
                };
            };
        }
    }

    /**
     * Once a view exists, its type decides; before that, the device's native support does.
     */
    private boolean isNativeMode() {
        if (this.recorderView != null) {
            if (this.recorderView instanceof CameraTextureView)
                return true;
            return false;
        }
        if (DensityUtils.isNativeSupported()) {
            return true;
        } else
            return false;
    }

    private void resetCrop() {
        this.cropRect = null;
        this.cropZoom = 0;
    }

    /**
     * Applies only to CameraPreviewView. Negative padding enlarges the preview past the container
     * so it fills it at the video's aspect ratio. Example: a 1080x1920 container with 640x480
     * video rotated 90° becomes 480x640 (ratio 1.33 < 1.78). The scaled width is 480·1920/640 =
     * 1440, so left and right padding are -180.
     */
    private void updatePreviewPadding() {
        if (this.recorderView == null || !(this.recorderView instanceof CameraPreviewView))
            return;
        if (this.container == null)
            return;
        int width = this.container.getWidth();
        int height = this.container.getHeight();
        RenderConfig config = this.recorderView.getVideoConfig();
        int videoWidth = config.getPreviewWidth(), videoHeight = config.getPreviewHeight();
        // At 90° or 270° the preview's width and height swap before the ratios are compared.
        if (this.recorderView.getCameraRotation() % 180 != 0) {
            videoWidth = config.getPreviewHeight();
            videoHeight = config.getPreviewWidth();
        }
        float videoRatio = (float) ((videoHeight + 0.0) / (videoWidth + 0.0));
        float surfaceViewRatio = (float) ((height + 0.0) / (width + 0.0));
        Rect padding = new Rect();
        // Video taller than the container: it is scaled to the container width and the overflow is
        // split between top and bottom.
        if (videoRatio > surfaceViewRatio) {
            int tmpHeight = (int) ((width / ((videoWidth + 0.0))) * videoHeight);
            tmpHeight = -((tmpHeight - height) / 2);
            padding.left = 0;
            padding.top = tmpHeight;
            padding.right = 0;
            padding.bottom = tmpHeight;
        } else {
            int tmpWidth = (int) (videoWidth * ((float) ((height + 0.0) / (videoHeight + 0.0))));
            tmpWidth = -((tmpWidth - width) / 2);
            padding.left = tmpWidth;
            padding.top = 0;
            padding.right = tmpWidth;
            padding.bottom = 0;
        }
        this.container.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Clears the per-session fields before each startRecord; queued handler tasks are left
     * untouched.
     */
    private void resetState() {
        this.localFile = false;
        this.snapshotPending = false;
        this.liveId = null;
        this.pushUrl = null;
        this.firstAttempt = true;
        this.liveActive = false;
        this.reconnecting = false;
    }

    /**
     * The first keep-alive fires 10 s after the push starts; keepAliveTask then reschedules itself
     * every 60 s.
     */
    private void scheduleKeepAlive() {
        this.handler.postDelayed(this.keepAliveTask, 10000);
    }

    public boolean isConfigReady() {
        return this.getConfig().isReady();
    }

    /**
     * Clamps to 1..30 seconds and converts to microseconds. Example: 5 gives 5,000,000, 0 gives
     * 1,000,000, and 45 gives 30,000,000.
     */
    int getTimeoutUs() {
        return Math.min(30, Math.max(this.timeoutSeconds, 1)) * 1000000;
    }

    void onReconnectTimeout() {
        // The message shows ShotTimer's timeout in whole seconds, and the session is then ended.
        this.broadcastMessage("reconnect timeout,"
                + ShotTimer.getTimeoutMillis() / 1000 + "second!");
        this.stopSession(true);
    }

    /**
     * Lighter than exit: it drops the view and receiver but keeps the listener, container and
     * configuration.
     */
    public void release() {
        if (this.recorderView != null) {
            this.recorderView.pauseView();
            this.recorderView = null;
        }
        if (this.container != null) {
            this.container.removeAllViews();
            unregisterMessageReceiver();
        }
    }

    /**
     * mediaPlayers must be non-null here; addPlayer creates it and removePlayer checks it. The
     * view rebinds to the new array, and a CameraTextureView is restarted through onStart2.
     */
    private void refreshPlayers() {
        this.mediaPlayerArray = new RdMediaPlayer[this.mediaPlayers.size()];
        this.mediaPlayers.toArray(this.mediaPlayerArray);
        CameraCoderBaseView view = this.recorderView;
        if (view != null)
            view.bindPlayers();
        if (view != null && (view instanceof CameraTextureView)) {
            view.onStart2();
        }
    }

    /**
     * profile takes bits 0–7, bitrateSetting bits 8–15 and gopSetting bits 16 and up. Example: 1,
     * 2 and 3 pack to 1 | 512 | 196608 = 197121. The lower two fields must stay under 256 or they
     * spill into the next field.
     */
    public int getPackedFlags() {
        return this.profile | (this.bitrateSetting << 8)
                | (this.gopSetting << 16);
    }

    public float getVolume() {
        return this.volume;
    }

    FilterChain getEventCallback() {
        return this.eventCallback;
    }

    PcmDataListener getDataCallback() {
        return this.dataCallback;
    }

    int getMode() {
        return this.mode;
    }

    Map<String, String> getExtras() {
        return this.extras;
    }

    public void stopRecording() {
        // Ends the session on the server (terminated = true) without the timeout report.
        this.stopInternal(true, false);
    }

    public boolean isStreaming() {
        // Returns the view's isSupported result, or false when there is no view.
        if (this.recorderView != null)
            return this.recorderView.isSupported();
        return false;
    }

    public boolean hasEncoder() {
        if (this.customEncoderClass != null)
            return true;
        return this.encoder != null;
    }

    /**
     * With secondaryRecorder set, only that recorder is stopped and the view-side cleanup below is
     * skipped. The finally block always requests garbage collection and finalization.
     */
    public void exit() {
        try {
            this.state = -1;
            this.flipped = false;
            this.dataCallback = null;
            this.dataCallback = null;
            this.bitrateSetting = 0;
            this.profile = 0;
            this.gopSetting = 0;
            this.volume = 0.5f;
            // Must run before the container is set to null, because unregistering reads the
            // context from the container.
            unregisterMessageReceiver();
            this.recordListener = null;
            this.receiverRegistered = false;
            if (this.secondaryRecorder != null) {
                this.secondaryRecorder.stop();
            } else {
                if (this.recorderView != null) {
                    this.recorderView.pauseView();
                    this.recorderView = null;
                }
                // Ends the server session and clears the saved live id and push-url preferences.
                stopSession(true);
                this.customEncoderClass = null;
                this.encoder = null;
                FaceOverlay.showMessage((String) null);
                FaceOverlay.release();
                if (this.container != null) {
                    this.container.removeAllViews();
                    this.container = null;
                }
                this.resetCrop();
                if (this.mediaPlayers != null) {
                    this.mediaPlayers.clear();
                    this.mediaPlayers = null;
                }
                if (this.mediaPlayerArray != null)
                    this.mediaPlayerArray = null;
                this.messageReceiver = null;
                Logger.logInfo(this.logTag, "onExit_over");
                if (this.filterMatrix != null)
                    this.filterMatrix = null;
                this.paused = false;
                this.videoTag = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
            System.runFinalization();
        }
    }

    public boolean isPaused() {
        if (this.recorderView != null)
            return this.recorderView.isPreparing();
        return false;
    }

    /**
     * Recreates the configuration if it was ever set to null, so callers always get an object.
     */
    LiveConfig getConfig() {
        if (this.config == null)
            this.config = new LiveConfig();
        return this.config;
    }

    /**
     * Restarts a dropped push. It marks the session live so the keep-alive continues and arms the
     * 15 s forced exit. Because it clears reconnecting, the next successful begin is reported as
     * ErrorListener code 3. Local sessions or a missing url fail with result -22 instead.
     */
    void reconnect() {
        this.handler.removeCallbacks(this.forcedExitTask);
        this.reconnecting = false;
        if (!this.liveActive)
            this.liveActive = true;
        if (this.localFile || TextUtils.isEmpty(this.pushUrl)) {
            if (this.recordListener != null && this.appContext != null)
                this.sendResultBroadcast(-22, "重连失败!");
            return;
        }
        this.snapshotPending = false;
        this.handler.postDelayed(this.forcedExitTask, 15000);
        // Only the first retry after a drop sends the notice broadcast and re-marks the live id;
        // later retries skip both until a -10 failure resets the flag.
        if (this.firstAttempt) {
            this.firstAttempt = false;
            if (this.recordListener != null && this.appContext != null) {
                Intent message = ResultIntentFactory.buildNoticeIntent("准备重连!");
                this.appContext.sendBroadcast(message);
            }
            if (!TextUtils.isEmpty(this.liveId))
                LiveApi.markLiveRecording(this.liveId);
        }
        // Reuses the stored url and id with the snapshot turned off, so a restart takes no new
        // cover image.
        this.startPushStream(this.pushUrl, this.liveId, false, null);
    }

    /**
     * Which recorder answers depends on state: the camera view in state 0, the secondary recorder
     * in state 2, and false otherwise.
     */
    public boolean isActive() {
        if (this.state == 0 && this.recorderView != null) {
            return this.recorderView.isRecording2();
        } else if (this.state == 2 && this.secondaryRecorder != null)
            return this.secondaryRecorder.isRunning();
        return false;
    }

    public boolean isNativeEnabled() {
        return this.isNativeMode();
    }

    /**
     * Calls the view's onStop2 unless it is recording with a push url set, so an active live push
     * is not interrupted.
     */
    public void startPreview() {
        if (this.recorderView != null) {
            if (!this.recorderView.isRecording2() || TextUtils.isEmpty(this.pushUrl))
                this.recorderView.onStop2();
        }
    }

    public int getQuality() {
        return this.quality;
    }

    public boolean isNativeActive() {
        if (this.recorderView != null) {
            if (this.recorderView instanceof CameraTextureView)
                return true;
            return false;
        }
        return DensityUtils.isNativeSupported();
    }

    public boolean setAudioEnabled(boolean enabled) {
        // Forwards to the view's setTorch and returns its result; false without a view.
        if (this.recorderView != null) {
            return this.recorderView.setTorch(enabled);
        }
        return false;
    }

    public void setFlashEnabled(boolean enabled) {
        // Only a CameraTextureView takes this; the flag is stored in the configuration as well as
        // passed to setupPreviewMirror.
        if (this.recorderView != null) {
            if (this.recorderView instanceof CameraTextureView) {
                this.getConfig().setFlashEnabled(enabled);
                ((CameraTextureView) this.recorderView)
                        .setupPreviewMirror(enabled);
            }
        }
    }

    public List<String> getSegmentPaths() {
        if (recorderView == null)
            return null;
        return recorderView.getSupportedModes();
    }

    public boolean isTorchOn() {
        if (this.recorderView != null)
            return recorderView.isTorchOn();
        return false;
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    /**
     * Returns only the stored overlay instance; unlike createEncoder it never builds one from
     * customEncoderClass.
     */
    OsdOverlay getEncoder() {
        OsdOverlay encoder = null;
        if (this.encoder != null)
            encoder = this.encoder;
        return encoder;
    }

    public boolean isAudioEnabled() {
        return this.getConfig().isAudioEnabled();
    }

    public boolean isMuted() {
        return this.muted;
    }

    private void startPush(String url) {
        // Source type 1 with an empty title and scale 1.
        this.dispatchRecord(1, url, "", 1);
    }

    //startRecord第一步回调该值（rtmpurl）
    private void onPushResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("code") == 200) {
                    JSONObject data = json.getJSONObject("data");
                    String liveId = data.getString("liveid");
                    String url = data.getString("rtmpurl");
                    this.reconnecting = true;
                    if (!TextUtils.isEmpty(url)
                            && (url.startsWith("rtmp:///live/"))) {
                        this.onPushError("获取推流地址失败,未绑定域名请联系管理员");
                        return;
                    }
                    // The value is discarded, but getString throws when the key is absent, so a
                    // reply without it fails through the JSON catch.
                    data.getString("chatroomid");
                    this.startPushStream(url, liveId, this.snapshotEnabled, null);
                    return;
                } else {
                    String message = json.optString("message", "");
                    this.startPushStream(null, null, false, message);
                    return;
                }
            } catch (JSONException e) {
                this.startPushStream(null, null, false, e.getMessage());
            }
        }
    }

    /**
     * Clears the url and id so keep-alive and reconnect see no session, then broadcasts result
     * -27.
     */
    private void onPushError(String message) {
        this.pushUrl = "";
        DebugLog.log("startLiveByJniHostError--->" + this.liveId + "---" + message + "--->" + this.pushUrl);
        this.liveId = "";
        if (this.recordListener != null && this.appContext != null) {
            this.sendResultBroadcast(-27, message);
        }
    }

    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
        // Also switches the shared Logger, so DebugLog and Logger output toggle together.
        Logger.setEnabled(enabled);
    }

    public void finishCapture() {
        if (this.recorderView != null)
            this.recorderView.focusCenter();
    }

    void updatePreview() {
        this.updatePreviewPadding();
    }

    private void setPushUrl(String url) {
        // Stores the url before dispatching, so reconnect and startPreview can read it later.
        this.pushUrl = url;
        this.startPush(url);
    }

    public void setCameraMirror(boolean enabled) {
        if (this.recorderView != null)
            this.recorderView.setAudioMute(enabled);
    }

    /**
     * The container supplies the context, so with no container nothing is unregistered and the
     * flag stays set. The flag is cleared before the call, so a failing unregister is not retried.
     */
    public void unregisterMessageReceiver() {
        if (this.container == null)
            return;
        if (this.receiverRegistered) {
            try {
                this.receiverRegistered = false;
                Context context = this.container.getContext()
                        .getApplicationContext();
                context.unregisterReceiver(this.messageReceiver);
                Logger.logInfo(this.logTag, "unRegisterReceiver");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOverlayText(String text) {
        if (this.recorderView instanceof CameraTextureView)
            ((CameraTextureView) this.recorderView).applyLookup(text);
    }

    /**
     * On API 23 and up, when a permission check is required, missing storage, camera or audio
     * permission makes it report onPause(-101) with the missing names. In that case the field is
     * not replaced, so it returns whatever view was there before, possibly null.
     */
    @SuppressLint("NewApi")
    private CameraCoderBaseView createRecorderView(Context context) {
        if (DensityUtils.isNativeSupported()) {
            if (DensityUtils.getSdkVersion(context) >= 23 && DensityUtils.needsPermissionCheck()) {
                // 检查权限
                StringBuffer message = new StringBuffer();
                message.append("未获得");
                boolean failed = false;
                // Storage is checked with checkCallingOrSelfPermission and the other two with
                // checkSelfPermission. A separator is added only when an earlier name is already
                // in the message.
                if (context
                        .checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    failed = true;
                    message.append("存储");
                }
                if (context
                        .checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (failed)
                        message.append("、");
                    message.append("相机");
                    failed = true;
                }
                if (context
                        .checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (failed)
                        message.append("、");
                    message.append("录音");
                    failed = true;
                }
                if (failed == true) {// 没有权限
                    if (this.recordListener != null)
                        this.recordListener.onPause(-101,
                                (message.append("权限，前往系统设置打开权限"))
                                        .toString());
                } else {
                    this.recorderView = new CameraTextureView(context, this.videoTag);
                }
            } else {
                this.recorderView = new CameraTextureView(context, this.videoTag);
            }
        } else
            this.recorderView = new CameraPreviewView(context);
        return this.recorderView;
    }

    /**
     * Order matters: the listener and container are set, the container is emptied, the view is
     * built and added full-size, the player list ensured, and the receiver registered. The
     * receiver is registered only when a listener was given. state becomes 0 even if no view was
     * created; dispatchRecord checks for the view separately.
     */
    public void prepare(RelativeLayout container, RecorderListener listener) {
        if (container == null) {
            Log.e("onPrepare", "rlParent is null");
            return;
        }
        this.recordListener = listener;
        this.container = container;
        this.container.removeAllViews();
        Context context = this.container.getContext();
        this.createRecorderView(context);
        if (this.recorderView != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            this.container.addView(this.recorderView, layoutParams);
        }
        if (this.mediaPlayers == null)
            this.mediaPlayers = new ArrayList<RdMediaPlayer>();
        this.initMessageListener();
        if (this.recordListener != null) {
            this.receiverRegistered = true;
            IntentFilter filter = new IntentFilter(
                    "com.rd.recorder.RECORDER_MESSAGE");
            Context appContext = this.container.getContext()
                    .getApplicationContext();
            registerAppReceiver(appContext, this.messageReceiver, filter);
        }
        this.state = 0;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * From Android 13 on, a dynamically registered receiver must declare whether it is exported;
     * RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver,
                                            IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    /**
     * Always stops the keep-alive loop and clears the live flags. terminated marks the id ended on
     * the server and wipes the saved id and url; otherwise the id is marked started.
     */
    private void stopSession(boolean terminated) {
        this.handler.removeCallbacks(this.keepAliveTask);
        this.liveActive = false;
        this.firstAttempt = false;
        if (terminated) {
            LiveApi.markLiveEnded(this.liveId);
            this.saveLiveConfig(this.appContext, "", "");
            this.liveId = "";
            this.pushUrl = "";
        } else
            LiveApi.markLiveStarted(this.liveId);
    }

    public int encryptVideo(String path) {
        return Recorder.apiRDVideoEncypt(path);
    }

    /**
     * Only acts during a live session. A non-empty file is uploaded through authenticate, a
     * zero-length file is deleted, and a missing file is ignored.
     */
    public void onFileSaved(String location) {
        if (!TextUtils.isEmpty(this.liveId)) {
            File file = new File(location);
            if (file.exists()) {
                if (file.length() != 0)
                    this.authenticate(location);
                else
                    file.delete();
            }
        }
    }

    void broadcastMessage(String message) {
        // Needs both a listener and the application context; without them the message is dropped.
        if (this.recordListener != null && this.appContext != null) {
            Intent intent = ResultIntentFactory.buildMessageIntent(message);
            this.appContext.sendBroadcast(intent);
        }
    }

    AudioFilter getExtraCallback() {
        return extraCallback;
    }

    public int isEncryptedVideo(String path) {
        return Recorder.apiIsRDEncyptVideo(path);
    }

    public void setBeautyLevel(int level) {
        if (recorderView != null)
            recorderView.setRotation(level);
    }

    public void setOverlay(CameraListener cameraListener) {
        if (recorderView != null)
            recorderView.setCameraListener(cameraListener);
    }

    public void setOutputSize(int width, int height, double ratio) {
        if (recorderView != null && recorderView instanceof CameraTextureView)
            ((CameraTextureView) recorderView).setFilterConfig(width, height, ratio);
    }

    public boolean isCapturing() {
        if (this.recorderView != null)
            return this.recorderView.isVideoConfigReady();
        return false;
    }

    public void setStreamTarget(String url, String filePath, double ratio) {
        if (this.recorderView != null
                && this.recorderView instanceof CameraTextureView)
            ((CameraTextureView) this.recorderView).setFilterConfigs(url, filePath, ratio);
    }

    public void setBackground(String bgPath) {
        if (this.recorderView != null)
            this.recorderView.setColorEffect(bgPath);
    }

    /**
     * Recorder trace, written only while debugging is on.
     */
    static class DebugLog {
        static void log(String message) {
            if (getInstance().isDebugEnabled())
                Log.d(getInstance().logTag, message);
        }

        static void logError(Throwable throwable) {
            if (getInstance().isDebugEnabled())
                Log.e(getInstance().logTag, throwable.getMessage(), throwable);
        }
    }

    /**
     * Width/height pair whose values startRecord sends as "w/h" in the push request.
     */
    public static class ScaleRatio {
        public int width;
        public int height;

        public ScaleRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ScaleRatio) {
                ScaleRatio scaleRatio = (ScaleRatio) o;
                return this.width == scaleRatio.width
                        && this.height == scaleRatio.height;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Example: 16x9 hashes to 16·32713 + 9 = 523417, and equal pairs always hash alike.
            return this.width * 32713 + this.height;
        }
    }

    private void sendResultBroadcast(int resultCode, String resultMessage) {
        // Clears the live flag even when no listener or context exists to receive the broadcast.
        this.liveActive = false;
        if (this.recordListener != null && this.appContext != null) {
            Intent intent = ResultIntentFactory.buildResultIntent(0, 1);
            intent.putExtra("result", resultCode);
            intent.putExtra("result_info", resultMessage);
            this.appContext.sendBroadcast(intent);
        }
    }

    public void setEncoder(OsdOverlay encoder) {
        // Clearing the class makes this instance the one createEncoder returns; the view's overlay
        // is switched on or off to match.
        this.customEncoderClass = null;
        this.encoder = encoder;
        if (this.recorderView != null) {
            if (encoder != null) {
                this.recorderView.setOverlayEnabled(true);
            } else {
                this.recorderView.setOverlayEnabled(false);
            }
        }
    }

    /**
     * A set class is instantiated through its Context constructor; if that fails it returns null
     * without falling back to the stored instance. With no class it returns the stored instance,
     * or null.
     */
    OsdOverlay createEncoder(Context context) {
        OsdOverlay encoder = null;
        if (this.customEncoderClass != null) {
            try {
                Constructor<?> ctor = this.customEncoderClass
                        .getConstructor(new Class[]{Context.class});
                encoder = (OsdOverlay) ctor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (encoder == null && (this.encoder != null)) {
            encoder = this.encoder;
        }
        return encoder;
    }

    /**
     * Source type 2; clearing the id stops keep-alive marks and screenshot uploads for the file
     * session.
     */
    private void startLocalRecord(String url, String name, double ratio) {
        this.localFile = true;
        this.liveId = null;
        this.reconnecting = false;
        this.firstAttempt = false;
        this.dispatchRecord(2, url, name, ratio);
    }

    /**
     * The render and audio values come from a fresh LiveConfig that has only filterConfig applied,
     * so they do not depend on the previous state. configureVideo then replaces the shared render
     * configuration before the camera flags and audio parameters are copied over.
     */
    public void applyConfig(RecordConfig filterConfig) {
        if (filterConfig != null) {
            LiveConfig old = new LiveConfig();
            this.getConfig().apply(filterConfig);
            old.apply(filterConfig);
            RenderConfig oldConfig = old.getRenderConfig();

            this.configureVideo(oldConfig.getEncodeWidth(), oldConfig.getEncodeHeight(),
                    oldConfig.getFrameRate(), oldConfig.getBitrate(),
                    filterConfig.isHardwareEncode(), filterConfig.getGop());
            this.getConfig().setFrontCamera(filterConfig.getFrontCamera());
            this.getConfig().setFlashEnabled(filterConfig.isFlashEnabled());
            this.getConfig().setAutoFocus(filterConfig.getAutoFocus());
            this.getConfig().setBeautify(filterConfig.getBeautify());
            this.getConfig().setOrientation(filterConfig.getRotation());

            AudioParams oldAudio = old.getAudioParams();
            this.getConfig().setAudioParams(oldAudio.getSampleRate(), oldAudio.getChannels(), oldAudio.getBitrate());
        }
    }

    void removePlayer(RdMediaPlayer player) {
        // Unknown or null players are ignored, so the array is rebuilt only on a real removal.
        if (player != null && this.mediaPlayers != null
                && this.mediaPlayers.contains(player)) {
            this.mediaPlayers.remove(player);
            this.refreshPlayers();
        }
    }

    /**
     * Frame rate is capped at 30. On native devices, non-square encode sizes preview at 1280x720
     * when HD is supported, otherwise 640x480, and the encode size is kept. Example: 720x1280 at
     * 25 fps on an HD device previews 1280x720 and encodes 720x1280. Other devices preview and
     * encode at 640x480.
     */
    private void configureVideo(int width, int height, int frameRate,
                                int bitrateBps, boolean hardwareEncoder, int gop) {
        RenderConfig cfg = new RenderConfig();
        cfg.setFrameRate(Math.min(30, frameRate));
        cfg.setBitrate(bitrateBps);
        cfg.setGop(gop);
        if (DensityUtils.isNativeSupported()) {
            if (height != width) {
                if (DensityUtils.supportsHd()) {
                    cfg.setPreviewSize(1280, 720);
                } else {
                    cfg.setPreviewSize(640, 480);
                }
            } else {
                cfg.setPreviewSize(640, 480);
            }
            cfg.setEncodeSize(width, height);
        } else {
            cfg.setPreviewSize(640, 480);
            cfg.setEncodeSize(cfg.getPreviewWidth(), cfg.getPreviewHeight());
        }
        this.config.setRenderConfig(cfg);
        // Encoder mode 0 on a device DeviceFilter rejects forces software encoding; otherwise
        // hardware needs both native support and the request.
        if (this.config.getEncoderMode() == 0 && !DeviceFilter.isSupportedDevice())
            this.config.setHardwareEncoding(false);
        else
            this.config.setHardwareEncoding(DensityUtils.isNativeSupported() && hardwareEncoder);
        // The texture view is re-prepared only while idle, so running recordings keep their
        // settings.
        if (this.recorderView != null && !this.isActive() && !this.isPaused()) {
            if (this.recorderView instanceof CameraTextureView)
                this.recorderView.onPrepare2();

        }
    }

    public void startRecord(String url, String title, String description,
                            String videoName, double ratio) {
        LiveApi.collectDeviceInfo(this.appContext);
        this.resetState();
        if (TextUtils.isEmpty(url)) {
            Log.e(this.logTag, "StartRecord,invalid url");
            return;
        }
        if (url.startsWith("/") || url.endsWith(".mp4")) {
            this.startLocalRecord(url, videoName, ratio);
            return;
        }
        if (url.startsWith("rtmp:") || url.startsWith("rtsp:")) {
            // Either license item returning 0 allows a direct url. When both fail, the first
            // item's result picks the message: 1 means expired, anything else not enabled.
            int authResult = RdAuth.enableFirstItem();
            if (authResult == 0 || RdAuth.enableSecondItem() == 0) {
                this.reconnecting = true;
                this.setPushUrl(url);
            } else {
                if (this.recordListener != null)
                    if (authResult == 1) {
                        this.recordListener.onStop(-1, "Url直播功能已过期,请联系我们");
                    } else {
                        this.recordListener.onStop(-1, "Url直播功能未开通,请联系我们");
                    }
            }
            return;
        }
        int authResult = RdAuth.enableSecondItem();
        if (authResult == 0) {
            // Request payload: bitrate is sent divided by 1000 and the url string goes in as
            // "uid". A JSON error only skips the remaining fields.
            JSONObject obj = new JSONObject();
            try {
                if (TextUtils.isEmpty(title))
                    title = "未知";
                RenderConfig videoConfig = this.getConfig()
                        .getRenderConfig();
                obj.put("title", title);
                obj.put("content",
                        (TextUtils.isEmpty(description) ? title : description));
                obj.put("encode", "1");
                obj.put("bitrate", videoConfig.getBitrate() / 1000);
                ScaleRatio size = this.recorderView.getSize();
                obj.put("scale", size.width + "/" + size.height);
                obj.put("uid", url);
                obj.put("os", "2");
                obj.put("device", LiveApi.getDeviceInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply receiver is registered before the request is sent, so an early reply is
            // not missed.
            try {
                registerAppReceiver(this.appContext, this.pushReceiver,
                        new IntentFilter("thisrdjnirtmp推流地址"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            RdAuth.requestLiveRtmp(obj.toString());
        } else {
            if (this.recordListener != null)
                if (authResult == 1) {
                    this.recordListener.onStop(-1, "Uid直播功能已过期,请联系我们");
                } else {
                    this.recordListener.onStop(-1, "Uid直播功能未开通,请联系我们");
                }
        }
    }

    /**
     * A non-empty url starts a live session: snapshot flag, id, keep-alive, dispatch, then the
     * live flag. An empty or null url clears the id and reports -24 with the given failure text or
     * a default message.
     */
    private void startPushStream(String url, String liveId,
                                 boolean enableSnapshot, String failure) {
        this.pushUrl = url;
        if (!TextUtils.isEmpty(this.pushUrl)) {
            this.snapshotPending = enableSnapshot;
            this.liveId = liveId;
            this.scheduleKeepAlive();
            this.setPushUrl(this.pushUrl);
            this.liveActive = true;
        } else {
            this.liveId = "";
            if (this.recordListener != null && this.appContext != null) {
                this.sendResultBroadcast(-24,
                        (TextUtils.isEmpty(failure) ? "推流地址异常！" : failure));
            }
        }
    }

    /**
     * In state 0 a RecorderException becomes a result broadcast (when a listener exists) and other
     * exceptions are only logged. A null title becomes "" on the view path only. States other than
     * 0 and 2 ignore the call.
     */
    private void dispatchRecord(int sourceType, String path, String title,
                                double scale) {
        if (this.state == 0 && this.recorderView != null) {
            try {
                String preview = title;
                if (preview == null)
                    preview = "";
                this.recorderView.startRecord(sourceType, path, preview, scale);
            } catch (RecorderException e) {
                if (this.recordListener != null)
                    this.sendResultBroadcast(e.getErrorCode(), e.getMessage());
                DebugLog.logError(e);
            } catch (Exception value) {
                DebugLog.logError(value);
            }
        } else if (this.state == 2) {
            if (this.secondaryRecorder != null)
                try {
                    this.secondaryRecorder.sendCommand(sourceType, path, title,
                            scale);
                } catch (RecorderException e) {
                    e.printStackTrace();
                }
        }
    }

    void handleError(RecorderException e) {
        // A null exception is ignored; otherwise the same result broadcast and log as a failed
        // dispatch.
        if (e != null) {
            if (this.recordListener != null)
                this.sendResultBroadcast(e.getErrorCode(), e.getMessage());
            DebugLog.logError(e);
        }
    }

    /**
     * State 0 ends the session first. If the view is neither recording nor preparing, it returns
     * false, reporting -7 only for a timeout; otherwise it returns stopRecord's result. State 2
     * returns the secondary recorder's isEnabled without stopping it.
     */
    private boolean stopInternal(boolean stopRecording, boolean timemout) {
        if (this.state == 0 && this.recorderView != null) {
            this.stopSession(stopRecording);
            if (!this.isActive() && !this.isPaused()) {
                if (timemout) {
                    if (this.recordListener != null)
                        this.recordListener.onStop(-7, "直播连接超时!");
                }
                return false;
            } else
                return this.recorderView.stopRecord();
        } else if (this.state == 2)
            if (this.secondaryRecorder != null) {
                return this.secondaryRecorder.isEnabled();
            }
        return false;
    }

    public void takeScreenshot(boolean recordSound, String imagePath,
                               int width, int height, int quality) {
        // Skipped while the view reports aborted. A RemoteException becomes a screenshot result
        // -20 sent on the application context.
        if (this.recorderView == null || this.recorderView.isAborted())
            return;
        try {
            this.captureScreenshot(recordSound, imagePath, width, height,
                    quality, true);
        } catch (RemoteException e) {
            // 发送ResultBroadcast
            Intent intent = ResultIntentFactory.buildScreenshotIntent(-20,
                    "截图失败");
            this.appContext.sendBroadcast(intent);
        }
    }

    /**
     * Settings and the final onRelease call run under the view's monitor, so concurrent captures
     * cannot interleave their output path or parameters. The center focus runs only when
     * recordSound is true.
     */
    private void captureScreenshot(boolean recordSound, String path,
                                   int width, int height, int quality, boolean clearOverlay)
            throws RemoteException {
        if (this.recorderView != null) {
            if (this.recorderView.isAborted())
                throw new RecorderException("正在截图中...");
            synchronized (this.recorderView) {
                this.recorderView.setRecordSound(recordSound);
                this.recorderView.setOutputPath(path);
                this.recorderView.setReady(true);
                this.recorderView.setOsdParams(width,
                        height, quality, clearOverlay);
                if (recordSound) {
                    this.recorderView.focusCenter();
                }
                this.recorderView.onRelease();
            }
        }
    }

    /**
     * Code -2 sends only the message through the error intent; other codes carry the source type,
     * result and message.
     */
    void sendErrorResult(Context context, int sourceType, RecorderException e) {
        if (e != null) {
            if (e.getErrorCode() == -2) {
                Intent intent = ResultIntentFactory.buildErrorIntent(e
                        .getMessage());
                context.sendBroadcast(intent);
            } else {
                Intent intent = ResultIntentFactory.buildSourceIntent();
                intent.putExtra("recorderSourceType", sourceType);
                intent.putExtra("result", e.getErrorCode());
                intent.putExtra("result_info", e.getMessage());
                context.sendBroadcast(intent);
            }
        }
    }

    void notifyRecordEvent(final int eventCode, final String eventMessage) {
        if (this.recordListener != null && this.handler != null) {
            // Runs on the main thread; the listener is checked again there because exit may clear
            // it before the post runs.
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    if (recordListener != null)
                        recordListener.onInfo(
                                eventCode, eventMessage);
                }
            });
        }
    }

    /**
     * Writes to the "livingConfig" preferences through the given context, falling back to the
     * stored application context; with neither, nothing is saved. commit writes synchronously.
     */
    private void saveLiveConfig(Context context, String liveIdStr,
                                String rtmpTag) {
        SharedPreferences sp = null;
        if (context != null)
            sp = context.getSharedPreferences("livingConfig",
                    Context.MODE_PRIVATE);
        else {
            if (this.appContext != null)
                sp = this.appContext.getSharedPreferences(
                        "livingConfig", Context.MODE_PRIVATE);
        }
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("liveidstr", liveIdStr);
            editor.putString("rtmpstr", rtmpTag);
            editor.commit();
        }
    }

    /**
     * The upload path is requested for the current live id; AuthResultHandler receives the reply
     * on the main looper together with the file path.
     */
    public void authenticate(String videoPath) {
        LiveApi.requestUploadPath(new AuthResultHandler(this,
                Looper.getMainLooper(), videoPath), this.liveId);
    }

    /**
     * Needs a non-null view; the progress event runs on the view's thread, through the same
     * high-water check as broadcast progress.
     */
    void notifyReceiver(final int time, final int delay) {
        this.recorderView.post(new Runnable() {
            @Override
            public void run() {
                if (messageReceiver != null)
                    messageReceiver.onRecordProgress(appContext, time, delay);
            }
        });
    }

    public void setVolume(float value) {
        // Example: 1.4 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.min(1f, Math.max(0, value));
    }

    void addPlayer(RdMediaPlayer mp) {
        // Null and duplicate players are ignored; the list is created on first use.
        if (mp != null) {
            if (this.mediaPlayers == null)
                this.mediaPlayers = new ArrayList<RdMediaPlayer>();
            if (!this.mediaPlayers.contains(mp)) {
                this.mediaPlayers.add(mp);
                this.refreshPlayers();
            }
        }
    }

    RdMediaPlayer[] getMediaPlayers() {
        return this.mediaPlayerArray;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (this.recorderView != null)
            this.recorderView.setMixAudio(muted);

    }

    public void setDataCallback(PcmDataListener dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setEventCallback(FilterChain eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * type 2 replays a local begin and type 1 a live begin, on the view's thread. A local begin
     * gets a null context; a live begin gets the application context, which its handler reads the
     * network type through.
     */
    void postEvent(final int type, final int result, final String message) {
        // Nothing is posted before prepare has supplied a listener and a view.
        if (this.recordListener != null && this.recorderView != null)
            this.recorderView.post(new Runnable() {
                @Override
                public void run() {
                    if (messageReceiver != null) {
                        if (type == 2)
                            messageReceiver.onLocalRecordBegin(null,
                                    result, message);
                        else if (type == 1)
                            messageReceiver.onLiveRecordBegin(appContext,
                                    result, message);
                    }
                }
            });
    }

    public boolean initSdk(Context context, String appId, String appKey,
                           String appSecret, String license) {
        // Only the application context is stored, so the singleton does not hold the caller's
        // activity; startRecord and the broadcasts depend on it. The method always returns true.
        this.appContext = context.getApplicationContext();
        DensityUtils.init(this.appContext);
        // RecorderFacade hands on the SDK's key, secret and channel as appId, appKey and license.
        RdAuth.init(this.appContext, appId, appKey, license);
        return true;
    }
}
