/*
 * Hosts a GLSurfaceView driven by a GL2Renderer and connects an Android Camera to it. The renderer
 * reports its surface texture through onSurfaceReady, and a PreviewStarter posted 100 ms later
 * opens the camera, attaches that texture and one callback buffer, and starts the preview. Each
 * frame the renderer hands back through onFrameReady is queued to the recorder while encoding is
 * on, and a pending snapshot request is served there by the Previewer built in onRelease. Every
 * filter choice becomes an int id array for the renderer, with 65538 appended when audio is
 * enabled and flipped is off. The flags paused, switching, previewStarted and recordWhenReady are
 * shared with the delayed runnables, so a late restart or snapshot sees the current state.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.device.DensityUtils;
import app.device.FileUtils;
import app.device.Logger;

import com.rd.recorder.api.FilterChain;
import com.rd.recorder.api.PcmDataListener;
import com.rd.recorder.param.RenderConfig;
import com.rd.recorder.widget.GLSurfaceView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Acts as host for GL2Renderer: the renderer pulls its config, assets, crop, transform and players
 * through these overrides, most of which read LiveRecorder, and pushes surface, frame and release
 * events back.
 */
class CameraTextureView extends CameraCoderBaseView implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback, GL2Renderer.RendererHost {
    private GLSurfaceView glView;
    private GL2Renderer glRenderer;
    private ArrayList<String> filterNames;

    /**
     * The single camera callback buffer. allocateFrameBuffer replaces it whenever the preview size
     * may have changed, and onPreviewFrame compares the length of each incoming frame against it.
     */
    private byte[] frameBuffer;

