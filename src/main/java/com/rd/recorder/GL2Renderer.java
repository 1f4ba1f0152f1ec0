/*
 * Drives a native camera-preview renderer from a GLSurfaceView. onSurfaceCreated gets a texture id
 * from native code, wraps it in a SurfaceTexture and loads filters. onSurfaceChanged records the
 * view size, suspends output and recomputes the preview size. Each onDrawFrame steps a state
 * machine from surface-created to native-created to native-ready. It then updates the texture,
 * renders through the host's FilterChain or the native path, and hands one shared PreviewData to
 * the host. RendererHost supplies sizes, settings and assets and receives every callback, and
 * custom-frame bitmaps go through a main-thread handler.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.device.DeviceFilter;
import app.device.FileUtils;
import app.device.Logger;

import com.rd.recorder.param.RenderConfig;
import com.rd.recorder.api.FilterChain;
import com.rd.recorder.widget.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GL2Renderer implements GLSurfaceView.Renderer {

    /**
     * States advance in order on draw calls; updatePreviewSize drops the ready state back to
     * native-created so the native configuration is rebuilt.
     */
    private static final int STATE_SURFACE_CREATED = 1;
    private static final int STATE_NATIVE_CREATED = 2;
    private static final int STATE_NATIVE_READY = 3;
    private static String TAG = "GL2Renderer";
    /**
     * Reused every frame; previewData refers to this same array, so whoever holds previewData sees
     * later frames' values.
     */
    private final float[] textureMatrix = new float[16];
    private final Object lock = new Object();
    private RendererHost host;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private Bitmap alienMaskBitmap;
    private int state;
    private BitmapProvider frameSource;
    /**
     * Ids passed to native rendering on each frame; index 0 is what getFilterId returns, and
     * initializeFilters compares it with 256.
     */
    private int[] filterIds;
    private int[] lookupIds = null;
    private double intensity = 1f;
    private String alienMaskPath = null;
    private String customFilterPath;
    public boolean suspended = false;
    /**
     * Bitmap last sent to the main thread; it is recycled once the source hands out a different
     * one.
     */
    private Bitmap lastBitmap = null;
    /**
     * Posted to the main looper on each native-path frame. It takes the next bitmap from
     * frameSource and reports it with message 56, or sends message 57 when there is none or it is
     * recycled.
     */
    private Runnable task = new Runnable() {

        @Override
        public void run() {
            if (frameSource != null) {
                Bitmap bmp = frameSource.getBitmap();
                if (bmp == null || bmp.isRecycled()) {
                    mainHandler.obtainMessage(57).sendToTarget();
                } else {
                    if (lastBitmap != null && lastBitmap != bmp && !lastBitmap.isRecycled())
                        lastBitmap.recycle();
                    mainHandler.obtainMessage(56, bmp).sendToTarget();
                    lastBitmap = bmp;
                }
            } else
                mainHandler.obtainMessage(57).sendToTarget();
        }
    };
    public boolean customFrameReady = false;
    private PreviewData previewData;
    private int previewWidth;
    private int previewHeight;
    private boolean cameraTargetDirty = false;
    private boolean playerPending = false;
    private int skipFrames = 0;
    /**
     * True on devices that DeviceFilter does not report as supported; then the first filtered
     * frame after each suspend is not sent.
     */
    private boolean waitForFrame = true;
    /**
     * sendEnabled is set from the API level in onSurfaceCreated; useFilterChain records the
     * current frame's filter choice.
     */
    private boolean sendEnabled = true, useFilterChain = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread under the renderer's monitor: 56 hands the bitmap to native
            // code and marks a custom frame ready, and 57 clears both.
            switch (msg.what) {
                case 56:
                    synchronized (GL2Renderer.this) {
                        final Bitmap bmp = (Bitmap) msg.obj;
                        initilizeCustomFrameBmp(bmp);
                        if (!customFrameReady)
                            customFrameReady = true;
                    }
                    break;
                case 57:
                    synchronized (GL2Renderer.this) {
                        if (customFrameReady) customFrameReady = false;
                        initilizeCustomFrameBmp(null);
                    }
                    break;
            }
            // Drops further queued copies of task, since each native-path frame posts a new one.
            mainHandler.removeCallbacks(task);
        }
    };
    int viewWidth;
    int viewHeight;
    private boolean facingFront;

    public GL2Renderer(RendererHost host, String alienMaskPath) {
        previewData = new PreviewData();
        this.alienMaskPath = alienMaskPath;
        this.host = host;

        if (host.isAudioEnabled())
            filterIds = new int[]{0, 65538};
        else
            filterIds = new int[]{0};
        waitForFrame = !DeviceFilter.isSupportedDevice();
    }

    private void initPlayerIfNeeded() {
        if (host.getPlayers() != null)
            initPlayer(host.getPlayers());
    }

    @SuppressLint("NewApi")
    private void renderFrame() {
        // Set by onSurfaceChanged, so the crop rectangle reaches native code once per surface
        // change, and a null rectangle disables the target; the camera offset is sent on every
        // frame.
        if (cameraTargetDirty) {
            cameraTargetDirty = false;

            RectF rectF = host.getCropRect();

            if (rectF != null)
                setCameraTarget(true, rectF.left, rectF.top, rectF.right, rectF.bottom);
            else
                setCameraTarget(false, 0f, 0f, 0f, 0f);
        }
        setCameraTargetOffset(host.getCameraOffset());

        // Player setup is deferred to here so it runs from onDrawFrame on the render thread.
        if (playerPending) {
            playerPending = false;
            initPlayerIfNeeded();
        }

        switch (state) {

            case STATE_SURFACE_CREATED:

                // The first draw after surface creation only advances the state; configuration
                // waits for the next frame.
                state = STATE_NATIVE_CREATED;
                break;

            case STATE_NATIVE_CREATED:

                // resetSize sets -1, so native setup waits until updatePreviewSize and
                // onSurfaceChanged have both supplied positive sizes.
                if (previewWidth <= 0 || previewHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return;
                synchronized (lock) {

                    int rotation = host.getDisplayOrientation();

                    RenderConfig renderConfig = new RenderConfig();
                    renderConfig.setViewSize(viewWidth, viewHeight);
                    renderConfig.setPreviewSize(previewWidth, previewHeight);
                    renderConfig.setMirror(facingFront);

                    LiveRecorder.ScaleRatio frameSize = host.getSize();
                    initilizeConfiguration(renderConfig.getValues(), rotation, frameSize.width, frameSize.height);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

                    state = STATE_NATIVE_READY;

                    // Configuration ends with recording off; with a filter chain present, the next
                    // ready frame takes the suspended branch first.
                    host.setRecording(false);

                    if (host.getFilterChain() != null)
                        setSuspended(true);
                }
                break;

            case STATE_NATIVE_READY:
                notifyRenderState(this, 0);

                if (surfaceTexture != null) {

                    synchronized (host.getLock()) {
                        surfaceTexture.updateTexImage();
                    }

                    if (!host.isPaused()) {
                        // This branch renders no preview: it clears, finishes GL work, clears the
                        // face overlay and tells the host to stop. setSuspended(false) runs here,
                        // so a suspend costs one frame, while a host that is recording sends every
                        // frame here.
                        if (suspended || host.isRecording()) {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                            GLES20.glFlush();
                            GLES20.glFinish();
                            renderFrameFace(null);
                            host.onStop();
                            setSuspended(false);
                            return;
                        }

                        surfaceTexture.getTransformMatrix(textureMatrix);

                        previewData.textureMatrix = textureMatrix;
                        previewData.filterIds = filterIds;
                        previewData.lookupIds = lookupIds;
                        previewData.intensity = intensity;

                        // The assignment is deliberate: it records the choice for the sending step
                        // below.
                        if (useFilterChain = host.isFilterEnabled()) {
                            FilterChain filterChain = host.getFilterChain();

                            int textureId = filterChain.processFrame(this.textureId, textureMatrix, 1);
                            // Any new id from the chain is rendered as the filter texture; if the
                            // chain returns the camera texture itself, 0 is passed, as on the
                            // native path.
                            if (textureId != this.textureId) {
                                previewData.filterTexture = textureId;
                                previewData.flags = 0;
                            } else {
                                previewData.filterTexture = 0;
                                previewData.flags = 0;
                                textureId = 0;
                            }
                            renderPreivewData(filterIds, previewData.lookupIds, previewData.intensity, previewData.textureMatrix,
                                    host.getAspect(), textureId, 0, host.getTransform(), host.getZoom());
                        } else {
                            // The custom-frame fetch runs on the main thread, and its result
                            // reaches native code through message 56 or 57, so it affects a later
                            // frame.
                            mainHandler.post(task);

                            renderFrameFace(host.getAlienMask());

                            renderPreivewData(filterIds, previewData.lookupIds, previewData.intensity, previewData.textureMatrix,
                                    host.getAspect(), 0, 0, host.getTransform(), host.getZoom());
                            previewData.filterTexture = 0;
                            // flags is 1 on this path and 0 on the filter-chain path;
                            // renderPreview passes it back to native code.
                            previewData.flags = 1;
                        }
                        this.previewData.renderer = this;

                        if (sendEnabled) {

                            if (useFilterChain) {
                                // some devices need the first filtered frame to be skipped
                                if (waitForFrame) {
                                    if (skipFrames < 1) {
                                        skipFrames++;
                                        return;
                                    }
                                }
                                host.onFrameReady(this, EGL14.eglGetCurrentContext(), this.surfaceTexture, previewData);

                            } else {
                                host.onFrameReady(this, EGL14.eglGetCurrentContext(), this.surfaceTexture, previewData);
                            }
                        }
                    } else {
                        // A paused host also suspends, so the first ready frame after resuming
                        // goes through the suspended branch.
                        setSuspended(true);

                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glFlush();
                        GLES20.glFinish();
                    }
                }
                break;
        }
    }

    private void initializeFilters() {
        try {
            // Each asset name is split on dashes and its first part parsed as the filter type; the
            // first parsed type is registered with clear set to true.
            String[] assets = host.getAssetNames();
            if (assets != null && assets.length > 0) {
                boolean isFirst = true;

                for (String asset : assets) {
                    try {
                        String[] parts = asset.split("-");
                        if (parts.length <= 0) continue;

                        // A name whose first part is not an integer throws here and is skipped by
                        // the catch below, before addFilterMode is called.
                        int type = Integer.parseInt(parts[0]);
                        host.addFilterMode(type, isFirst);
                        isFirst = false;

                        initFilterFromAsset(type, "filter/" + asset);

                    } catch (Exception ex) {
                        // skip assets whose names carry no filter type
                    }
                }
            } else
                host.onSetup();

            // Keys are numeric filter ids and values are asset names. Only IOException is caught
            // around this loop, so a non-numeric key makes parseInt throw out of onSurfaceCreated.
            Map<String, String> filters = host.getFilterMap();
            if (filters != null) {
                for (String key : filters.keySet()) {
                    int j = Integer.parseInt(key);
                    String name = filters.get(key);
                    initFilterFromAsset(j, name);
                }
            }
        } catch (IOException e) {
            // the asset list could not be read; continue without those filters
        }

        if (lookupIds != null)
            lookupIds[0] = 0;

        // Ids from 256 up name the file lookup filter, which initCustomLookup loads at 256, so the
        // last path recorded by initLookupFilter is loaded again.
        if (filterIds != null && filterIds[0] >= 256) {
            Logger.logInfo(TAG, "initializeAllFilters: " + Arrays.toString(filterIds) + "   " + customFilterPath);
            initCustomLookup(customFilterPath);
        }
    }

    private boolean initFilterFromAsset(int filterId, String filterName) {
        try {
            InputStream inputStream = host.openAsset(filterName);

            // available() sizes the buffer and a single read fills it. The method returns true
            // only when an exception is thrown; a negative native status is logged and still
            // returns false.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            if (initilizeFilter(filterId, buffer) < 0) {
                Logger.logError(TAG, "Initilize camera filter failed!");
            }

        } catch (Exception ex) {

            return true;
        }
        return false;
    }

    private boolean initLookupFilter(int lookupId, String path) {
        try {
            // An empty or missing path does nothing and returns false; an undecodable file makes
            // decodeFile return null, and the NullPointerException that follows leads to true.
            if (!TextUtils.isEmpty(path) && FileUtils.exists(path)) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // Four bytes per pixel: a 512 by 512 image needs 1,048,576 bytes, copied in the
                // bitmap's own pixel layout before the bitmap is recycled.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
                bitmap.copyPixelsToBuffer(buffer);
                bitmap.recycle();

                byte[] bytes = buffer.array();

                // The path is recorded before the native call, so initializeFilters reloads it
                // even if native loading failed.
                customFilterPath = path;

                int status = initilizeFilterLookup(lookupId, bytes);
                if (status < 0)
                    Logger.logError(TAG, "initializeFilterLookup camera filter failed!");

                buffer.reset();
            }

        } catch (Exception ex) {
            return true;
        }
        return false;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getFilterId() {
        return filterIds != null ? filterIds[0] : 0;
    }

    public void updatePreviewSize() {
        synchronized (lock) {
            RenderConfig renderConfig = host.getFrameConfig();

            int rotation = host.getDisplayOrientation();

            // Dropping to native-created makes the next draw rebuild the native configuration with
            // the new size.
            if (state > STATE_NATIVE_CREATED)
                state = STATE_NATIVE_CREATED;

            // At 90 or 270 degrees the sides swap: a 1280 by 720 frame config becomes a 720 by
            // 1280 preview.
            if (rotation % 180 != 0) {
                previewWidth = renderConfig.getHeight();
                previewHeight = renderConfig.getWidth();
            } else {
                previewWidth = renderConfig.getWidth();
                previewHeight = renderConfig.getHeight();
            }

            if (state >= STATE_NATIVE_CREATED)
                state = STATE_NATIVE_CREATED;

            notifyRenderState(this, STATE_SURFACE_CREATED);
        }
    }

    public void resetSize() {
        previewWidth = previewHeight = -1;
    }

    public void setFilterIds(int[] filterIds) {
        this.filterIds = filterIds;
        intensity = 1f;
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // The host is told first; the SurfaceTexture then loses its listener and is released,
        // native resources are freed, and the mask bitmap is recycled.
        host.onRendererReleased(this);

        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        release();

        if (alienMaskBitmap != null) {
            if (!alienMaskBitmap.isRecycled())
                alienMaskBitmap.recycle();

            alienMaskBitmap = null;

        }
    }

    public void setLookupPath(String filePath) {
        initCustomLookup(filePath);
        intensity = 1f;
    }

    public void setFilterConfig(int[] filterIds, int[] lookupIds, double intensity) {
        this.filterIds = filterIds;
        this.lookupIds = lookupIds;
        this.intensity = intensity;
    }

    public void setFilterConfigs(String customFilterPath, int[] customFilterIds, String lookupFilterPath, int[] lookupFilterIds, double intensity) {
        // Each file is loaded under the first id of its array, so both arrays need at least one
        // element; a missing path skips loading, but the arrays are still stored.
        initLookupFilter(customFilterIds[0], customFilterPath);
        initLookupFilter(lookupFilterIds[0], lookupFilterPath);

        this.filterIds = customFilterIds;
        this.lookupIds = lookupFilterIds;
        this.intensity = intensity;
    }

    public void setSuspended(boolean suspended) {
        // Every suspend also restarts the first-frame skip counter.
        skipFrames = 0;
        this.suspended = suspended;
    }

    public void setFacingFront(boolean front) {
        // The flag is kept for the mirror setting of the next native configuration and is also
        // sent to native code at once.
        this.facingFront = front;
        setFacingFrontCamera(front, host.getDisplayOrientation());
    }

    private void notifyRenderState(GL2Renderer renderer, int state) {
        host.onRenderState(renderer, state);
    }

    @SuppressLint("NewApi")
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!TextUtils.isEmpty(alienMaskPath)) {
            try {
                alienMaskBitmap = BitmapFactory.decodeFile(alienMaskPath);
            } catch (Exception ex) {
                ex.printStackTrace();
                alienMaskBitmap = null;
            }
        }

        // EGL14 contexts, which onFrameReady and onSurfaceReady receive, are available from API 17
        // on.
        sendEnabled = Build.VERSION.SDK_INT >= 17;

        if (host.getFilterChain() != null) {
            onPlayerReady();
        }

        // Native initialization creates the texture that the SurfaceTexture wraps; filters and the
        // mask are loaded after it.
        textureId = initilize();
        surfaceTexture = new SurfaceTexture(textureId);

        state = STATE_SURFACE_CREATED;

        initializeFilters();

        if (Build.VERSION.SDK_INT >= 17)
            host.onSurfaceReady(this, surfaceTexture, EGL14.eglGetCurrentContext(), textureId);

        notifyRenderState(this, STATE_SURFACE_CREATED);

        if (alienMaskBitmap != null)
            initilizeAlienMaskBmp(alienMaskBitmap);

        host.onFrameDone();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    private boolean initCustomLookup(String path) {
        return initLookupFilter(256, path);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stores the view size, turns recording off, suspends output and recomputes the preview
        // size; player setup and the crop target wait for the next draw.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        this.viewWidth = width;
        this.viewHeight = height;

        host.setRecording(false);
        host.onPrepare();
        setSuspended(true);

        updatePreviewSize();
        host.onStart();
        playerPending = true;
        cameraTargetDirty = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderFrame();
    }

    public void markPlayerPending() {
        playerPending = true;
    }

    void renderPreview(PreviewData data) {
        // Replays stored frame data through native rendering with the host's current aspect,
        // transform and zoom; null is ignored.
        if (data != null)
            renderPreivewData(data.filterIds, data.lookupIds, data.intensity, data.textureMatrix, host.getAspect(), data.filterTexture, data.flags, host.getTransform(), host.getZoom());
    }

    interface RendererHost {
        Object getLock();

        InputStream openAsset(String name) throws IOException;

        String[] getAssetNames() throws IOException;

        List<String> addFilterMode(int type, boolean clear);

        FilterChain getFilterChain();

        void onSetup();

        boolean isAudioEnabled();

        void onRendererReleased(GL2Renderer renderer);

        Bitmap getAlienMask();

        RenderConfig getFrameConfig();

        LiveRecorder.ScaleRatio getSize();

        void onRenderState(GL2Renderer renderer, int state);

        int getAspect();

        int getDisplayOrientation();

        void onSurfaceReady(GL2Renderer renderer, SurfaceTexture surfaceTexture, EGLContext context, int textureId);

        float[] getTransform();

        float getZoom();

        boolean isRecording();

        void onFrameReady(GL2Renderer renderer, EGLContext context, SurfaceTexture surfaceTexture, PreviewData previewData);

        boolean isFilterEnabled();

        RectF getCropRect();

        float getCameraOffset();

        void setRecording(boolean recording);

        boolean isPaused();

        void onFrameDone();

        Map<String, String> getFilterMap();

        RdMediaPlayer[] getPlayers();

        void onPrepare();

        void onStop();

        void onStart();
    }

    private native int initPlayer(RdMediaPlayer[] players);

    private native int setCameraTarget(boolean enabled, float l, float t, float r, float b);

    private native void setCameraTargetOffset(float offset);

    private native void setFacingFrontCamera(boolean front, int rotation);

    private native int initilize();

    private native int initilizeConfiguration(int[] configs, int rotation, int direction, int frontCamera);

    private native int initilizeFilter(int filterType, byte[] filterBuffer);

    private native int renderPreivewData(int[] filterIds, int[] lookupIds, double intensity, float[] textureMatrix, int mode, int textureId, int flags, float[] textureMatrix1, float zoom);

    public native void renderOSD(Bitmap bitmap, int srcLen, int flags);

    private native int initilizeFilterLookup(int lookupFilterType, byte[] filterBuffer);

    public native void initilizeAlienMaskBmp(Bitmap maskBitmap);

    public native void initilizeCustomFrameBmp(Bitmap sourceBitmap);

    public native void renderFrameFace(Bitmap later);

    private void onPlayerReady() {
    }

    private native void release();
}
