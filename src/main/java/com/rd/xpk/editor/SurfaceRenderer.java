/*
 * Renders frames through a native engine on a GL2ViewBase view, driven by a state machine that
 * onDrawFrame advances while holding the viewRect lock. onSurfaceCreated sets state 1, whose first
 * frame initializes the native side and its clear colour and moves to state 2. State 2 waits for a
 * nonzero surface size and a positive scale, fits the viewport by scale mode, passes the native
 * side its size and moves to state 5. State 5 draws each frame and, once per resetNotified, posts
 * a message that RendererHandler turns into a FrameCallback call on its looper. Size, scale and
 * scale-mode changes call requestRender, which sends any state above 2 back to 2 for a new layout.
 */
package com.rd.xpk.editor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rd.vecore.graphics.Canvas;
import com.rd.xpk.editor.util.Logger;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings ({ "WeakerAccess", "JniMissingFunction" })
public final class SurfaceRenderer implements GL2ViewBase.Renderer {
    
    // Host view whose render mode the state machine switches; finalize sets it to null, after
    // which requestRender throws.
    private GL2ViewBase view;
    private FrameCallback frameCallback;
    // Checked before native_release and native_finalize, which run only while it is non-zero.
    private long nativePtr;
    // Delivers frame-ready messages on the looper chosen in setupHandler; null after release or
    // when no looper exists.
    private RendererHandler handler;
    // Upper bound for the longer side of the size handed to the native renderer, computed in
    // setMaxSize.
    private int maxSize;
    // Set when requestRender leaves state 3, so the next layout in state 2 also runs a purpose-2
    // init.
    private boolean pendingReinit;
    private ArrayList<ExSurfaceTexture> textures;
    // Keeps the frame-ready message to the first rendered frame until resetNotified clears it.
    private boolean frameNotified;
    private RenderListener listener;
    // State-machine value read in onDrawFrame: 1 after surface creation, 2 awaiting layout, 5
    // steady drawing.
    private int state = 0;
    // Set to -1 on creation and by resetSize so the next onSurfaceChanged sees a change; a value
    // of 0 holds back layout in state 2.
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    // Layout in state 2 waits until this is above zero; it is passed to the M fitting helpers.
    private float scale = 0.0F;
    // Viewport area inside the surface, and the lock shared by onDrawFrame, setScale and
    // setScaleMode.
    private final Rect viewRect = new Rect();
    // 1 fits with M.fitInsideRatio, 2 with M.fitInside, any other value uses the whole surface.
    private int scaleMode = 1;
    // ARGB colour used for clearing each frame and sent to the native side with purpose 3; default
    // is opaque black.
    private int clearColor = 0xFF000000;
    
    private native void native_initRenderer (int purpose, int width, int height);
    
    private native void native_viewDestroyed ();
    
    private native void native_finalize ();
    
    private native void native_release ();
    
    private native void native_reset ();
    
    private native void native_renderFrame ();
    
    private native void native_setup (Object weakThis);
    
    public SurfaceRenderer (GL2ViewBase view) {
        this.view = view;
        setupHandler();
        setMaxSize(0);
    }
    
    // Clamps the size so its longer side is at most maxSize, then calls native_initRenderer. Only
    // purpose 1 notifies the listener, with the clamped size before the native call and
    // onRendererInitialized after it.
    private void initRenderer (int purpose, int width, int height) {
        // Sizes of zero or below skip the clamp and go to the native side unchanged.
        if (width > 0 && height > 0) {
            int s = Math.max(width, height);
            
            // Limit the longer side to maxSize, keeping both sides even
            if (s > maxSize) {
                // A ratio of exactly 1 means a square, handled apart so its area matches a 16:9
                // frame of width maxSize.
                float wRatio = width / (float) height;
                // Example with maxSize 960: 960/1.7777778 gives 539 or 540, rounded to the even
                // 540; sqrt(960*540)=720, so the square becomes 720x720.
                if (wRatio == 1)
                    width = height =
                            (int) Math.floor(Math.pow(maxSize * ((int) (maxSize / 1.7777778F) + 1 & ~1),
                                    0.5)) + 1 & ~1;
                else {
                    if (width >= height) {
                        // The +1 & ~1 turns an odd value into the next even one and keeps an even
                        // one: 1280x722 with maxSize 960 gives 960*722/1280=541.5, truncated to
                        // 541, giving 542, so the result is 960x542.
                        height = (int) (maxSize * (float) height / width) + 1 & ~1;
                        width = maxSize;
                    } else {
                        width = (int) (maxSize * (float) width / height) + 1 & ~1;
                        height = maxSize;
                    }
                }
            }
            
        }
        if (purpose == 1 && listener != null) listener.onSizeChanging(this, width, height);
        native_initRenderer(purpose, width, height);
        if (purpose == 1 && listener != null) listener.onRendererInitialized(this);
    }
    
