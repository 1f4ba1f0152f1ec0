/*
 * Runs a native audio/video encoder for a local or live recording type, with all start, stop,
 * frame-encode and status-poll work handed to one HandlerThread. Callers on other threads use
 * startRecord, onCameraFrame, queueFrame and requestStop, which only post messages. handleMessage
 * then sends each one to startStream, encodeFrame, stopRecord or handleEncodeResult on the
 * recorder thread. Those threads share the encoding, recording, previewActive and stopRequested
 * flags, mostly under the instance lock, and frameLock pairs frame posting with the native encode
 * call. Native status codes pass through findErrorByCode and are reported twice: as a message to
 * the result handler and as a broadcast Intent.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.rd.recorder.api.AudioFilter;
import com.rd.recorder.param.AudioParams;
import com.rd.recorder.param.RenderConfig;

import common.infra.engine.app.ApiLevelUtils;
import app.device.DeviceFilter;
import app.device.Logger;

import java.security.InvalidParameterException;
import java.util.Locale;

@SuppressLint("NewApi")
class Recorder implements Handler.Callback {

    private Context context;
    private int recordId = 0;
    private int recordType = 0;
    private String outputPath = null;
    private String streamKey = "";
    /**
     * Clamped to the range 0.1 to 10 by setLiveParams, and only formatted into the argument string
     * for local recordings.
     */
    private double mixAudioFactor = 1.0;
    /**
     * setColorFormat accepts only 17, or -1 on API 18 and up, and initializeEglTransmit does
     * anything only when this is -1.
     */
    private int colorFormat = 17;

    /**
     * These flags are read and written from both the caller threads and the recorder thread, so
     * most accesses go through the instance lock.
     */
    private boolean previewActive;
    private boolean encoding;
    private boolean recording;
    /**
     * Set by requestStop and cleared at the end of stopRecord, so a second requestStop before the
     * first stop has run queues nothing and returns false.
     */
    private boolean stopRequested;

    /**
     * Receives what=1 messages carrying the record type in arg1 and the result code in arg2 from
     * sendResultMessage. release sets it to null.
     */
    private Handler resultHandler;
    /**
     * Bound to handlerThread's looper with this object as callback. After release sets it to null,
     * handleMessage ignores any message still delivered.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * When true, startStream skips the native start and queues a stop right after.
     */
    private boolean stopPending = false;
    private boolean ready = false;

    /**
     * Maps a native error number (first value) to the result code reported to the app (second
     * value) and a message. findErrorByCode compares only the first value.
     */
    private static final ErrorInfo[] errorTable = new ErrorInfo[]{
            new ErrorInfo(2, -8, "打开文件或连接服务器失败！"),
            new ErrorInfo(3, -10, "推送直播数据失败！"),
            new ErrorInfo(4, -11, "打开视频编码器失败！"),
            new ErrorInfo(5, -12, "打开音频编码器失败！"),
            new ErrorInfo(6, -13, "打开视频解码器失败！"),
            new ErrorInfo(7, -14, "打开音频编码器失败！"),
            new ErrorInfo(8, -15, "视频编码失败！"),
            new ErrorInfo(9, -16, "音频编码失败！"),
            new ErrorInfo(10, -17, "视频解码失败！"),
            new ErrorInfo(11, -18, "音频编码失败！"),
            new ErrorInfo(14, -19, "无效参数！"),
            new ErrorInfo(10056, -201, "ImageReader颜色格式不匹配!")
    };

    /**
     * Held by queueFrame while posting and by encodeFrame around the native encode call, so a new
     * frame cannot be posted while a native encode is in progress.
     */
    public final Object frameLock = new Object();

    public static ErrorInfo findErrorByCode(int code) {
        int line = 0;
        int errorNo = 0;
        // codes below -65535 pack the source line in the high bits and the error number in the low 16 bits
        if (code < -65535) {
            code = -code;
            line = code >> 16;
            errorNo = code & 0xFFFF;
        }
        for (int i = 0; i < errorTable.length; i++) {
            if (errorTable[i].errorCode == errorNo) {
                Logger.logError("Recorder", String.format("errorLine:%d,errorNo:%d,appResult:%d", line, errorTable[i].errorCode, errorTable[i].appResult));
                return errorTable[i];
            }
        }
        // When no entry matches, a fresh ErrorInfo is built from the negated error number with an
        // empty message and the decoded line. Callers then copy its message and result code.
        return new ErrorInfo(-errorNo, -errorNo, "", line);
    }

    /**
     * Applies the debug feature through native code before the thread exists, then starts a named
     * HandlerThread. Every handleMessage call therefore runs on that thread, one message at a
     * time.
     */
    Recorder(Context context, int recordId, Handler handler) {
        this.context = context;
        this.recordId = recordId;
        this.resultHandler = handler;

        //set debug
        applyFeature(FEATURE_DEBUG, new int[]{LiveRecorder.getInstance().isDebugEnabled() ? 1 : 0});
        //init handler
        handlerThread = new HandlerThread("RecorderThread-" + this.recordId);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Passes the timeout value as a one-element argument array to native feature 9. startStream
     * calls this after starting and ignores the returned status.
     */
    private int applyAudioDiscardTime() {
        return applyFeature(FEATURE_AUDIO_DISCARD_TIME,
                new int[]{LiveRecorder.getInstance().getTimeoutUs()});
    }

    void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setPreviewActive(boolean active) {
        synchronized (this) {
            previewActive = active;
        }
    }

    boolean isRecording() {
        boolean z;
        synchronized (this) {
            z = recording;
        }
        return z;
    }

    /**
     * Flushes the native log, drops queued frame messages and nulls the handler so later messages
     * are ignored. It then stops the thread and drops the result handler, so no further result
     * messages are sent.
     */
    @SuppressLint("NewApi")
    void release() {
        //flush log
        applyFeature(FEATURE_FLUSH_LOG, null);
        if (handler != null) {
            handler.removeMessages(MSG_WHAT_ENCODE_CAMERA_TEXTURE15);
            handler.removeMessages(MSG_WHAT_GENERATE_BOTTOM_IMAGE);
            handler = null;
        }
        if (handlerThread != null) {
            // quitSafely lets messages that are already due be delivered before the looper ends,
            // while quit drops everything pending. Either way handleMessage ignores them because
            // the handler is already null.
            if (ApiLevelUtils.hasJellyBeanMr2()) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
        resultHandler = null;
    }

    void setStopPending(boolean pending) {
        this.stopPending = pending;
    }


    boolean isEncoding() {
        boolean z;
        synchronized (this) {
            z = this.encoding;
        }
        return z;
    }

    int getColorFormat() {
        return colorFormat;
    }

    int getLibraryVersion() {
        return DeviceFilter.getCompatLevel();
    }

    /**
     * Returns true for every message, and any exception is logged and swallowed, so one failed
     * step never stops the recorder thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (this.handler != null) {
                switch (msg.what) {
                    case MSG_WHAT_START_CAMERA_ENCODE5:
                        startStream(String.valueOf(msg.obj));
                        break;
                    case MSG_WHAT_STOP_RECORD6:
                        LiveRecorder.DebugLog.log("handleMessage->MSG_WHAT_STOP_RECORD6");
                        // arg1 == 1 means the stop is silent: stopRecord then sends no broadcast.
                        // requestStop(false) produces this case.
                        stopRecord(msg.arg1 == 1);
                        break;
                    case MSG_WHAT_ENCODE_CAMERA_TEXTURE15:
                    case MSG_WHAT_GENERATE_BOTTOM_IMAGE:
                        encodeFrame(msg);
                        break;
                    case MSG_WHAT_READ_LIVE_UPLOADED_TIME2:
                        LiveRecorder.DebugLog.log("handleMessage->MSG_WHAT_READ_LIVE_UPLOADED_TIME9");
                        // A status of 1 always takes the positive branch of handleEncodeResult, so
                        // each poll only reports upload time and fps.
                        handleEncodeResult(1);
                        // Removing queued polls before posting again keeps at most one poll
                        // pending. The loop re-arms every 20 ms until the encoding flag goes
                        // false.
                        handler.removeMessages(MSG_WHAT_READ_LIVE_UPLOADED_TIME2);
                        if (isEncoding()) {
                            msg = this.handler.obtainMessage(MSG_WHAT_READ_LIVE_UPLOADED_TIME2);
                            this.handler.sendMessageDelayed(msg, 20);
                        }
                        break;
                    default:
                        LiveRecorder.DebugLog.log(toString() + "handleMessage-default" + msg.what);
                        break;
                }
            }
        } catch (Exception e) {
            LiveRecorder.DebugLog.log(toString() + "Check handler" + msg.what + "," + e.getMessage());
            Logger.logError("Recorder", "Check handler" + msg.what + "," + e.getMessage());
        }
        return true;
    }

    private void setEncoding(boolean encoding) {
        synchronized (this) {
            this.encoding = encoding;
        }
    }

    /**
     * The && chain short-circuits, so the native init runs only for format -1 on API 18 and up.
     * Lollipop and later pass the long native handle; older versions pass the int handle.
     */
    boolean initializeEglTransmit(EGLContext context) {
        return (getColorFormat() == -1 && ApiLevelUtils.hasJellyBeanMr2() && initializeTransmit(ApiLevelUtils.hasLollipop() ? context.getNativeHandle() : context.getHandle()) >= 0);
    }

    public boolean isReady() {
        synchronized (this) {
            return ready;
        }
    }

    void setAudioFilterLevel(int level) {
        applyFeature(FEATURE_AUDIO_FILTER_LEVEL5, new int[]{level});
    }

    /**
     * Converts a percentage to a factor with floating-point division, for example 50 becomes 0.5
     * and 150 becomes 1.5.
     */
    public void setMixAudioVolume(int volume) {
        setMixAudioFactor(volume / 100d);
    }

    void setRecordingFlag(boolean set) {
        recording = set;
    }

    /**
     * featureId is one of the FEATURE_ constants and args holds its integer values. The flush-log
     * feature passes null.
     */
    private native int applyFeature(int featureId, int[] args);

    public native int audioEncodeAndTransmit(short[] sArr, int dmaAddress);

    private native int startStreamTransmission(String filename, int fileType, long keyFrameIntervalMs, RdMediaPlayer[] mediaplayers, int uid);

    public native int continueStreamTransmission(RdMediaPlayer[] mediaplayers);

    public native int pauseStreamTransmission(RdMediaPlayer[] mediaplayers);

    private native int stopStreamTransmission(RdMediaPlayer[] mediaplayers);

    private native int initializeTransmit(long eglContext);

    native int uninitializeTransmit();

    private native int nativeAudioBytesEncodeAndTransmit(int type, byte[] data, float volume, int length, int free);

    private native int videoEncodeAndTransmit();

    /**
     * Its status goes to handleEncodeResult, where zero or below ends the recording and is
     * reported as an error.
     */
    private native int videoTextureEncodeAndTransmit(long timestamp, boolean isStartRecord, int[] isFastForward, int[] isRewind, double fixedSpeed, float[] presetViewProportion, int videoScaleRatio, int outImgStartLoc, int lastHeight, GL2Renderer renderer, boolean maxOutVolume, float audioTimeDelayTtImage);

    private native int setCountdownTime(long eglContext);

    public native void enableMixAudio(boolean set);

    public native int setAudioFilter(int filter);

    public native int setAudioNsLevel(int nsLevel);

    public native int setAudioDiscardTime(int audioDiscardTime);

    public native int setAudioMute(boolean isOpen);

    public native void onBind(RdMediaPlayer[] rdMediaPlayer);

    public native int updateOSD(Bitmap bitmap, float capHeightVariance, float f, float f2, float f3);

    private native void setCustomData(Bitmap bitmap, byte[] yuv);

    private native void setMixAudioFactor(double factor);

    private native void setCameraPreviewData(byte[] data);

    private native int getRecordFps();

    private native int getRecordUploadedTime();

    public static native int apiRDVideoEncypt(String path);

    public static native int apiIsRDEncyptVideo(String path);

    /**
     * @see #MSG_WHAT_STOP_RECORD6
     */
    protected void stopRecord(boolean isHighlight2) {
        // When nothing is encoding, only stopRequested is reset so a later requestStop can queue a
        // stop again.
        synchronized (this) {
            if (!this.encoding) {
                stopRequested = false;
                return;
            }
        }
        // Result codes for the broadcast: a negative native status uses the table's app result, a
        // status of 1 keeps 4, and any other non-negative status gives 1. For example, 0 gives 1.
        int result = 4;
        String info = "";
        // Dropping pending frame messages first keeps encodeFrame from queuing work behind the
        // stop. setEncoding(false) then makes any frame already in flight skip encoding.
        this.handler.removeMessages(MSG_WHAT_GENERATE_BOTTOM_IMAGE);
        this.handler.removeMessages(MSG_WHAT_ENCODE_CAMERA_TEXTURE15);
        int status = stopStreamTransmission(LiveRecorder.getInstance().getMediaPlayers());
        setEncoding(false);
        // A silent stop (true) comes from handleEncodeResult, which reports its own result, or
        // from requestStop(false).
        if (!isHighlight2) {
            if (status < 0) {
                ErrorInfo errorInfo = findErrorByCode(status);
                if (errorInfo != null) {
                    info = errorInfo.message;
                    result = errorInfo.appResult;
                } else {
                    result = -1;
                }
            } else if (status != 1) {
                result = 1;
            }
            context.sendBroadcast(ResultIntentFactory.createResultIntent(recordId, recordType, result, info));
        }
        recording = false;
        synchronized (this) {
            stopRequested = false;
        }
    }

    void setLiveParams(String path, String templateId, double mixAudioFactor) {
        this.outputPath = path;
        this.streamKey = templateId;
        // For example, 25 is clamped to 10 and 0.01 to 0.1.
        this.mixAudioFactor = Math.max(0.1, Math.min(10, mixAudioFactor));
    }

    /**
     * @see #MSG_WHAT_START_CAMERA_ENCODE5
     */
    private void startStream(String sessionKey) {
        int status = 0;
        try {
            // When a stop is already pending, the native start is skipped and status stays 0, so
            // the flow below still raises the encoding flag and then queues a stop.
            if (!stopPending) {
                status = startStreamTransmission(sessionKey,
                        getColorFormat(),
                        0,
                        LiveRecorder.getInstance().getMediaPlayers(),
                        getLibraryVersion());
                applyAudioDiscardTime();
                AudioFilter audioFilter = LiveRecorder.getInstance().getExtraCallback();
                if (audioFilter != null) {
                    setAudioFilter(audioFilter.ordinal());
                }
                int sampleRateMultiplier = LiveRecorder.getInstance().getMode();
                if (sampleRateMultiplier > 0) {
                    setAudioNsLevel(sampleRateMultiplier);
                }
                boolean isChange = LiveRecorder.getInstance().isMuted();
                // The mix volume from getQuality is applied only when isMuted returns true, the
                // same value passed to enableMixAudio.
                enableMixAudio(LiveRecorder.getInstance().isMuted());
                if (isChange) {
                    int p = LiveRecorder.getInstance().getQuality();
                    setMixAudioVolume(p);
                }
            }
        } catch (Exception e) {
            Logger.logInfo(toString(), "onStartRecordException" + e.getMessage());
            LiveRecorder.DebugLog.log(toString() + "onStartRecord:Exception：ex-" + e.toString());
            e.printStackTrace();
            e.getMessage();
        }

        // On failure the table's app result replaces the raw status. A result of 0 becomes -1, so
        // the reported result is never 0.
        if (status != 0) {
            ErrorInfo errorInfo = findErrorByCode(status);
            String info = "";
            if (errorInfo != null) {
                Logger.logError(toString(), "onStartRecordException" + errorInfo.message + "-" + errorInfo.appResult);
                info = errorInfo.message;
                status = errorInfo.appResult;
                LiveRecorder.DebugLog.log(toString() + "//11-onStartRecord:" + status + "-" + info);
            } else if (recordType == RECORDER_TYPE_LIVE) {
                status = -8;
            }
            LiveRecorder.DebugLog.log(toString() + "onStartRecord:" + status);
            if (status == 0) {
                status = -1;
            }
            // The failure is reported both to the result handler and as a broadcast carrying the
            // result code and message extras.
            sendResultMessage(status);
            Intent intent = ResultIntentFactory.buildResultIntent(recordId, recordType);
            intent.putExtra("result", status);
            intent.putExtra("result_info", info);
            context.sendBroadcast(intent);
            synchronized (this) {
                recording = false;
            }
            LiveRecorder.DebugLog.log(toString() + "onStartRecord:" + recording);
        } else {
            setEncoding(true);
        }

        // recording is cleared on both paths once the start attempt ends, so isRecording covers
        // only the window between startRecord and this point.
        synchronized (this) {
            recording = false;
        }
        if (stopPending) {
            requestStop(false);
        }
    }

    /**
     * @see #MSG_WHAT_ENCODE_CAMERA_TEXTURE15
     * @see #MSG_WHAT_GENERATE_BOTTOM_IMAGE
     */
    private void encodeFrame(Message message) {
        // Frames arriving after stopRecord cleared the encoding flag are dropped without calling
        // native code.
        if (isEncoding()) {
            int status;
            synchronized (frameLock) {
                // Worked example: id 0x180000000 is posted as arg1 = 1 and arg2 = -2147483648.
                // Masking arg2 to 0x80000000 before the OR keeps sign extension from wiping the
                // high word, giving back 0x180000000.
                if (message.what == MSG_WHAT_GENERATE_BOTTOM_IMAGE) {
                    // the 64-bit timestamp is split across arg1 (high) and arg2 (low)
                    long timestamp = (long) message.arg1 << 32 | message.arg2 & 0xffffffffL;
                    PreviewData previewData = (PreviewData) message.obj;
                    // Without preview data, the texture encode is called with null arrays and zero
                    // sizes, and only the timestamp, capture state, pause state and volume are
                    // passed.
                    if (previewData == null) {
                        status = videoTextureEncodeAndTransmit(timestamp,
                                LiveRecorder.getInstance().isCapturing(),
                                null,
                                null,
                                0, null,
                                0, 0,
                                0, null,
                                LiveRecorder.getInstance().paused,
                                LiveRecorder.getInstance().getVolume());
                    } else {
                        status = videoTextureEncodeAndTransmit(timestamp,
                                LiveRecorder.getInstance().isCapturing(),
                                ((PreviewData) message.obj).outlineX,
                                ((PreviewData) message.obj).outlineY,
                                ((PreviewData) message.obj).score,
                                ((PreviewData) message.obj).matrixValues,
                                LiveRecorder.getInstance().getPackedFlags(),
                                ((PreviewData) message.obj).width,
                                ((PreviewData) message.obj).height,
                                ((PreviewData) message.obj).renderer,
                                LiveRecorder.getInstance().paused,
                                LiveRecorder.getInstance().getVolume());
                    }
                } else {
                    // The camera path reads the buffer that onCameraFrame stored with
                    // setCameraPreviewData before posting this message.
                    status = videoEncodeAndTransmit();
                }
            }
            handleEncodeResult(status);
        }
    }

    /**
     * @see #MSG_WHAT_STOP_RECORD6
     */
    boolean requestStop(boolean forceDecode) {
        // forceDecode true posts arg1 = 0, which leads to a stop that broadcasts its result. false
        // posts arg1 = 1, which leads to a silent stop.
        synchronized (this) {
            if (stopRequested) {
                return false;
            }
            stopRequested = true;
            if (handler != null) {
                // Removing the status poll and any earlier stop message first leaves exactly one
                // stop message queued.
                handler.removeMessages(MSG_WHAT_READ_LIVE_UPLOADED_TIME2);
                handler.removeMessages(MSG_WHAT_STOP_RECORD6);
                handler.obtainMessage(MSG_WHAT_STOP_RECORD6, forceDecode ? 0 : 1, forceDecode ? 0 : 1).sendToTarget();
            }
            return true;
        }
    }

    void setVideoConfig(RenderConfig videoConfig) {
        // A non-zero native result is only logged. The key-frame feature below is applied even
        // when videoConfig is null.
        if (videoConfig != null && applyFeature(FEATURE_VIDEO_CONFIG3, videoConfig.getValues()) != 0) {
            Logger.logError("Recorder", "配置了无效视频参数！");
        }
        applyFeature(FEATURE_KEY_FRAME_INTERVAL10, new int[]{LiveRecorder.getInstance().getConfig().isExtraFeatureEnabled() ? 1 : 0});
    }

    void setColorFormat(int colorFormat) {
        // -1 selects EGL texture input, which needs API 18
        boolean eglSupported = colorFormat == -1 && Build.VERSION.SDK_INT >= 18;
        // Example: 17 passes; -1 on API 17 throws; -1 on API 18 passes; any other value throws.
        if (colorFormat != 17 && !eglSupported) {
            throw new InvalidParameterException("颜色空间不支持");
        }
        this.colorFormat = colorFormat;
    }

    void setVideoMirror(boolean isRecording) {
        applyFeature(FEATURE_VIDEO_MIRROR6, new int[]{isRecording ? 1 : 0});
    }

    void setAudioConfig(AudioParams audioConfig) {
        if (audioConfig != null && applyFeature(FEATURE_AUDIO_CONFIG2, audioConfig.getValues()) != 0) {
            Logger.logError("Recorder", "配置了无效音频参数！");
        }
    }

    boolean isPreviewActive() {
        synchronized (this) {
            return previewActive;
        }
    }

    private void handleEncodeResult(int status) {
        // Zero or below counts as failure. The error is mapped, recording stops silently, and the
        // result is reported once through the result handler and a broadcast.
        if (status <= 0) {
            LiveRecorder.DebugLog.log("handleVideoEncodeOrNotify--nEcodeResultOrNotifyStaus <= 0:" + status);
            ErrorInfo errorInfo = findErrorByCode(status);
            String info = "";
            if (errorInfo != null) {
                info = errorInfo.message;
                status = errorInfo.appResult;
                LiveRecorder.DebugLog.log("handleVideoEncodeOrNotify->" + status + "---kei" + errorInfo.message);
            } else {
                // These fallbacks are assigned only inside this else branch. Since findErrorByCode
                // never returns null in the code above, they are not reached.
                if (recordType == RECORDER_TYPE_LIVE) {
                    status = -10;
                    info = "推送直播数据失败！";
                } else if (recordType == RECORDER_TYPE_LOCAL) {
                    status = -1;
                    info = "本地录制失败！";
                }
                LiveRecorder.DebugLog.log("handleVideoEncodeOrNotify-live>" + status + "---kei" + info);
            }
            // A mapped result of 0 is reported as -1, so listeners never see 0 for a failure.
            if (status == 0) {
                status = -1;
            }
            // Stopping silently here avoids a second broadcast from stopRecord on top of the one
            // sent below.
            stopRecord(true);
            sendResultMessage(status);
            Intent intent = ResultIntentFactory.createIntent(recordId, recordType);
            intent.putExtra("result", status);
            intent.putExtra("result_info", info);
            context.sendBroadcast(intent);
        } else if ((recordType == RECORDER_TYPE_LIVE || recordType == RECORDER_TYPE_LOCAL)) {
            // On success, only live and local types forward the native upload time and fps to the
            // receiver.
            LiveRecorder.getInstance().notifyReceiver(getRecordUploadedTime(), getRecordFps());
        }
    }

    private void sendResultMessage(int result) {
        if (resultHandler != null) {
            // what=1, arg1 = record type and arg2 = result code, matching what the result handler
            // reads.
            resultHandler.obtainMessage(1, recordType, result).sendToTarget();
        }
    }

    /**
     * @see #MSG_WHAT_ENCODE_CAMERA_TEXTURE15
     */
    void onCameraFrame(byte[] data) {
        synchronized (this) {
            // The frame is stored natively only while preview is active, encoding is on and the
            // handler is still alive; otherwise it is dropped.
            if (previewActive && encoding && handler != null) {
                setCameraPreviewData(data);
                // Removing before sending leaves at most one camera-encode message queued, so a
                // slow encoder skips stale frames.
                handler.removeMessages(MSG_WHAT_ENCODE_CAMERA_TEXTURE15);
                handler.sendEmptyMessage(MSG_WHAT_ENCODE_CAMERA_TEXTURE15);
            }
        }
    }

    void queueFrame(long id, PreviewData obj2) {
        synchronized (frameLock) {
            if (encoding && handler != null) {
                handler.removeMessages(MSG_WHAT_GENERATE_BOTTOM_IMAGE);
                // The 64-bit id is split into high and low ints because Message only carries int
                // arguments. encodeFrame joins them again.
                handler.obtainMessage(MSG_WHAT_GENERATE_BOTTOM_IMAGE, (int) (id >> 32), (int) id, obj2).sendToTarget();
            }
        }
    }

    void startRecord() throws RecorderException {
        synchronized (this) {
            // Starting while encoding throws -4. A start already queued but not yet run does not
            // set encoding, so it is not caught by this check.
            if (isEncoding()) {
                throw new RecorderException(-4, "录制进行中...");
            }
            synchronized (this) {
                if (recordType == RECORDER_TYPE_LOCAL) {
                    // Local arguments are pipe-separated: record id, encode params, output path, a
                    // literal 0, stream key and mix factor. startStream passes this whole string
                    // to the native start.
                    String args = String.format(Locale.getDefault(), "%d|%s|%s|0|%s|%f",
                            recordId,
                            LiveRecorder.getInstance().getConfig().getEncodeParams(),
                            this.outputPath,
                            this.streamKey,
                            mixAudioFactor);
                    this.recording = true;
                    handler.removeMessages(MSG_WHAT_START_CAMERA_ENCODE5);
                    handler.obtainMessage(MSG_WHAT_START_CAMERA_ENCODE5, args).sendToTarget();
                } else if (recordType == RECORDER_TYPE_LIVE) {
                    // Live arguments hold record id, encode params, output path and the extra
                    // params turned into a string.
                    String args = String.format(Locale.getDefault(), "%d|%s|%s|%s",
                            recordId,
                            LiveRecorder.getInstance().getConfig().getEncodeParams(),
                            this.outputPath,
                            LiveRecorder.getInstance().getConfig().getExtraParams() + "");
                    this.recording = true;
                    handler.removeMessages(MSG_WHAT_START_CAMERA_ENCODE5);
                    handler.obtainMessage(MSG_WHAT_START_CAMERA_ENCODE5, args).sendToTarget();
                } else {
                    // Any type other than 1 or 2 clears recording and throws with code -1 without
                    // posting a message.
                    this.recording = false;
                    LiveRecorder.DebugLog.log(toString() + "Start record  failed,wrong recording type");
                    throw new RecorderException(-1, "Start record  failed,wrong recording type!");
                }
            }
        }
    }

    /**
     * Message codes: 4 and 7 are frame messages, removed on stop and release; 5 starts; 6 stops; 9
     * is the self-rescheduling status poll.
     */
    private static final int MSG_WHAT_ENCODE_CAMERA_TEXTURE15 = 4;
    private static final int MSG_WHAT_GENERATE_BOTTOM_IMAGE = 7;
    private static final int MSG_WHAT_START_CAMERA_ENCODE5 = 5;
    private static final int MSG_WHAT_READ_LIVE_UPLOADED_TIME2 = 9;
    private static final int MSG_WHAT_STOP_RECORD6 = 6;

    /**
     * Feature ids passed as the first argument of applyFeature.
     */
    private static final int FEATURE_DEBUG = 7;
    private static final int FEATURE_AUDIO_FILTER_LEVEL5 = 5;
    private static final int FEATURE_VIDEO_MIRROR6 = 6;
    private static final int FEATURE_AUDIO_DISCARD_TIME = 9;
    private static final int FEATURE_VIDEO_CONFIG3 = 3;
    private static final int FEATURE_FLUSH_LOG = 8;
    private static final int FEATURE_AUDIO_CONFIG2 = 2;
    private static final int FEATURE_KEY_FRAME_INTERVAL10 = 10;

    /**
     * Chooses the argument format in startRecord and the fallback results in startStream and
     * handleEncodeResult.
     */
    static final int RECORDER_TYPE_LIVE = 1;
    static final int RECORDER_TYPE_LOCAL = 2;
}