    public CameraTextureView(Context context, String extra) {
        super(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The surface view receives true only when extra is non-empty and starts with '/'; the
        // renderer receives the same string unchanged.
        this.glView = new GLSurfaceView(context, !(TextUtils.isEmpty(extra) || !extra.startsWith("/")));
        this.glRenderer = new GL2Renderer(this, extra);
        this.glView.setRenderer(this.glRenderer);
        addView(this.glView, layoutParams);
    }

    /**
     * Size is previewWidth * previewHeight * 1.5, truncated to int; for example 1280x720 gives
     * 1,382,400 bytes. The new array reaches the camera only once addCallbackBuffer is called with
     * it, which is why every caller does that next.
     */
    private void allocateFrameBuffer() {
        RenderConfig frameConfig = getVideoConfig();
        // NV21 preview frame: width * height * 3 / 2 bytes
        this.frameBuffer = new byte[(int) (frameConfig.getPreviewWidth() * frameConfig.getPreviewHeight() * 1.5)];
    }

    /**
     * Set true by onStop2 and exposed to the renderer through isRecording and setRecording.
     */
    boolean viewReady = false;

    /**
     * Posted 50 ms after a configuration change and after onStop2 to resize the renderer and
     * reapply the camera's display orientation.
     */
    private Runnable previewRefresh = new Runnable() {
        @Override
        public void run() {
            updateRendererSize();
            applyDisplayOrientation();
        }
    };

    @Override
    protected void setupPreviewMirror(boolean flipHorizontal) {
        if(glRenderer!=null) {
            int[] configs;
            if (LiveRecorder.getInstance().isAudioEnabled() && !LiveRecorder.getInstance().flipped) {
                configs = new int[]{glRenderer.getFilterId(), 65538};
            } else {
                configs = new int[]{glRenderer.getFilterId()};
            }
            glRenderer.setFilterIds(configs);
        }
    }
    private PreviewStarter previewStarter;
    private Previewer previewer;
    private Runnable redrawRunnable = null;
    /**
     * Every runnable posted through this handler runs on the main looper one after another, so
     * they never overlap each other.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 566 is sent once the renderer has been released
            if (msg.what == 566) {
                onPauseHook();
            }
        }
    };

    @Override
    public void onPauseHook() {
        recordWhenReady = false;
        resetPreview();
        stopRecord();
        onFrameUpdate();
    }

    /**
     * PreviewStarter was posted on the view itself rather than on mainHandler, so
     * View.removeCallbacks is the call that can cancel it.
     */
    private void resetPreview() {
        onStartRecord();
        if (previewStarter != null) {
            removeCallbacks(previewStarter);
            previewStarter = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detachOverlay();
            }
        });
    }

    @Override
    public void onPrepare2() {
        if (!paused &&!recorder.isEncoding() && !recorder.isRecording()) {
            pendingSwitch = true;
            paused = true;
            try {
                if (camera != null) {
                    switching = true;
                    camera.stopPreview();
                    clearCachedConfig();
                    previewStarted = false;
                    configureRecorder();
                    refreshPreview();
                    // Removing first keeps at most one restart pending, so repeated calls move the
                    // restart to 500 ms after the latest call.
                    mainHandler.removeCallbacks(restartPreview);
                    mainHandler.postDelayed(restartPreview, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart2() {
        if (this.glRenderer != null) {
            this.glRenderer.markPlayerPending();
        }
    }

    @Override
    public void onStartRecord() {
        if (this.redrawRunnable != null) {
            this.mainHandler.removeCallbacks(this.redrawRunnable);
            this.redrawRunnable = null;
        }
    }

    @Override
    protected void onStop2() {
        onStop();
        notifyOrientation();
        viewReady = true;
        mainHandler.removeCallbacks(previewRefresh);
        mainHandler.postDelayed(previewRefresh, 50);
        mainHandler.removeCallbacks(updateRunnable);
        mainHandler.postDelayed(updateRunnable, 300);
    }

    @Override
    protected boolean needsAudio() {
        return this.recordStarted;
    }

    /**
     * Snapshot trigger: set 300 ms after onRelease builds a Previewer, and consumed by the next
     * onFrameReady.
     */
    private boolean recordReady = false;
    /**
     * True from the moment onPrepare2 stops the preview until onStart restarts it; onStart then
     * clears it.
     */
    private boolean pendingSwitch = false;
    /**
     * Reallocates the buffer for the possibly changed preview size before registering it again,
     * then clears switching so isPaused reports false.
     */
    private Runnable restartPreview = new Runnable() {
        @Override
        public void run() {
            allocateFrameBuffer();
            if (camera != null) {
                camera.addCallbackBuffer(frameBuffer);
                camera.setPreviewCallbackWithBuffer(CameraTextureView.this);
                camera.startPreview();
            }
            switching = false;
            previewStarted = true;
        }
    };
    /**
     * Reported to the renderer as isPaused. It is true while onPrepare2 holds the preview stopped,
     * and is cleared by restartPreview or onRendererReleased.
     */
    private boolean switching = false;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted on the view rather than on mainHandler, so the mainHandler.removeCallbacks calls
        // in onStop2 and onPrepare do not cancel this post.
        postDelayed(previewRefresh, 50);
    }

    @Override
    public void onPrepare() {
        mainHandler.removeCallbacks(previewRefresh);
        mainHandler.removeCallbacks(updateRunnable);
        mainHandler.post(updateRunnable);
    }

    @Override
    public void onStart() {
        // Only a stop made by onPrepare2 sets pendingSwitch, so this restarts the preview just in
        // that case, replacing the 500 ms timer.
        if (pendingSwitch) {
            pendingSwitch = false;
            mainHandler.removeCallbacks(restartPreview);
            mainHandler.post(restartPreview);
        }
    }

    @Override
    public boolean isFilterEnabled() {
        return LiveRecorder.getInstance().flipped && getFilterChain() != null && getDataCallback() != null;
    }

    public PcmDataListener getDataCallback() {
        return LiveRecorder.getInstance().getDataCallback();
    }

    public void refreshPreview() {
        applyDisplayOrientation();
        LiveRecorder.getInstance().updatePreview();
        updateRendererSize();
        applyPreviewRotation();
    }

    @Override
    protected void configureRecorder() {
        super.configureRecorder();
        RenderConfig config = getVideoConfig();
        glRenderer.setFacingFront(config.isMirror());
        refreshPreview();
        allocateFrameBuffer();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The first frame after paused was set suspends the renderer once and clears paused, which
        // lets isSupported act again. Every frame then calls requestRender, which drives drawing
        // when the render mode is on-demand.
        if (paused) {
            glRenderer.setSuspended(true);
            paused = false;
        }
        glView.requestRender();
    }

    @Override
    public void pauseView() {
        super.pauseView();
        if (glRenderer != null) {
            glRenderer.resetSize();
            glRenderer = null;
        }
        if (filterNames != null) {
            filterNames.clear();
            filterNames = null;
        }
        frameBuffer = null;
    }

    @Override
    public List<String> getSupportedModes() {
        if (this.filterNames != null) {
            List arrayList = new ArrayList();
            arrayList.addAll(this.filterNames);
            Collections.sort(arrayList, new NumericStringComparator(false));
            return arrayList;
        }
        return null;
    }

    @Override
    public int getDisplayOrientation() {
        return getCameraRotation();
    }

    @Override
    public boolean isSupported() {
        if (this.paused) {
            return false;
        }
        // On success paused stays true until onFrameAvailable sees the first new frame, so a
        // second call during the switch returns false.
        this.paused = true;
        int newCameraId = 0;
        if (this.camera != null) {
            stopFaceDetecting();
            this.camera.setPreviewCallback(null);
            this.camera.setPreviewCallbackWithBuffer(null);
            this.camera.stopPreview();
            this.previewStarted = false;
            try {
                this.camera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.camera.release();
            this.camera = null;
            Logger.logInfo("CameraCoderTextureView", "switchCamera released ..");
        }
        int NumberOfCameras = getCameraCount();
        // Wraps around, so with 2 cameras id 1 becomes 0. A count of 0 would throw
        // ArithmeticException here, before the try block.
        this.cameraId = (this.cameraId + 1) % NumberOfCameras;

        try {
            if (DensityUtils.supportsCameraId()) {
                this.camera = Camera.open(cameraId);
            } else {
                this.camera = Camera.open();
            }
            if (this.camera != null) {
                if (cameraListener != null) {
                    cameraListener.onCameraOpened(camera);
                }
                configurePreview();
                // newCameraId serves as a scratch int: first the display rotation used as the
                // audio filter level, later the display orientation.
                newCameraId=getDisplayRotation();
                recorder.setAudioFilterLevel(newCameraId);
                applyCameraParameters();
                if (cameraListener != null) {
                    cameraListener.onCameraReady();
                }
                this.glRenderer.setFacingFront(getVideoConfig().isMirror());
                newCameraId = getDisplayOrientation();
                this.defaultRotation = newCameraId;
                this.camera.setDisplayOrientation(newCameraId);
                try {
                    allocateFrameBuffer();
                    this.camera.addCallbackBuffer(frameBuffer);
                    this.camera.setPreviewCallbackWithBuffer(this);
                    this.camera.setPreviewTexture(this.glRenderer.getSurfaceTexture());
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                this.glRenderer.setSuspended(true);
                this.camera.startPreview();
                Logger.logInfo("CameraCoderTextureView", "switchCamera startPreview ed ..");
                this.previewStarted = true;
                focusCenter();
                this.faceHandler.postDelayed(this.focusRunnable, 1000);
                if (this.recordStarted) {
                    resume();
                }
                return true;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        this.paused = false;
        return false;
    }

    @Override
    protected void onRelease() {
        if (isSnapshotTaken() && isSoundEnabled()) {
            this.previewer = new Previewer(new Previewer.PreviewCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    String filePath;
                    int resultCode;
                    // A null bitmap gives resultCode -1 with no path; success gives 1 with the
                    // Previewer's file path.
                    if (bitmap != null) {
                        boolean mirrorFix = isVideoConfigReady();
                        Bitmap corrected = BitmapSaver.correctOrientation(bitmap, mirrorFix, defaultRotation, customFrameReady, settings.rotationValue);
                        // correctOrientation may return the same object, and recycling it then
                        // would free the image about to be saved, so only a distinct source is
                        // recycled.
                        if (bitmap != corrected) {
                            bitmap.recycle();
                        }
                        BitmapSaver.saveImage(corrected, previewer.getRotation(), previewer.getFilePath(), settings);
                        filePath = previewer.getFilePath();
                        resultCode = 1;
                    } else {
                        filePath = null;
                        resultCode = -1;
                    }
                    // settings.mirror allows one broadcast and is then cleared, so a later capture
                    // broadcasts only if the flag is set again.
                    if (settings.mirror) {
                        getContext().sendBroadcast(ResultIntentFactory.createResultIntent(resultCode, filePath));
                        settings.mirror = false;
                    }
                    // Quality returns to 80 after every capture, whatever value this capture used.
                    settings.quality = 80;
                }
            });
            postDelayed(new Runnable() {
                public void run() {
                    recordReady = true;
                }
            }, 300L);
        }
    }

    @Override
    protected void prepareSurface() {

    }

    @Override
    public void onRenderState(GL2Renderer glImage, int after) {
        this.glView.setRenderMode(after);
    }

    /**
     * Copied from the renderer when a capture starts, and passed to correctOrientation by the
     * snapshot callback.
     */
    private boolean customFrameReady = false;

    @Override
    public void onFrameReady(GL2Renderer glImage, EGLContext eGLContext, SurfaceTexture incomingSurfaceTexture, PreviewData previewData) {
        if (recorder.isPreviewActive() && recorder.isEncoding()) {
            long timestamp = incomingSurfaceTexture.getTimestamp();
            // A zero texture timestamp is replaced with System.nanoTime, so the frame is never
            // queued with time 0.
            if (timestamp == 0) {
                timestamp = System.nanoTime();
            }
            recorder.queueFrame(timestamp, previewData);
        }
        if (this.recordReady) {
            // Cleared before anything else, so each request starts at most one capture, even when
            // the camera or the Previewer is null.
            this.recordReady = false;
            if (this.camera != null) {
                this.customFrameReady = this.glRenderer.customFrameReady;
                if (this.previewer != null) {
                    this.previewer.start2(eGLContext, this.glRenderer.viewWidth,
                            this.glRenderer.viewHeight, this.settings.outputPath, this.settings.quality, previewData);
                }
            }
        }
    }

    @Override
    public float[] getTransform() {
        return LiveRecorder.getInstance().filterMatrix;
    }

    @Override
    public boolean isRecording() {
        return this.viewReady;
    }

    @Override
    public void setRecording(boolean recording) {
        this.viewReady = recording;
    }

    @Override
    public boolean isPaused() {
        return this.switching;
    }

    @SuppressLint("NewApi")
    @Override
    public void onSurfaceReady(GL2Renderer glImage, SurfaceTexture incomingSurfaceTexture, EGLContext eGLContext, int previewMode) {
        recordWhenReady = true;
        recorder.setColorFormat(-1);
        recorder.setColorFormat(LiveRecorder.getInstance().getConfig().getOutputMode());
        recorder.initializeEglTransmit(eGLContext);
        // Keeping the reference lets resetPreview cancel the start if a pause arrives within those
        // 100 ms.
        postDelayed(previewStarter = new PreviewStarter(incomingSurfaceTexture), 100L);
    }

    @Override
    public RectF getCropRect() {
        return LiveRecorder.getInstance().cropRect;
    }

    @Override
    public FilterChain getFilterChain() {
        return LiveRecorder.getInstance().getEventCallback();
    }

    @Override
    public int getAspect() {
        return LiveRecorder.getInstance().getPackedFlags();
    }

    @Override
    public void onRendererReleased(GL2Renderer glImage) {
        mainHandler.removeCallbacks(restartPreview);
        switching = false;
        mainHandler.obtainMessage(566).sendToTarget();
        recorder.uninitializeTransmit();
    }


    @Override
    public Bitmap getAlienMask() {
        return faceBitmap;
    }
    @Override
    public InputStream openAsset(String asset) throws IOException {
        if(asset.startsWith("filter")) {
            return this.getResources().getAssets().open(asset);
        }
        if(asset.startsWith("asset://")){
            if(asset.startsWith("asset:///"))
                asset=asset.replace("asset:///","");
            else
                asset=asset.replace("asset://","");
            return this.getResources().getAssets().open(asset);
        }
        return new FileInputStream(asset);
    }

    @Override
    public float getZoom() {
        return LiveRecorder.getInstance().getVolume();
    }

    @Override
    public float getCameraOffset(){
        return LiveRecorder.getInstance().cropZoom;
    }

    @Override
    public String[] getAssetNames() throws IOException {
        return this.getResources().getAssets().list("filter");
    }

    @Override
    public Map<String, String> getFilterMap() {
        return LiveRecorder.getInstance().getExtras();
    }

    @Override
    public RenderConfig getFrameConfig() {
        return getVideoConfig();
    }

    @Override
    public boolean isAudioEnabled() {
        return LiveRecorder.getInstance().isAudioEnabled();
    }

    @Override
    public LiveRecorder.ScaleRatio getSize() {
        RenderConfig config=getVideoConfig();
        if(getDisplayOrientation()%180!=0){
            return new LiveRecorder.ScaleRatio(config.getHeight(),config.getWidth());
        }
        else{
            return new LiveRecorder.ScaleRatio(config.getWidth(),config.getHeight());
        }
    }

    @Override
    public RdMediaPlayer[] getPlayers() {
        return LiveRecorder.getInstance().getMediaPlayers();
    }
    @Override
    public Object getLock() {
        return recorder.frameLock;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if(this.camera!=null&&LiveRecorder.getInstance().flipped&&LiveRecorder.getInstance().getDataCallback()!=null) {
            RenderConfig frameConfig = getVideoConfig();
            if(bytes!=null&&bytes.length==this.frameBuffer.length) {
                LiveRecorder.getInstance().getDataCallback().onPcmData(bytes, frameConfig.getPreviewWidth(), frameConfig.getPreviewHeight());
            }
            else{
                LiveRecorder.getInstance().getDataCallback().onPcmData(null,0,0);
            }
            this.camera.addCallbackBuffer(frameBuffer);
        }
    }
    @Override
    public void onStop() {
        if (this.faceBitmap != null) {
            if (!this.faceBitmap.isRecycled()) {
                this.faceBitmap.recycle();
            }
            this.faceBitmap = null;
        }
    }

    @Override
    public void setColorEffect(String str) {
        if (!TextUtils.isEmpty(str)) {
            int colorIndex=0;
            try{
                colorIndex=Integer.parseInt(str);
            }
            catch (Exception e){

            }
            int[] configs;
            if(LiveRecorder.getInstance().isAudioEnabled()&&!LiveRecorder.getInstance().flipped){
                configs=new int[]{colorIndex,65538};
            }
            else{
                configs=new int[]{colorIndex};
            }
            if(this.glRenderer!=null) {
                this.glRenderer.setFilterIds(configs);
            }
        }
    }
    /**
     * Sets the lookup path first, then selects filter id 256 through setColorEffect.
     */
    public void applyLookup(String path){
        glRenderer.setLookupPath(path);
        setColorEffect("256");
    }


    @Override
    public void onSetup() {
        if (this.filterNames == null) {
            this.filterNames = new ArrayList();
        }
        filterNames.add("0");
        filterNames.add("1");
        filterNames.add("2");
        filterNames.add("3");
        filterNames.add("4");
    }

    @Override
    public List<String> addFilterMode(int mode, boolean reset) {
        ArrayList<String> names = this.filterNames;
        if (names == null) {
            this.filterNames = new ArrayList<>();
            onSetup();
        } else if (reset) {
            names.clear();
            onSetup();
        }
        this.filterNames.add("" + mode);
        return this.filterNames;
    }

    public void applyDisplayOrientation() {
        if (this.camera != null) {
            int currentRotation = getDisplayOrientation();
            this.defaultRotation = currentRotation;
            this.camera.setDisplayOrientation(currentRotation);
        }
    }
    public void updateRendererSize() {
        glRenderer.updatePreviewSize();
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            return true;
        }
        return false;
    }

    private class PreviewStarter implements Runnable {
        /**
         * Runs on the view's handler 100 ms after onSurfaceReady. If recordWhenReady is false, a
         * pause came in between and the camera is not opened.
         */
        SurfaceTexture texture;

        public PreviewStarter(SurfaceTexture surfaceTexture) {
            this.texture = surfaceTexture;
        }

        @Override
        public void run() {
            if (recordWhenReady) {
                openCamera();
                if (camera != null) {
                    // Frame-available events for this texture go to onFrameAvailable, which
                    // requests each render.
                    texture.setOnFrameAvailableListener(CameraTextureView.this);
                    try {
                        allocateFrameBuffer();
                        camera.addCallbackBuffer(frameBuffer);
                        camera.setPreviewCallbackWithBuffer(CameraTextureView.this);
                        camera.setPreviewTexture(texture);
                        // defaultRotation is stored because the snapshot callback passes it to
                        // correctOrientation.
                        defaultRotation = getDisplayOrientation();
                        camera.setDisplayOrientation(defaultRotation);
                        camera.startPreview();
                        previewStarted = true;
                        faceHandler.post(focusRunnable);
                        LiveRecorder.getInstance().notifyRecordEvent(1, "打开预览成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(LiveRecorder.getInstance().logTag, "onSetCameraTexture->-2-msg:->" + e.getMessage() + "------viewPrepared:" + recordWhenReady);
                        if (recordWhenReady) {
                            RecorderException ex = new RecorderException(-2, e.getMessage());
                            LiveRecorder.getInstance().sendErrorResult(getContext(), 0, ex);
                        }
                        pauseView();
                    }
                }
            }
            // Cleared in every outcome, so resetPreview has nothing left to cancel.
            previewStarter = null;
        }
    }

    /**
     * Raw Comparator that orders digit strings by their integer value; any string that is not an
     * integer throws NumberFormatException.
     */
    static class NumericStringComparator implements Comparator {
        private boolean reverse;

        /**
         * Initializes comparator to handle numeric strings.
         */
        NumericStringComparator(boolean reverse) {
            this.reverse = reverse;
        }

        /**
         * Returns value as if both string arguments were numbers.
         */
        public int compareStrings(String o1, String o2) {
            // reverse swaps the operands, so comparing "2" with "10" gives -8 in ascending order
            // and 8 in descending order.
            if (reverse) {
                return Integer.parseInt(o2) - Integer.parseInt(o1);
            }
            return Integer.parseInt(o1) - Integer.parseInt(o2);
        }

        /**
         * Returns value as if both object arguments were numeric strings.
         */
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = (String)o1;
            String s2 = (String)o2;
            return compareStrings(s1, s2);
        }
    }

    @Override
    public void onFrameDone() {
        if (this.redrawRunnable == null) {
            this.redrawRunnable = new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            };
        }
        mainHandler.postDelayed(this.redrawRunnable, 300);
    }

    /**
     * The left side uses id 256 and the right side id 257, but only when the path names an
     * existing file; otherwise the side uses 0. For example, a missing right file with audio on
     * and flipped off gives {0, 65538}.
     */
    public void setFilterConfigs(String lookupLeft, String lookupRight, double cropRatio) {
        int typeLeft=0;
        if(!TextUtils.isEmpty(lookupLeft)) {
            if (FileUtils.exists(lookupLeft)) {
                typeLeft = 256;
            }
        }
        int[] configsLeft;
        if(LiveRecorder.getInstance().isAudioEnabled()&&!LiveRecorder.getInstance().flipped){
            configsLeft=new int[]{typeLeft,65538};
        }
        else{
            configsLeft=new int[]{typeLeft};
        }
        int typeRight=257;
        if(TextUtils.isEmpty(lookupRight) || !FileUtils.exists(lookupRight)) {
            typeRight = 0;
        }
        int[] configsRight;
        if(LiveRecorder.getInstance().isAudioEnabled()&&!LiveRecorder.getInstance().flipped){
            configsRight=new int[]{typeRight,65538};
        }
        else{
            configsRight=new int[]{typeRight};
        }
        if(this.glRenderer!=null) {
            this.glRenderer.setFilterConfigs(lookupLeft,configsLeft,lookupRight,configsRight, cropRatio);
        }
    }

    public void setFilterConfig(int type1, int type2, double cropRatio) {
        // Both types must be non-negative, otherwise nothing changes; for example, (3, -1) is
        // ignored.
        if(type1>=0&&type2>=0) {
            int[] configs1;
            if (LiveRecorder.getInstance().isAudioEnabled() && !LiveRecorder.getInstance().flipped) {
                configs1 = new int[]{type1, 65538};
            } else {
                configs1 = new int[]{type1};
            }
            int[] configs2;
            if (LiveRecorder.getInstance().isAudioEnabled() && !LiveRecorder.getInstance().flipped) {
                configs2 = new int[]{type2, 65538};
            } else {
                configs2 = new int[]{type2};
            }
            if (this.glRenderer != null) {
                this.glRenderer.setFilterConfig(configs1, configs2, cropRatio);
            }
        }
    }
}