    // Releases each texture and drops the list, so a second call does nothing.
    private void releaseTextures () {
        if (textures != null) {
            for (ExSurfaceTexture texture : textures)
                texture.release();
            textures.clear();
            textures = null;
        }
    }
    
    // Turns the packed ARGB int into GL's 0..1 floats (0xFF000000 gives 0,0,0,1); the colour mask
    // is reset so every channel is cleared.
    private void clearScreen (int color) {
        GLES20.glColorMask(true, true, true, true);
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
        
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
    
    private void setupHandler () {
        Looper looper;
        // Prefers the calling thread's looper, else the main looper, so FrameCallback runs on that
        // thread.
        if ((looper = Looper.myLooper()) != null) handler = new RendererHandler(this, looper);
        else if ((looper = Looper.getMainLooper()) != null)
            handler = new RendererHandler(this, looper);
        else handler = null;
        native_setup(new WeakReference<>(this));
    }
    
    // Calls native methods, so the native libraries must be loaded first;
    // NativeLoader.loadLibraries calls it right after loading them.
    public static void initStatic () {
        Canvas.initialize();
        native_init();
        ExSurfaceTexture.native_init();
    }
    
    public SurfaceRenderer setFrameCallback (FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
        return this;
    }
    
    private void clearBackground () {
        clearScreen(clearColor);
    }
    
    // Any state above 2 goes back to 2 so the next frame lays out again; leaving state 3 sets
    // pendingReinit so its purpose-2 init still happens. Continuous mode keeps frames coming until
    // state 5 switches back to drawing only when dirty.
    private void requestRender () {
        if (state > 2) {
            if (state == 3) pendingReinit = true;
            state = 2;
        }
        if (view == null) throw new IllegalStateException("GL2View is null.");
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
    
    private static native void native_init ();
    
    // Lets the next rendered frame post a frame-ready message again.
    void resetNotified () {
        frameNotified = false;
    }
    
    public void setScale (float scale) {
        // Locked because onDrawFrame reads scale on the GL thread; only a real change causes a new
        // layout.
        synchronized (viewRect) {
            if (this.scale != scale) {
                this.scale = scale;
                requestRender();
            }
        }
    }
    
    public void setClearColor (final int color) {
        clearColor = color;
        
        // Queued so the native call runs on the GL thread; clearColor is read when the task runs,
        // so the latest value set wins.
        view.queueEvent(new Runnable() {
            @Override
            public void run () {
                // Purpose 3 takes the colour in its height argument; it goes to the native side
                // directly, since initRenderer's size clamp would rewrite a positive colour.
                native_initRenderer(3, 3, clearColor);
            }
        });
    }
    
    @Override
    public void onSurfaceDestroyed (GL10 gl10) {
        // Textures and native view resources go first, then the listener is told.
        releaseTextures();
        native_viewDestroyed();
        if (listener != null) listener.onSurfaceDestroyed(this);
    }
    
    public void release () {
        // Pending frame-ready messages are removed so no FrameCallback fires after release.
        if (nativePtr != 0) native_release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    
    public void setScaleMode (int scaleMode) {
        // Same lock and change check as setScale.
        synchronized (viewRect) {
            if (this.scaleMode != scaleMode) {
                this.scaleMode = scaleMode;
                requestRender();
            }
        }
    }
    
    public SurfaceRenderer setMaxSize (int maxSize) {
        // The default is 960 on screens wider than 720 px running Lollipop or later, else 640. The
        // result is the smaller of the longer screen side and the larger of request and default;
        // on a 1080x1920 screen a request of 0 gives 960 and 2000 gives 1920.
        this.maxSize = Resources.getSystem().getDisplayMetrics().widthPixels > 720 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 960 : 640;
        this.maxSize = Math.min(Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels), Math.max(maxSize, this.maxSize));
        return this;
    }
    
    public void resetSize () {
        // -1 makes the next onSurfaceChanged see a different size and lay out again, even if the
        // size is unchanged.
        surfaceWidth = -1;
        surfaceHeight = -1;
    }
    
    @Override
    protected void finalize () throws Throwable {
        try {
            // Frees the native side only if it exists, then drops the handler's queued messages
            // and references.
            if (nativePtr != 0) native_finalize();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            view = null;
            frameCallback = null;
        } finally {
            super.finalize();
        }
    }
    
    @Override
    public void onDrawFrame (GL10 gl10) {
        // Every frame starts by clearing to clearColor, in every state.
        clearBackground();
        
        synchronized (viewRect) {
            switch (state) {
                // First frame after surface creation: purpose 0 init with no size, then purpose 3
                // with clearColor carried in the height argument.
                case 1:
                    state = 2;
                    initRenderer(0, 0, 0);
                    initRenderer(3, 3, clearColor);
                    break;
                case 2:
                    // Stays in state 2 until both sizes are nonzero and scale is positive; the
                    // negated comparison also holds back a NaN scale.
                    if (surfaceWidth == 0 || surfaceHeight == 0 || !(scale > 0)) break;
                    switch (scaleMode) {
                        case 1:
                            M.fitInsideRatio(surfaceWidth, surfaceHeight, scale, viewRect);
                            break;
                        case 2:
                            M.fitInside(scale, surfaceWidth, surfaceHeight, viewRect);
                            break;
                        default:
                            viewRect.set(0, 0, surfaceWidth, surfaceHeight);
                            break;
                    }
                    // The viewport is set before the native size init so both use the fitted area.
                    GLES20.glViewport(viewRect.left, viewRect.top, viewRect.width(), viewRect.height());
                    initRenderer(1, viewRect.width(), viewRect.height());
                    if (pendingReinit) {
                        initRenderer(2, viewRect.width(), viewRect.height());
                        pendingReinit = false;
                    }
                    // Leaves continuous mode on for one more frame, which state 5 then switches to
                    // drawing only when dirty.
                    state = 5;
                    view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    break;
                // Reinit with the current viewRect, no new fitting.
                case 3:
                    initRenderer(2, viewRect.width(), viewRect.height());
                    pendingReinit = false;
                    state = 5;
                    view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    break;
                case 4:
                    // Resets the native renderer and draws from the next frame on.
                    native_reset();
                    state = 5;
                    break;
                case 5:
                    // The viewport is set again each frame, since the native draw may change it.
                    GLES20.glViewport(viewRect.left, viewRect.top, viewRect.width(), viewRect.height());
                    view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    // The listener can skip a frame; a skipped frame neither renders nor posts the
                    // frame-ready message.
                    if (listener == null || !listener.shouldSkipFrame(this)) {
                        native_renderFrame();
                        if (listener != null) listener.onFrameRendered(this);
                        if (!frameNotified) {
                            frameNotified = true;
                            // Message 6 with arg1 2 and arg2 0, which RendererHandler passes to
                            // onFrameReady as its width and height.
                            handler.obtainMessage(6, 2, 0).sendToTarget();
                        }
                    }
                    break;
            }
        }
        
    }
    
    @Override
    public void onSurfaceChanged (GL10 gl10, int width, int height) {
        // Only a real size change triggers a new layout.
        if (surfaceWidth != width || surfaceHeight != height) {
            surfaceWidth = width;
            surfaceHeight = height;
            
            requestRender();
        }
    }
    
    @Override
    public void onSurfaceCreated (GL10 gl10, EGLConfig eglConfig) {
        // A new GL context needs full native init, so drawing restarts from state 1 with unknown
        // sizes.
        state = 1;
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        surfaceWidth = -1;
        surfaceHeight = -1;
    }
    
    // Called on the handler's looper when the first frame after resetNotified is drawn; the
    // texture argument is null here.
    public interface FrameCallback {
        void onFrameReady (SurfaceRenderer renderer, int width, int height, Object texture);
    }
    
    // Hooks called from onDrawFrame and onSurfaceDestroyed on the GL thread.
    public interface RenderListener {
        
        boolean shouldSkipFrame (SurfaceRenderer renderer);
        
        void onFrameRendered (SurfaceRenderer renderer);
        
        void onSurfaceDestroyed (SurfaceRenderer renderer);
        
        void onRendererInitialized (SurfaceRenderer renderer);
        
        void onSizeChanging (SurfaceRenderer renderer, int width, int height);
    }
    
    // Holds the renderer weakly, so queued messages don't keep it reachable.
    private static class RendererHandler extends Handler {
        private WeakReference<SurfaceRenderer> rendererRef;
        
        public RendererHandler (SurfaceRenderer renderer, Looper looper) {
            super(looper);
            rendererRef = new WeakReference<>(renderer);
        }
        
        @Override
        public void handleMessage (Message msg) {
            // Messages that arrive after the renderer is collected are logged and dropped.
            if (rendererRef == null || rendererRef.get() == null) {
                Logger.warn("Renderer", "Renderer went away with unhandled events");
                return;
            }
            
            SurfaceRenderer r = rendererRef.get();
            switch (msg.what) {
                case 6:
                    if (r.frameCallback != null)
                        r.frameCallback.onFrameReady(r, msg.arg1, msg.arg2, null);
                    break;
            }
        }
    }
    
}
