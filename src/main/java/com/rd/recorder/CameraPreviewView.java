/*
 * Shows the legacy Camera preview in a child SurfaceView, hands each NV21 preview frame to the
 * recorder while recording, and turns one frame into a rotated, scaled JPEG file when a snapshot
 * is requested. Surface creation posts a delayed task that calls openCamera, while isSupported
 * closes the current camera and reopens the next camera id through getAssetNames, which configures
 * the camera, attaches the surface and starts preview. One reusable callback buffer, sized in
 * configureRecorder, is handed back to the camera after each frame. Snapshot frames are copied
 * into frameBuffer and encoded on a CaptureThread, which shares frameBuffer, saveThread and
 * settings with this view under the view's monitor.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import com.rd.recorder.param.RenderConfig;

import app.device.BitmapUtils;
import app.device.Logger;

@SuppressWarnings("deprecation")
class CameraPreviewView extends CameraCoderBaseView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Posted 100 ms after the surface exists; it re-arms recordWhenReady, opens the camera and
     * re-applies the current audio mute state to the recorder.
     */
    private Runnable startPreviewTask = new Runnable() {
        @Override
        public void run() {
            recordWhenReady = true;
            openCamera();
            muteRecorderAudio(isAudioMuted());
        }
    };
    /**
     * Copy of the frame chosen for a snapshot; it is reallocated only when a larger frame arrives,
     * and CaptureThread reads and writes it while holding this view's lock.
     */
    protected ByteBuffer frameBuffer;
    /**
     * At most one snapshot worker exists at a time; run resets this to null when it ends, so a
     * later snapshot frame creates a new worker.
     */
    private CaptureThread saveThread = null;
    /**
     * Single buffer recycled through addCallbackBuffer; with setPreviewCallbackWithBuffer the
     * camera fills it only while it is queued, so it has to be re-added after every frame.
     */
    private byte[] previewBuffer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Adds a full-size SurfaceView and registers for its holder callbacks, so the camera is opened
     * only once surfaceCreated fires.
     */
    public CameraPreviewView(Context context) {
        super(context);
        recordWhenReady = true;
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView, params);
        surfaceView.getHolder().addCallback(this);
    }
    /**
     * The worker is built from the first snapshot frame only, while saveThread is null. It is
     * started only when settings is not busy and the thread is still in state NEW; otherwise it
     * waits, and onRelease may start it later.
     */
    private void startCaptureThread(byte[] data) {
        if (saveThread == null) {
            saveThread = new CaptureThread(data);
        }
        if (!settings.isBusy()) {
            if (saveThread != null && saveThread.getState() == Thread.State.NEW)
                saveThread.start();
        }
    }
    @Override
    protected void onPrepare2() {
        Log.e("CameraCoderView", "setNewConfig------------------------>");
    }

    @Override
    protected void onStop2() {
        if (camera != null) {
            // Re-reads the rotation so defaultRotation, which saveFrame uses to turn snapshots,
            // matches the orientation on screen.
            final int rotation = getCameraRotation();
            defaultRotation = rotation;
            camera.setDisplayOrientation(rotation);
        }
    }
    @Override
    protected boolean needsAudio() {
        // Reapplies camera parameters and re-queues the preview buffer and callback; returns true
        // on success and false if any step throws, including when camera is null.
        try {
            applyCameraParameters();
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.logInfo("CameraCoderView", "doStartVideoRecord error!");
        }
        return false;
    }
    @Override
    public void onPauseHook() {
        // Clears recordWhenReady, then releases the camera and stops recording.
        recordWhenReady = false;
        releaseCamera();
        stopRecord();
        Log.e("forceDestoryView----", toString());

    }
    @Override
    public boolean isSupported() {
        // Switches camera: stops and releases the current one, advances cameraId modulo the camera
        // count (with two cameras, id 1 becomes 0) and reopens through getAssetNames, whose result
        // is returned. paused stays true until getAssetNames finishes, so prepareSurface sends no
        // preview-opened event during the switch.
        paused = true;
        if (camera != null) {
            camera.stopPreview();
            previewStarted = false;
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
        previewStarted = false;
        final int c = getCameraCount();
        cameraId = (cameraId + 1) % c;
        return getAssetNames();
    }
    @Override
    public List<String> getSupportedModes() {
        // Returns the camera's supported color effects, or null when getParameters yields null or
        // throws, including when camera is null; the exception is swallowed.
        List<String> modes = null;
        try {
            final Camera.Parameters params = camera.getParameters();
            if (params != null) {
                modes = params.getSupportedColorEffects();
            }
        } catch (final Exception ignored) {
        }
        return modes;
    }
    @Override
    protected void prepareSurface() throws IOException {
        // Attaches the holder, queues the callback buffer, sets the display orientation and starts
        // preview; without a camera only the holder is stored. Event 1 is sent only when not
        // paused.
        surfaceHolder = surfaceView.getHolder();
        if (camera != null) {
            camera.setPreviewDisplay(surfaceHolder);
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
            final int rotation = getCameraRotation();
            defaultRotation = rotation;
            camera.setDisplayOrientation(rotation);
            camera.startPreview();
            previewStarted = true;
            if (!paused)
                LiveRecorder.getInstance().notifyRecordEvent(1, "打开预览成功");
        }

    }
    @Override
    public void pauseView() {
        // Drops the snapshot copy and surface references after the base class pauses.
        super.pauseView();
        frameBuffer = null;
        surfaceHolder = null;
        surfaceView = null;
    }
    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles every message, but only what == 1 is reported as handled.
        super.handleMessage(msg);
        return msg.what == 1;
    }

    @Override
    protected void onRelease() {
        // Starts a worker that startCaptureThread created but left unstarted while settings was
        // busy, provided a snapshot is requested and not aborted.
        if (isSnapshotTaken() && !isAborted()) {
            if (saveThread != null && saveThread.getState() == Thread.State.NEW) {
                saveThread.start();
            }
        }
    }

    @Override
    protected LiveRecorder.ScaleRatio getSize() {
        final RenderConfig settings = getVideoConfig();
        return getCameraRotation() % 180 != 0 ? new LiveRecorder.ScaleRatio(settings.getHeight(),
                settings.getWidth())
                : new LiveRecorder.ScaleRatio(settings.getWidth(), settings.getHeight());
    }

    @Override
    protected void configureRecorder() {
        super.configureRecorder();
        RenderConfig settings = getVideoConfig();
        // The buffer must match the preview frame size the camera delivers, e.g. 640x480 gives
        // 460800 bytes; it is allocated only when a config exists.
        if (settings != null) {
            // NV21 frame: width * height * 3 / 2 bytes
            previewBuffer = new byte[(int) (settings.getPreviewWidth() * settings.getPreviewHeight() * 1.5)];
            focusCenter();
        }
    }
    @Override
    protected void onStop() {

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // refreshRunnable runs 50 ms after the change; surfaceDestroyed removes it if it is still
        // pending.
        postDelayed(refreshRunnable, 50);
    }
    @Override
    public void onPreviewFrame(byte[] data, Camera paramCamera) {

        // The recorder gets a frame only when its preview is active, recording has started and it
        // reports recording. The buffer is re-queued last, after the CaptureThread constructor has
        // already copied the frame on this thread, so the camera may refill it without touching
        // the snapshot.
        if (this.camera != null) {
            if (recorder.isPreviewActive() && recordStarted && recorder.isRecording())
                feedRecorder(data);

            if (isSnapshotTaken())
                startCaptureThread(data);
            camera.addCallbackBuffer(previewBuffer);
        }
    }
    private void feedRecorder(byte[] data) {
        recorder.onCameraFrame(data);
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Refocuses on the center whenever window focus returns; a failure is only logged.
        if (hasWindowFocus) {
            try {
                focusCenter();
            } catch (final Exception e) {
                Logger.logInfo("CameraCoderView", e.getMessage());
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void onStart2() {
    }

    @Override
    public void setupPreviewMirror(boolean mirror) {

    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        final RenderConfig settings = getVideoConfig();
        Logger.logError(toString(), settings.getPreviewWidth() + "*"
                + settings.getPreviewHeight() + "surfaceChanged" + w + "*" + h + "---"
                + getWidth() + "*" + getHeight());
        // Fixes the surface buffer to this view's size rather than the reported w and h, then
        // attaches the overlay and refreshes the frame.
        holder.setFixedSize(getWidth(), getHeight());
        attachOverlay();
        onFrameUpdate();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.logError("xxxxxxx" + toString(), "surfaceCreated");
        // Opening is deferred 100 ms through startPreviewTask; surfaceDestroyed cancels it if the
        // surface goes first.
        postDelayed(startPreviewTask, 100);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cancels pending tasks and releases the camera; stopRecord runs only when the recorder
        // reports it is not recording, so an active recording is not stopped here.
        recordWhenReady = false;
        removeCallbacks(refreshRunnable);
        removeCallbacks(startPreviewTask);
        releaseCamera();
        if (!recorder.isRecording()) {
            stopRecord();
        }
        Logger.logError("surfaceDestroyed" + toString(), "surfaceDestroyed222");
    }
    /**
     * Opens cameraId (the default camera on SDK 8 and below), configures it, passes rotation and
     * video config to the recorder, starts preview, notifies the listener and resumes if recording
     * had started. Any exception or a null camera yields false; the finally block clears paused in
     * every case, failure included.
     */
    private boolean getAssetNames() {
        try {

            if (Build.VERSION.SDK_INT > 8) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
            if (camera == null) {
                return false;
            }
            configurePreview();

            recorder.setAudioFilterLevel(getDisplayRotation());
            recorder.setVideoConfig(getVideoConfig());
            prepareSurface();
            applyCameraParameters();

            if (cameraListener != null) {

                cameraListener.onCameraOpened(camera);
                cameraListener.onCameraReady();
            }


            invalidate();
            if (recordStarted) {
                resume();
            }
            focusCenter();

        } catch (final Exception e) {
            return false;
        } finally {
            paused = false;
        }
        return true;
    }

    /**
     * Snapshot worker: the constructor copies the frame on the calling thread and run encodes it
     * later, so the camera may reuse its buffer meanwhile.
     */
    private class CaptureThread extends Thread {
        public CaptureThread(byte[] data) {
            synchronized (CameraPreviewView.this) {
                // Rewinding before put makes the copy start at index 0, which is where saveFrame
                // reads it through array().
                if (frameBuffer == null) {
                    frameBuffer = ByteBuffer.allocate(data.length);
                }
                if (frameBuffer.capacity() < data.length) {
                    frameBuffer = ByteBuffer.allocate(data.length);
                }
                ((Buffer) frameBuffer).rewind();

                frameBuffer.put(data);
            }
        }
        @Override
        public void run() {

            // Busy stops startCaptureThread from starting another worker until this one finishes.
            settings.setBusy(true);

            final Camera cam = CameraPreviewView.this.camera;
            Camera.Size size = null;
            try {
                // Without a camera or a readable preview size nothing is saved; busy and
                // saveThread are reset so a later snapshot can proceed.
                if (cam == null) {
                    settings.setBusy(false);
                    saveThread = null;
                    return;
                }
                size = cam.getParameters().getPreviewSize();
            } catch (final Exception e) {
                settings.setBusy(false);
                saveThread = null;
                return;
            }
            synchronized (CameraPreviewView.this) {

                if (size != null && frameBuffer != null) {
                    try {
                        saveFrame(size);
                    } catch (final Exception e) {
                        // A failed save broadcasts result code -1 with no path only while
                        // settings.mirror is set, and clears the flag so the result is sent once.
                        synchronized (CameraPreviewView.this) {
                            if (settings.mirror) {
                                getContext().sendBroadcast(
                                        ResultIntentFactory
                                                .createResultIntent(-1, null));
                                settings.mirror = false;
                            }
                        }
                    }

                }
            }
            // Cleanup runs after every save attempt, successful or not: busy and saveThread are
            // reset, then setReady(false) under the view's lock.
            settings.setBusy(false);
            saveThread = null;
            synchronized (CameraPreviewView.this) {
                setReady(false);
            }
            System.gc();

        }
        /**
         * Compresses the NV21 copy to JPEG at quality of at least 80, decodes it to a Bitmap,
         * mirrors it when isVideoConfigReady() is true, rotates by defaultRotation, scales it to
         * cover cropX by cropY, writes it to getOutputPath() and then resets crop and quality.
         */
        private void saveFrame(Camera.Size size) throws IOException, Exception {
            final YuvImage imageYuv = new YuvImage(frameBuffer.array(),
                    ImageFormat.NV21, size.width, size.height, null);
            final ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            imageYuv.compressToJpeg(new Rect(0, 0, size.width, size.height),
                    Math.max(80, settings.quality), tmpOut);
            Bitmap frameBitmap;

            frameBitmap = BitmapFactory.decodeByteArray(tmpOut.toByteArray(),
                    0, tmpOut.size());
            tmpOut.close();

            final int w = frameBitmap.getWidth();
            final int h = frameBitmap.getHeight();
            final Matrix matrix = new Matrix();

            if (isVideoConfigReady())
                matrix.postScale(-1, 1);
            // Rotation 90 turns by 90; any other value turns by (360 - rotation) % 360, e.g. 270
            // gives 90, 180 gives 180 and 0 skips rotation.
            if (defaultRotation == 90) {
                matrix.postRotate(90);
            } else {
                final int rot = (360 - (defaultRotation)) % 360;
                if (rot != 0)
                    matrix.postRotate(rot);
            }
            final Bitmap srcbitmap = Bitmap.createBitmap(frameBitmap, 0, 0,
                    w, h, matrix, true);
            final double ratio = srcbitmap.getWidth()
                    / (srcbitmap.getHeight() + 0.0);
            Bitmap destbitmap = null;

            final double bratio = (settings.cropX / (settings.cropY + 0.0));
            // Scales to cover the crop box while keeping aspect: a 720x1280 image (ratio 0.5625)
            // with crop 720x720 (ratio 1) takes the last branch and is scaled to 720x1280; a
            // 1280x720 image (ratio 1.78) with the same crop takes the middle branch and is scaled
            // to (int)(720*1.78)=1280 by 720.
            if (settings.cropY > 0 && settings.cropX > 0) {
                if (ratio == bratio) {
                    destbitmap = BitmapUtils.scaleBitmap(
                            srcbitmap, settings.cropX, settings.cropY);
                } else if (ratio > bratio) {
                    destbitmap = BitmapUtils
                            .scaleBitmap(srcbitmap, (int) (settings.cropY * ratio),
                                    settings.cropY);
                } else {
                    // bratio > ratio
                    destbitmap = BitmapUtils.scaleBitmap(
                            srcbitmap, settings.cropX,
                            (int) (settings.cropX / ratio));
                }
            }

            final String path = getOutputPath();

            BitmapUtils.saveBitmap(destbitmap, settings.quality, path);

            if (!srcbitmap.isRecycled())
                srcbitmap.recycle();
            if (!destbitmap.isRecycled())
                destbitmap.recycle();
            if (!frameBitmap.isRecycled())
                frameBitmap.recycle();

            // Resets crop to 0 and quality to 80 for the next snapshot, then broadcasts result
            // code 1 with the file path once if settings.mirror is set.
            synchronized (CameraPreviewView.this) {
                settings.cropX = 0;
                settings.cropY = 0;
                settings.quality = 80;
                if (settings.mirror) {
                    getContext().sendBroadcast(
                            ResultIntentFactory.createResultIntent(1, path));
                    settings.mirror = false;
                }
            }

        }
    }
}
