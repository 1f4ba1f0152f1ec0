/*
 * A FrameLayout base for camera recording views: it opens an Android Camera, sizes and configures
 * its preview from a RenderConfig supplied by LiveRecorder, and drives a Recorder with optional
 * microphone capture on an AudioRecordThread. openCamera runs configureRecorder (configurePreview,
 * then applyCameraParameters, then recorder setup) before prepareSurface. startRecord validates
 * the request and marks it pending. getAssetNames then starts the audio thread and posts message
 * 100 so recordHandler calls recorder.startRecord. The cached videoConfig is cleared on open and
 * pause, and the recorder is shared with the OsdUpdater loop, which locks on it while it renders
 * overlay bitmaps every 100 ms. Orientation and sensor listeners are switched on and off with
 * window visibility, and face data flows from the camera through FaceHandler to FaceTask.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;

import com.rd.recorder.param.AudioParams;
import com.rd.recorder.param.RenderConfig;

import app.device.DensityUtils;
import app.device.Logger;

import java.io.IOException;
import java.util.List;

// base render view
abstract class CameraCoderBaseView extends FrameLayout implements Handler.Callback {
    private final static String TAG = "CameraCoderBaseView";
    /**
     * Kept so applyCameraParameters can reapply the effect whenever a camera is configured;
     * setColorEffect stores it even while no camera is open.
     */
    private String colorEffect = Camera.Parameters.EFFECT_NONE;
    // device rotation
    protected int rotation = 0;
    // used for camera view.
    protected Camera camera;
    // auto start record .
    protected boolean recordWhenReady = false;
    protected int defaultRotation = 90;
    /**
     * Created in the constructor only when LiveRecorder's previewEnabled is set; pauseView
     * disables and nulls it, and nothing in this class creates it again.
     */
    private OrientationListener orientationListener;
    // auto rotate
    protected Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            onFrameUpdate();
            applyPreviewRotation();
        }
    };
    protected boolean paused;
    /**
     * Overlay renderer, either created for this view (ownsOverlay true) or borrowed from
     * LiveRecorder's shared encoder; attachOverlay decides which, and detachOverlay drops only an
     * owned one.
     */
    protected OsdOverlay frameHandler;
    /**
     * Set only after recorder.startRecord succeeds in message 100 and cleared by stopRecord.
     */
    protected boolean recordStarted;
    /**
     * Either 0 or 1, chosen in the constructor; used for Camera.open, getCameraInfo, the camera
     * rotation and FaceOverlay.
     */
    protected int cameraId;
    /**
     * Lazily filled by getVideoConfig; null means the next read fetches the render config from
     * LiveRecorder again. openCamera, pauseView and clearCachedConfig reset it.
     */
    private RenderConfig videoConfig;
    private OsdUpdater osdUpdater;
    /**
     * Desired torch state; it is stored even with no camera open so applyCameraParameters can
     * apply it when a camera is configured.
     */
    private boolean torchOn;
    /**
     * Built with the one-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view; it is handed to the Recorder so that recorder's message 1 reaches
     * handleMessage here.
     */
    private Handler callbackHandler;
    protected FaceHandler faceHandler = null;
    /**
     * Written by FaceTask on faceHandler's thread with the bitmap returned by
     * FaceOverlay.drawFaces.
     */
    protected Bitmap faceBitmap = null;
    // 1280x720 preview when true, else 640x480.
    private boolean highRes = true;
    /**
     * Final and created once in the constructor with mode 0 and callbackHandler. OsdUpdater
     * synchronizes on this object while rendering.
     */
    protected final Recorder recorder;
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            LiveRecorder.getInstance().updatePreview();
        }
    };
    /**
     * releaseCamera removes any pending posting of this runnable from faceHandler before the
     * camera is closed.
     */
    Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            startFaceDetection();
        }
    };
    /**
     * Set together with faceDetectionStarted in startFaceDetection; stopFaceDetecting clears only
     * faceDetectionStarted and leaves this value as it was.
     */
    protected boolean faceDetecting = false;
    /**
     * True when either the sensor flag or the face-detect flag was on at construction; only then
     * does the view register with SensorWatcher.
     */
    private boolean listenWindow = false;
    /**
     * Copied from isFaceDetectEnabled; sensorListener uses it while LiveRecorder is active.
     */
    private boolean useFlagB = false;
    /**
     * Copied from isSensorEnabled; sensorListener uses it while LiveRecorder is not active.
     */
    private boolean useFlagA = false;
    /**
     * Non-null while a microphone thread exists. Every stop path (stopRecord, pauseView,
     * handleMessage and message 101) calls stopThread and then sets it back to null.
     */
    private AudioRecordThread audioThread;
    /**
     * Set by startRecord and cleared once message 100 has started the recorder; if resume sees it
     * still set, it tries the start again.
     */
    private boolean pendingRecord = false;
    View overlayView;
    /**
     * Fallback preview dimensions {width, height}, 1280x720 or 640x480 depending on highRes;
     * configurePreview uses them when the camera rejects the preferred size.
     */
    private int[] previewSize = null;
    // starts the recording or reports an audio start failure.
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int rt = msg.what;
            switch (rt) {
                case 100: {// start record.
                    try {
                        // If startRecord throws, pendingRecord stays true, so a later resume
                        // attempts the start again.
                        recorder.startRecord();
                        pendingRecord = false;
                        recordStarted = true;
                    } catch (RecorderException e) {
                        e.printStackTrace();
                        Log.e(TAG, "startRecord", e);
                        LiveRecorder.getInstance().handleError(e);
                    }
                }
                break;
                // Message 101 comes from the audio thread when its first read fails or throws; the
                // recorder is stopped, the microphone released once the read loop has ended, and
                // the error is passed on as code -3.
                case 101: {// failed.
                    recorder.setStopPending(true);
                    recorder.setRecordingFlag(false);
                    recorder.requestStop(true);
                    if (audioThread != null) {
                        try {
                            // The read loop cleared the recording flag before posting 101, so
                            // after join the stopThread call skips its wait and only stops and
                            // releases the AudioRecord.
                            audioThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        audioThread.stopThread();
                    }
                    audioThread = null;
                    LiveRecorder.getInstance().handleError(new RecorderException(-3, "Audio recorder start failed!"));

                }
                break;
            }
        }
    };
    private boolean audioMuted = false;
    private boolean overlayEnabled = false;
    /**
     * Reset to true at the end of every detachOverlay; attachOverlay sets it false only when it
     * falls back to LiveRecorder's shared encoder.
     */
    private boolean ownsOverlay = true;
    private FaceTask faceTask;
    /**
     * releaseCamera calls stopPreview only while this is true, then clears it.
     */
    protected boolean previewStarted = false;
    protected RecordSettings settings = new RecordSettings();
    /**
     * Registered with camera.setFaceDetectionListener in startFaceDetection and built around
     * faceHandler.
     */
    private FaceForwarder faceListener;
    private boolean faceDetectionStarted = false;
    /**
     * On each sensor change, finishCapture is called when the flag matching LiveRecorder's state
     * is set. For example, while active with the face-detect flag on it finishes; while idle it
     * needs the sensor flag instead.
     */
    private SensorWatcher.Listener sensorListener = new SensorWatcher.Listener() {
        @Override
        public void onSensorChanged() {
            if (LiveRecorder.getInstance().isActive()) {
                if (useFlagB) {
                    LiveRecorder.getInstance().finishCapture();
                }
            } else {
                if (useFlagA) {
                    LiveRecorder.getInstance().finishCapture();
                }
            }
        }
    };
    /**
     * Last display rotation read by OrientationListener; when a new reading differs, the preview
     * is restarted unless recording is in progress.
     */
    private int lastDisplayRotation = 0;

    /**
     * Order matters here: the Handler must exist before the Recorder that receives it, and
     * faceHandler before the FaceForwarder wrapping it. cameraId can only become 1 when the device
     * reports more than one camera.
     */
    public CameraCoderBaseView(Context context) {
        super(context);
        setBackgroundColor(0);
        bringToFront();
        // Texture-backed views get the 1280x720 fallback and overlay sizing taken from the
        // preview; other views get 640x480 and use their own width and height.
        highRes = this instanceof CameraTextureView;
        if (LiveRecorder.getInstance().previewEnabled)
            orientationListener = new OrientationListener(context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL);
        useFlagA = LiveRecorder.getInstance().getConfig().isSensorEnabled();
        useFlagB = LiveRecorder.getInstance().getConfig().isFaceDetectEnabled();
        listenWindow = useFlagA || useFlagB;
        pendingRecord = false;
        faceHandler = new FaceHandler();

        if (highRes) {
            previewSize = new int[]{1280, 720};
        } else
            previewSize = new int[]{640, 480};
        callbackHandler = new Handler(this);
        recorder = new Recorder(context, 0, callbackHandler);
        faceListener = new FaceForwarder(faceHandler);

        // With a single camera the front-camera setting is ignored and id 0 is used.
        if (getCameraCount() > 1) {
            if (LiveRecorder.getInstance().getConfig().isFrontCamera())
                cameraId = 1;
            else
                cameraId = 0;
        } else
            this.cameraId = 0;
    }

    // search the supported video size.
    static Size chooseSize(Camera camera, List<Size> sizes) {

        // Starts from 640x480 and, if the supported list holds 640x360, takes that height,
        // returning 640x360. Without that entry 640x480 is returned whether or not it is listed. A
        // null list throws here.
        int count = sizes.size();

        Size current = camera.new Size(640, 480);

        Size size;
        for (int i = 0; i < count; i++) {
            size = sizes.get(i);
            if (size.width == 640 && size.height == 360) {
                current.height = size.height;
                break;
            }
        }
        return current;
    }

    protected abstract void onPrepare2();

    protected boolean isAudioMuted() {
        return audioMuted;
    }

    /**
     * Forwards LiveRecorder's media players to the recorder only when the array is non-null.
     */
    public void bindPlayers() {
        RdMediaPlayer[] mediaPlayer = LiveRecorder.getInstance()
                .getMediaPlayers();
        if (mediaPlayer != null && recorder != null) {
            recorder.onBind(mediaPlayer);
        }
    }

    /**
     * While an audio thread exists, its read-loop flag alone decides the answer; otherwise the
     * recorder's isRecording state is returned.
     */
    public boolean isPreparing() {
        if (audioThread != null)
            return audioThread.isRecordingFlag();
        if (recorder == null)
            return false;
        return recorder.isRecording();
    }

    public void notifyOrientation() {
        if (frameHandler != null)
            frameHandler.onOriChange(overlayView);
    }

    public void resetHelper() {
        FaceOverlay.release();
    }

    protected abstract boolean isSupported();

    protected abstract void onStartRecord();

    /**
     * FaceOverlay is reinitialised on every call, but the listener is registered and detection
     * started only once until stopFaceDetecting clears faceDetectionStarted. Each successful start
     * creates a new FaceTask, and until then FaceHandler ignores face messages. Any exception
     * leaves both flags false, so the method returns false.
     */
    public boolean startFaceDetection() {
        try {
            if (camera != null) {
                applyPreviewRotation();
                if (!faceDetectionStarted)
                    try {
                        camera.setFaceDetectionListener(faceListener);
                        camera.startFaceDetection();
                        faceDetectionStarted = true;
                        faceDetecting = true;
                        faceTask = new FaceTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                        faceDetectionStarted = false;
                        faceDetecting = false;
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
            faceDetectionStarted = false;
            faceDetecting = false;

        }
        return faceDetecting;
    }

    protected abstract void onStart2();

    protected abstract void onStop2();

    /**
     * A record request made before the view resumed is started now, then the overlay is
     * reattached; a start that fails is reported to the listener.
     */
    public void resume() {
        if (pendingRecord)
            try {
                // Does nothing unless recordWhenReady is set; errors it throws are passed to
                // LiveRecorder's handleError.
                this.getAssetNames();
            } catch (RecorderException e) {
                e.printStackTrace();
                LiveRecorder.getInstance().handleError(e);
            }
        attachOverlay();
    }

    void clearCachedConfig() {
        this.videoConfig = null;
    }

    /**
     * Refreshes the cached config and returns its mirror flag. When called through
     * configureRecorder, configurePreview has just set mirror from whether the camera faces front.
     */
    public boolean isVideoConfigReady() {
        videoConfig = getVideoConfig();
        return videoConfig.isMirror();
    }

    public abstract List<String> getSupportedModes();

    protected abstract boolean needsAudio();

    public int getDisplayRotation() {
        // Sums the device rotation and the camera's mounting rotation modulo 360; for example 90
        // plus 270 gives 0, and 90 plus 90 gives 180.
        return (rotation + this.getCameraRotation()) % 360;
    }

    public boolean stopRecord() {
        // The audio thread is stopped first so no more samples reach the recorder. If the recorder
        // is not encoding, the method returns false without touching the camera or recordStarted.
        if (audioThread != null) {
            audioThread.stopThread();
            audioThread = null;
        }
        recorder.setStopPending(true);
        if (!recorder.isEncoding())
            return false;
        if (camera != null)
            camera.addCallbackBuffer(null);
        recordStarted = false;
        return recorder.requestStop(true);

    }

    /**
     * Returns true even when no listener is set; only an exception from setZoom yields false.
     */
    protected boolean resetZoom() {
        boolean resetFlag = false;
        try {
            if (cameraListener != null)
                cameraListener.setZoom(0);
            resetFlag = true;
        } catch (Exception e) {
        }
        return resetFlag;
    }

    protected abstract LiveRecorder.ScaleRatio getSize();

    protected abstract void prepareSurface() throws IOException;

    public boolean isSwappedDimensions() {
        // True for 90 or 270, meaning width and height trade places on screen.
        return getDisplayRotation() % 180 != 0;
    }

    protected abstract void onRelease();

    @SuppressLint("NewApi")
    protected boolean applyCameraParameters() {
        if (camera == null) {
            Logger.logInfo(TAG, "The Camera is closed the time!");
            return false;
        }
        // Most settings are collected on one Parameters object and applied by a single
        // setParameters at the end, so an exception before that leaves them unapplied; the method
        // then logs and returns false.
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("max-num-detected-faces-hw", 2);
            ParamUtils.setFpsRange(parameters, 30000);
            parameters.setRecordingHint(LiveRecorder.getInstance().getConfig().isRecordingHint());
            List<String> modes = parameters.getSupportedFocusModes();
            // Auto focus is preferred over continuous video; if neither mode is supported, the
            // focus mode is left unchanged.
            if (ParamUtils.containsMode(Camera.Parameters.FOCUS_MODE_AUTO, modes))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            else if (ParamUtils.containsMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, modes))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            // Spot metering is requested only for mirrored configs and only when the camera's
            // auto-exposure-values string lists it.
            if (this.isVideoConfigReady()) {
                String metering = parameters.get("auto-exposure-values");
                if (metering != null && metering.indexOf("spot-metering") >= 0) {
                    parameters.set("auto-exposure", "spot-metering");
                }
            }
            // Restores the zoom held by the camera listener, for example after the camera has been
            // reopened.
            if (parameters.isZoomSupported() && cameraListener != null)
                parameters.setZoom(cameraListener.getZoom());
            List<String> colorList = parameters.getSupportedColorEffects();
            // An effect the camera does not list is skipped rather than applied.
            if (ParamUtils.containsMode(colorEffect, colorList))
                parameters.setColorEffect(colorEffect);

            // Applies the stored torch state on every configure, so a setTorch call made while the
            // camera was closed takes effect here.
            parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            parameters.set("max-num-detected-faces-hw", 2);
            if (LiveRecorder.getInstance().getConfig().isVideoStabilization() && parameters.isVideoStabilizationSupported())
                parameters.setVideoStabilization(true);
            ParamUtils.setPreviewFps(camera, LiveRecorder.getInstance().getConfig().getPreviewFps());
            camera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            LiveRecorder.DebugLog.log("setCameraParameters->" + e.getMessage() + "..");
            return false;
        }
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public boolean isRecording2() {
        if (recorder == null)
            return false;
        return recorder.isEncoding();
    }

    protected abstract void onStop();

    public void focusCenter() {
        focusAt(getWidth() / 2, getHeight() / 2);
    }

    @TargetApi(9)
    public int getCameraCount() {
        // Reports a single camera when DensityUtils says multiple cameras are unsupported, which
        // also keeps cameraId at 0 in the constructor.
        if (DensityUtils.supportsMultipleCameras())
            return Camera.getNumberOfCameras();
        return 1;
    }

    public void onFrameUpdate() {
        // The overlay is relaid out for the current orientation before the OSD updater recomputes
        // its sizes from the same config.
        if (frameHandler != null)
            frameHandler.detachOsd(overlayView, isSwappedDimensions());

        if (osdUpdater != null)
            osdUpdater.updateConfig();
    }

    public void applyPreviewRotation() {

        RenderConfig config = getVideoConfig();
        // For a camera mounted at 90 or 270, width and height are passed swapped; for example a
        // 1280x720 preview is given to FaceOverlay as 720 by 1280.
        if (getCameraRotation() % 180 != 0) {
            FaceOverlay.init(getContext(), cameraId, getDisplayRotation(),
                    config.getPreviewHeight(), config.getPreviewWidth());
        } else {
            FaceOverlay.init(getContext(), cameraId, getDisplayRotation(),
                    config.getPreviewWidth(), config.getPreviewHeight());
        }

    }

    protected boolean stopFaceDetecting() {
        // The camera is told to stop only when both flags show detection running.
        // faceDetectionStarted, onStop and the FaceOverlay release happen on every call, and the
        // result is always true.
        if (camera != null && faceDetectionStarted && faceDetecting) {
            try {
                camera.stopFaceDetection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.setFaceDetectionListener(null);
        }
        faceDetectionStarted = false;
        onStop();
        resetHelper();
        return true;

    }

    public void pauseView() {
        // The audio thread is stopped before recorder.release; its stopThread waits for a running
        // read loop to finish, so the loop no longer calls the recorder when it is released.
        if (audioThread != null) {
            audioThread.stopThread();
            audioThread = null;
        }
        if (recorder != null)
            recorder.release();
        onPauseHook();
        if (faceTask != null && faceHandler != null) {
            faceHandler.removeCallbacks(faceTask);
            faceTask = null;
        }
        removeAllViews();
        // Clearing the cached config also stops a running OsdUpdater loop at its next tick,
        // because its run method reposts itself only while videoConfig is non-null.
        videoConfig = null;
        detachOverlay();
        SensorWatcher.getInstance(getContext()).release();
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        Logger.logInfo("onPause", this.toString());
    }

    protected abstract void onPauseHook();

    void attachOverlay() {
        // Any previous overlay is dismissed first. A freshly created encoder is preferred and
        // owned; otherwise the shared encoder is borrowed, and detachOverlay will not null it.
        detachOverlay();
        frameHandler = LiveRecorder.getInstance().createEncoder(getContext());
        if (frameHandler != null)
            ownsOverlay = true;
        else {
            ownsOverlay = false;
            frameHandler = LiveRecorder.getInstance().getEncoder();
        }
        if (frameHandler != null) {
            frameHandler.setPortrait(highRes);
            overlayView = frameHandler.attach(this, isSwappedDimensions(),
                    rotation);
            // A new updater is posted each time; it keeps reposting itself through frameHandler
            // while its conditions hold.
            osdUpdater = new OsdUpdater();
            frameHandler.postRunnable(osdUpdater);
        }

    }

    public boolean setTorch(boolean on) {
        // The state is stored before the camera check, and the method returns true on every path,
        // including when the camera has no torch mode or setParameters throws.
        torchOn = on;
        if (camera == null)
            return true;
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            String flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            if (ParamUtils.containsMode(flashMode, flashModes)) {
                parameters.setFlashMode(!torchOn ? Camera.Parameters.FLASH_MODE_OFF : flashMode);
                camera.setParameters(parameters);
            }
            return true;
        } catch (Exception e) {
            Logger.logError(TAG, "setFlashMode->" + e.getMessage() + "..");
            e.printStackTrace();
        }
        return true;
    }

    public int getCameraRotation() {
        return ParamUtils.getCameraRotation(this.getContext(), cameraId);
    }

    void detachOverlay() {
        if (frameHandler != null) {
            // An owned overlay is dropped and refreshed; a borrowed one stays in frameHandler and
            // overlayView. Either way the recorder's OSD is cleared with a null bitmap and -1
            // coordinates.
            frameHandler.dismiss(overlayView, this, osdUpdater);
            if (ownsOverlay) {
                overlayView = null;
                frameHandler.refresh();
                frameHandler = null;
            }
        }
        ownsOverlay = true;
        if (recorder != null) {
            recorder.updateOSD(null, -1f, -1f, -1f, -1f);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 arrives from the recorder through callbackHandler. If encoding has stopped by
        // then, the microphone thread is ended. Only this message is reported as handled.
        if (msg.what == 1) {
            final boolean recording = recorder.isEncoding();
            if (!recording && audioThread != null) {
                // stop audio;
                audioThread.stopThread();
                audioThread = null;
            }
            return true;
        }
        return false;
    }

    public boolean isSnapshotTaken() {
        return settings.snapshotReady;
    }

    public boolean isAborted() {
        return settings.isBusy();
    }

    protected void openCamera() {
        try {
            // The cached config is cleared so the new camera is sized from LiveRecorder's current
            // render config.
            videoConfig = null;
            if (DensityUtils.supportsMultipleCameras()) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
            // Parameters and recorder config are set before prepareSurface. If any step throws,
            // the camera is released and an error with code -2 is sent instead of reaching the
            // listener.
            configureRecorder();
            prepareSurface();
            if (cameraListener != null) {
                cameraListener.onCameraOpened(camera);
                cameraListener.onCameraReady();
            }
        } catch (Exception ex) {
            if (camera != null)
                camera.release();
            camera = null;
            LiveRecorder.getInstance().sendErrorResult(getContext(), 0, new RecorderException(-2, ex.getMessage()));
        }
    }

    protected RenderConfig getVideoConfig() {
        if (this.videoConfig == null)
            this.videoConfig = LiveRecorder.getInstance().getConfig().getRenderConfig();
        return this.videoConfig;
    }

    protected void configureRecorder() {
        configurePreview();
        applyCameraParameters();
        // Both locals refer to the same cached config, because getVideoConfig returns the field
        // while it is non-null. Video size is set to the preview size, and frame rate is capped at
        // 30: for example 60 becomes 30, while 25 stays 25.
        RenderConfig cameraVideoInfo = this.getVideoConfig();
        RenderConfig temp = this.getVideoConfig();
        temp.setVideoSize(cameraVideoInfo.getPreviewWidth(), cameraVideoInfo.getPreviewHeight());
        temp.setMirror(cameraVideoInfo.isMirror());
        temp.setFrameRate(Math.min(30, temp.getFrameRate()));
        temp.setEncodeSize(cameraVideoInfo.getEncodeWidth(), temp.getEncodeHeight());
        recorder.setVideoConfig(temp);
        recorder.setColorFormat(LiveRecorder.getInstance().getConfig().getColorFormat());
        recorder.setAudioConfig(LiveRecorder.getInstance().getConfig().getAudioParams());
        // The recorder receives the display rotation through setAudioFilterLevel; startRecord
        // passes it again at record time.
        recorder.setAudioFilterLevel(getDisplayRotation());

    }

    protected void configurePreview() {

        // Ensures the videoConfig field is filled, because the code below writes to the field
        // directly.
        getVideoConfig();
        final int w = previewSize[0];
        final int h = previewSize[1];
        try {
            Parameters params = camera.getParameters();
            params.setRecordingHint(LiveRecorder.getInstance().getConfig().isRecordingHint());
            // A custom size or a ready config uses chooseSize; otherwise the config's requested
            // preview size is fitted to a supported size by ParamUtils.fitSize.
            if (LiveRecorder.getInstance().getConfig().useCustomPreviewSize()
                    || LiveRecorder.getInstance().isConfigReady()) {

                Size bestSize = chooseSize(camera, params.getSupportedPreviewSizes());
                if (bestSize != null) {
                    params.setPreviewSize(bestSize.width, bestSize.height);
                    videoConfig.setPreviewSize(bestSize.width, bestSize.height);
                } else {
                    params.setPreviewSize(w, h);
                    videoConfig.setPreviewSize(w, h);
                }
            } else {
                Size temp = camera.new Size(videoConfig.getPreviewWidth(), videoConfig.getPreviewHeight());
                ParamUtils.fitSize(temp, params.getSupportedPreviewSizes());
                videoConfig.setPreviewSize(temp.width, temp.height);
                params.setPreviewSize(videoConfig.getPreviewWidth(), videoConfig.getPreviewHeight());
            }
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
            final String msg = this.toString() + "preparePreview-Exception" + e.getMessage() + "..";
            LiveRecorder.DebugLog.log(msg);
            Logger.logError(TAG, "preparePreview->" + e.getMessage() + "..");

            Size size = camera.new Size(w, h);

            Parameters params = camera.getParameters();
            params.setRecordingHint(LiveRecorder.getInstance().getConfig().isRecordingHint());
            if (LiveRecorder.getInstance().getConfig().useCustomPreviewSize()
                    || LiveRecorder.getInstance().isConfigReady()) {
                Size bestSize = chooseSize(camera, params.getSupportedPreviewSizes());
                if (bestSize != null) {
                    params.setPreviewSize(bestSize.width, bestSize.height);
                    videoConfig.setPreviewSize(bestSize.width, bestSize.height);
                } else {
                    ParamUtils.fitSize(size, params.getSupportedPreviewSizes());
                    params.setPreviewSize(size.width, size.height);
                    videoConfig.setPreviewSize(size.width, size.height);
                }
            } else {

                ParamUtils.fitSize(size, params.getSupportedPreviewSizes());
                params.setPreviewSize(size.width, size.height);
                videoConfig.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(params);

        }
        // Mirroring follows the camera's facing: a front camera gives true and a back camera
        // false. It is also false when multiple cameras are unsupported.
        if (DensityUtils.supportsMultipleCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            videoConfig.setMirror(info.facing == CameraInfo.CAMERA_FACING_FRONT);
        } else
            videoConfig.setMirror(false);
        setupPreviewMirror(LiveRecorder.getInstance().getConfig().isPreviewMirror());
        LiveRecorder.getInstance().updatePreview();
    }

    protected abstract void setupPreviewMirror(boolean previewMirror);

    public void releaseCamera() {
        // Pending face work is cancelled and face detection stopped before the preview callbacks
        // are cleared, the preview stopped and the camera released. Calling again afterwards only
        // clears faceDetectionStarted, because camera is then null.
        if (null != faceHandler)
            faceHandler.removeCallbacks(focusRunnable);
        if (camera != null) {
            stopFaceDetecting();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            if (previewStarted) {
                camera.stopPreview();
                previewStarted = false;
            }
            camera.release();
            camera = null;
        }
        faceDetectionStarted = false;
    }


    public String getOutputPath() {
        synchronized (this) {
            return settings.outputPath;
        }
    }

    public boolean isSoundEnabled() {
        return settings.soundEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The sensor watcher is stopped on detach, but the orientation listener is only disabled
        // and kept, so a later visible state can enable it again.
        if (listenWindow) {
            SensorWatcher.getInstance(this.getContext()).stop();
            SensorWatcher.getInstance(this.getContext()).setListener(null);
        }
        if (orientationListener != null)
            orientationListener.disable();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible enables orientation updates and registers the listener before starting
        // the watcher; any other visibility clears the listener and stops the watcher.
        if (visibility == View.VISIBLE) {
            if (orientationListener != null)
                orientationListener.enable();
            if (listenWindow) {
                SensorWatcher.getInstance(this.getContext()).setListener(sensorListener);
                SensorWatcher.getInstance(this.getContext()).start();

            }
        } else {
            if (orientationListener != null)
                orientationListener.disable();
            if (listenWindow) {
                SensorWatcher.getInstance(this.getContext()).setListener(null);
                SensorWatcher.getInstance(this.getContext()).stop();
            }
        }


    }

    public void setOutputPath(String path) {
        // A null or empty path is replaced by a name from FileNamer with a jpg extension.
        if (TextUtils.isEmpty(path))
            settings.outputPath = FileNamer.createName("jpg");
        else
            settings.outputPath = path;
    }

    public void setColorEffect(String effect) {
        // The effect is stored first, so a camera configured later gets it. setParameters runs
        // even when the effect is unsupported, and exceptions are only printed.
        this.colorEffect = effect;
        if (this.camera != null) {
            try {
                Camera.Parameters params = this.camera.getParameters();
                List<String> colorList = params.getSupportedColorEffects();
                if (ParamUtils.containsMode(colorEffect, colorList)) {
                    Logger.logInfo(TAG, "setColorEffect:" + colorEffect);
                    params.setColorEffect(colorEffect);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setMixAudio(boolean mix) {
        if (recorder != null)
            recorder.enableMixAudio(mix);
    }

    public void setOverlayEnabled(boolean enabled) {
        // The flag is only stored; overlay attach or detach happens immediately either way.
        overlayEnabled = enabled;
        if (enabled)
            attachOverlay();
        else
            detachOverlay();
    }

    public void setAudioMute(boolean mute) {
        audioMuted = mute;
        recorder.setAudioMute(mute);
    }

    public void setRecordSound(boolean enable) {
        settings.soundEnabled = enable;
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    protected CameraListener cameraListener;

    public void setReady(final boolean ready) {
        settings.snapshotReady = ready;
    }

    public void muteRecorderAudio(boolean mute) {
        recorder.setAudioMute(mute);
    }

    public void startRecord(int recordType, String outputPath, String liveKey,
                            double cropDuration) throws RecorderException {
        // The record type is set before any check, so it stays changed even when one of the checks
        // below throws.
        this.recorder.setRecordType(recordType);
        // Error code -4 covers both a start still being prepared and an encode already running.
        if (this.recorder.isRecording()) {
            throw new RecorderException(-4, "录制准备中..");
        }
        if (this.recorder.isEncoding()) {
            throw new RecorderException(-4, "录制进行中..");
        }

        // A live request (type 1) needs a path beginning with rtmp, otherwise code -9 is thrown;
        // for example an http address fails here. A live request with network type 0 is rejected
        // with code -6.
        if (recordType == 1 && (TextUtils.isEmpty(outputPath)
                || !outputPath.startsWith("rtmp")))
            throw new RecorderException(-9, "直播地址无效!");
        if (!recordStarted && !this.needsAudio()) {
            recordStarted = false;
        }
        if (recordType == 1 && DensityUtils.getNetworkType(getContext()) == 0)
            throw new RecorderException(-6, "无网络连接!");
        recorder.setLiveParams(outputPath, liveKey, cropDuration);
        recorder.setAudioFilterLevel(this.getDisplayRotation());
        // The request is marked pending, and it is started at once only when recordWhenReady is
        // set; otherwise resume picks it up later.
        pendingRecord = true;
        if (recordWhenReady) {
            this.onStartRecord();
            this.getAssetNames();
        }
    }

    /**
     * Does nothing unless recordWhenReady is set. With no audio params, or with an audio thread
     * already running, it only queues message 100. Otherwise it creates, configures and starts the
     * microphone thread first. Removing earlier 100 messages before posting keeps a single start
     * queued.
     */
    private void getAssetNames() throws RecorderException {
        if (recordWhenReady) {
            if (recorder != null) {
                recorder.setStopPending(false);
                recorder.setRecordingFlag(true);
            }
            if (LiveRecorder.getInstance().getConfig().getAudioParams()==null ||audioThread != null) {
                recordHandler.removeMessages(100);
                recordHandler.obtainMessage(100).sendToTarget();
                return;
            }
            // start audio thread
            try {
                if (recorder != null)
                    recorder.setRecordingFlag(true);
                audioThread = new AudioRecordThread();
                audioThread.configure(LiveRecorder.getInstance().getConfig().getAudioParams());
                audioThread.startThread();
                recordHandler.removeMessages(100);
                recordHandler.obtainMessage(100).sendToTarget();
            } catch (Exception ex) {
                recorder.requestStop(true);
                audioThread = null;
                if (recorder != null)
                    recorder.setRecordingFlag(false);
                throw new RecorderException(-3, "Audio recorder start failed!！", ex);
            }
        }

    }

    public void setRotation(int rotation) {
        // Rotation changes are ignored while encoding, so a recording keeps its starting
        // orientation; setting the same value again does nothing.
        if (recorder.isEncoding())
            return;
        if (this.rotation == rotation)
            return;

        this.rotation = rotation;
        if (frameHandler != null)
            frameHandler.layoutOsd(rotation, overlayView);
    }

    public void focusAt(int x, int y) {
        // A point on or beyond any edge is replaced by the centre for both axes; for example in a
        // 1080x1920 view, x = 0 with y = 500 becomes 540,960.
        if (x <= 0 || x >= this.getWidth() || y <= 0 || y >= this.getHeight()) {
            x = getWidth() / 2;
            y = getHeight() / 2;
        }
        final int finalX = x;
        final int finalY = y;
        // The focus itself runs later from the view's message queue.
        this.post(new Runnable() {
            @Override
            public void run() {
                focusAtPoint(finalX, finalY);
            }
        });

    }

    protected void focusAtPoint(float x, float y) {
        if (camera == null)
            return;
        // Auto focus is triggered only for an unmirrored config whose focus mode is auto, and the
        // method then returns. Every other path, including an exception, falls through and clears
        // soundEnabled.
        if (!getVideoConfig().isMirror())
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                    return;
                }
            } catch (Exception e) {
            }
        // disable record sound.
        settings.soundEnabled = false;
    }

    public void setOsdParams(int x, int y, int quality, boolean mirror) {
        // The current rotation is captured together with the crop offsets, quality and mirror
        // flag.
        settings.rotationValue = rotation;
        settings.cropX = x;
        settings.cropY = y;
        settings.quality = quality;
        settings.mirror = mirror;
    }

    private class OrientationListener extends OrientationEventListener {
        private int lastOrientation;
        /**
         * Starts at -1 and is updated through ParamUtils.smoothAngle on each reading.
         */
        int displayRotationCache=-1;
        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }
        private int lastDisplayRot=0;
        @Override
        public void onOrientationChanged(int orientation) {
            // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies
            // flat, so it is ignored.
            if (orientation == -1)
                return;
            lastOrientation = orientation;
            this.computeDisplayRotation();
            // A changed display rotation restarts the preview unless recording is in progress; the
            // new value is stored either way.
            if (lastDisplayRotation!=lastDisplayRot) {
                if (!isRecording2()) {
                    Logger.logInfo("change", orientation + "---tdisplayRotation--" + lastDisplayRotation);
                    LiveRecorder.getInstance().startPreview();
                }
                lastDisplayRotation = lastDisplayRot;
            }else
            {
                int rotationDeg=orientation+lastDisplayRotation;
                // With display rotation 0, FaceOverlay is enabled only for readings from 0 to 29
                // and 326 to 359. Otherwise the reading plus display rotation minus 360 must be
                // within 35: for example 90 plus 270 gives 0 and is enabled, while 90 plus 200
                // gives -70 and is disabled.
                if(lastDisplayRotation==0) {
                    if (orientation >= 30 && orientation <= 325)
                        FaceOverlay.setEnabled(false);
                    else
                        FaceOverlay.setEnabled(true);
                }else
                {
                    rotationDeg=rotationDeg-360;
                    if(Math.abs(rotationDeg)>35)
                        FaceOverlay.setEnabled(false);
                    else
                        FaceOverlay.setEnabled(true);
                }
            }
        }

        private int computeDisplayRotation() {
            displayRotationCache = ParamUtils.smoothAngle(lastOrientation,
                    displayRotationCache);
            // The display rotation is re-read on every sensor event, and onOrientationChanged
            // compares it with the outer lastDisplayRotation.
            lastDisplayRot = ParamUtils.readDisplayRotation(getContext()
                    .getApplicationContext());
            return (displayRotationCache + lastDisplayRot) % 360;
        }
    }

    private class OsdUpdater implements Runnable {
        /**
         * Delay in milliseconds between reposts of the update loop.
         */
        private final static int SLEEP = 100;
        private RenderConfig config;
        private Rect viewport = new Rect();
        private int viewWidth = 0;
        private int viewHeight = 0;
        /**
         * Starts at 1 and is replaced by the encode size in updateConfig.
         */
        private int frameWidth = 1;
        private int frameHeight = 1;
        private boolean portrait = true;
        private RectF rect = new RectF();

        public OsdUpdater() {
            updateConfig();
        }

        public void updateConfig() {
            config = getVideoConfig();
            portrait = isSwappedDimensions();
            frameWidth = config.getEncodeWidth();
            frameHeight = config.getEncodeHeight();

            // High-resolution views size the overlay from the preview, swapping width and height
            // when not portrait; other views use the view's own width and height in both cases.
            if (highRes) {
                if (portrait) {
                    viewWidth = config.getPreviewWidth();
                    viewHeight = config.getPreviewHeight();
                } else {
                    viewWidth = config.getPreviewHeight();
                    viewHeight = config.getPreviewWidth();
                }
            } else {
                if (portrait) {
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                } else {
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                }
            }
        }

        @Override
        public void run() {
            // The loop continues only while an overlay renderer, a cached config and
            // recordWhenReady all hold; when any fails, the runnable is not reposted and the loop
            // ends. It holds the recorder's lock while it works.
            if (frameHandler != null && videoConfig != null) {
                synchronized (recorder) {
                    if (recordWhenReady) {
                        frameHandler.notifyViewCreated(overlayView);
                        // A bitmap is rendered only while encoding and while the recorder reports
                        // not ready. The rectangle filled by renderBitmap gives the bitmap's
                        // placement to updateOSD.
                        if (recorder.isEncoding() && !recorder.isReady()) {
                            updateConfig();
                            viewport.set(0, 0, viewWidth, viewHeight);
                            final Bitmap bitmap = frameHandler.renderBitmap(overlayView, viewWidth, viewHeight, config.getPreviewWidth(), config.getPreviewHeight(), portrait, frameWidth, frameHeight, rect);
                            if (bitmap != null) {
                                recorder.updateOSD(bitmap, rect.left, rect.top,
                                        rect.right, rect.bottom);
                            }
                        }
                        frameHandler.postDelayedRunnable(overlayView, this,SLEEP);
                    }
                }
            }
        }
    }

    /**
     * Plain holder for snapshot and output options; only busy goes through synchronized accessors,
     * using this object's monitor.
     */
    protected static class RecordSettings {

        public String outputPath;
        public boolean snapshotReady;
        public boolean soundEnabled;
        public int cropX = 0;
        public int cropY = 0;
        /**
         * Default quality value, replaced by setOsdParams.
         */
        public int quality = 80;
        public int rotationValue = 0;
        public boolean mirror = false;
        private boolean busy = false;

        public void setBusy(boolean value) {
            synchronized (this) {
                busy = value;
            }
        }

        public boolean isBusy() {
            synchronized (this) {
                return busy;
            }
        }
    }

    /**
     * Holds the latest faces handed over by FaceHandler and draws them into faceBitmap when run on
     * that handler's thread.
     */
    private class FaceTask implements Runnable {
        Camera.Face[] faces;

        public void setFaces(Camera.Face[] faces) {
            this.faces = faces;
        }

        @Override
        public void run() {
            faceBitmap = FaceOverlay.drawFaces(faces);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view.
     */
    class FaceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Message 501 carries a Camera.Face array. Pending draws are removed before reposting,
            // so only the newest faces are drawn. Messages arriving before startFaceDetection has
            // created a FaceTask are dropped.
            if (msg.what == 501) {
                Camera.Face[] faces = (Camera.Face[]) msg.obj;
                if (faceTask != null) {
                    faceTask.setFaces(faces);
                    this.removeCallbacks(faceTask);
                    this.post(faceTask);
                }
            }
            super.handleMessage(msg);
        }

    }

    protected class AudioRecordThread extends Thread {
        private AudioRecord audioRecord = null;
        /**
         * Controls the read loop in run. stopThread, read failures and startThread change it, and
         * isPreparing reports it.
         */
        private Boolean recordingFlag = false;
        private int bufferSize = 0;
        /**
         * Default value only; configure replaces it with the sample rate from the audio params.
         */
        private int sampleRate = 44100;
        /**
         * Set when startThread begins capture.
         */
        long startTime = 0;
        long frameCount = 0;

        private void setRecordingFlag(Boolean flag) {
            synchronized (recordingFlag) {
                recordingFlag = flag;
            }
        }

        private boolean isRecordingFlag() {
            synchronized (recordingFlag) {
                return recordingFlag;
            }
        }

        /**
         * Blocks until the read loop in run() leaves and calls notifyAll on audioRecord; this
         * relies on run() being alive, so it is only entered while the recording flag is still
         * set. The flag is cleared while holding audioRecord, so the loop's final notifyAll cannot
         * come before the wait has begun.
         */
        public void stopThread() {
            if (isRecordingFlag()) {
                // wait until the read loop has finished
                synchronized (audioRecord) {
                    setRecordingFlag(false);
                    try {
                        audioRecord.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After the wait, the AudioRecord is stopped, released and nulled, so a second call
            // skips these steps.
            recorder.setPreviewActive(false);
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }

        }

        // configure the audio parameters.
        public void configure(AudioParams audioParams) {
            int audioFormat = audioParams.getChannels() == 8 ? AudioFormat.ENCODING_PCM_8BIT
                    : AudioFormat.ENCODING_PCM_16BIT;
            // Capture is always mono at the configured sample rate. The minimum buffer size is
            // used both for the AudioRecord and as the length of the array that run reads into.
            bufferSize = AudioRecord.getMinBufferSize(
                    audioParams.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
                    audioFormat);
            this.audioRecord = new AudioRecord(AudioSource.CAMCORDER,
                    audioParams.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
                    audioFormat, bufferSize);
            sampleRate = audioParams.getSampleRate();
        }

        public void run() {
            int result = 0;
            short[] audio_frame = new short[bufferSize];
            // Wakes any thread already waiting on the recorder before the loop begins.
            synchronized (audioRecord) {
                audioRecord.notifyAll();
            }
            recorder.setPreviewActive(false);
            int startFrame = 3;
            long curProcessTime = 0, perProcessTime = 0;
            boolean flag = true;
            frameCount = 0;
            while (isRecordingFlag()) {
                try {
                    if (frameCount == 0) {
                        curProcessTime = System.currentTimeMillis();
                        result = audioRecord.read(audio_frame, 0, bufferSize);
                        perProcessTime = System.currentTimeMillis();
                        int audioTimestamp = (int) (System.currentTimeMillis() - startTime)
                                * sampleRate / 1000;
                    } else {
                        curProcessTime = System.currentTimeMillis();
                        result = audioRecord.read(audio_frame, 0, bufferSize);
                        perProcessTime = System.currentTimeMillis();
                    }
                    // If a read returned faster than half the audio it produced, more start frames
                    // are skipped. For example, 4096 samples at 44100 Hz give 4096000 / 44100 =
                    // 92, halved to 46 ms; a read under 46 ms raises startFrame from 3 to 5.
                    if ((perProcessTime - curProcessTime) < (result * 1000 / sampleRate / 2)) {
                        if (startFrame == 3)
                            startFrame = 5;
                    }
                    // A failed or empty read ends the loop. Message 101 is posted only when no
                    // frame has been counted yet, so a failure later in recording ends capture
                    // without reporting an error.
                    if (result <= 0) {
                        Logger.logError("AudioRecordThread", frameCount
                                + "Read PCM data failed! result = "
                                + Integer.toString(result));
                        setRecordingFlag(false);
                        recorder.setPreviewActive(false);
                        if (frameCount == 0) {
                            recordHandler.removeMessages(101);
                            recordHandler.obtainMessage(101).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setRecordingFlag(false);
                    recorder.setPreviewActive(false);
                    LiveRecorder.DebugLog.log(this.toString() + ".exception.audio.Read PCM data failed! result = " + Integer.toString(result));
                    recordHandler.removeMessages(101);
                    recordHandler.obtainMessage(101).sendToTarget();
                }
                // Frames are counted only while the recorder is encoding. With startFrame 3, frame
                // 0 posts the start event, frame 1 is skipped, frame 2 only enables the preview,
                // and encoding begins at frame 3. With startFrame 5, frames 0 to 4 are never
                // encoded.
                if (recorder.isEncoding()) {
                    if (frameCount == 0) {
                        LiveRecorder.getInstance().postEvent(2, 1, "开始录制");

                    } else if (frameCount == startFrame - 1) {
                        if (flag) {
                            recorder.setPreviewActive(true);
                            flag = false;
                        }
                    } else if (frameCount < startFrame) {
                        // skip the first frames
                    } else {
                        if (flag) {
                            recorder.setPreviewActive(true);
                            flag = false;
                        }
                        recorder.audioEncodeAndTransmit(audio_frame,result);
                    }

                    frameCount++;
                }
            }
            // This final notify releases stopThread, which waits on the same object once the flag
            // is cleared.
            synchronized (audioRecord) {
                audioRecord.notifyAll();
            }
        }

        public void startThread() {
            // A startRecording failure is only printed: the flag is still set and the thread
            // started, and the failed first read then reports through message 101.
            try {
                audioRecord.startRecording();
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setRecordingFlag(true);
            this.start();
        }

    }
}
