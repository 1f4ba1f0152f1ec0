/*
 * Runs all GL work on one HandlerThread. The UI-thread surface callbacks are queued onto it:
 * createEglSurface makes the context current before the renderer runs, and releaseEgl tears the
 * EGL objects down when the surface goes. drawFrame reposts itself every 16 ms in continuous mode,
 * and otherwise runs once per requestRender. setRenderer has to be called before the surface
 * appears, because the surface callbacks go through queueEvent, which throws without a GL thread.
 * Detaching quits the thread, and a later attach starts a new one through setRenderer.
 */
package com.rd.xpk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView with its own GL thread, like GLSurfaceView: an EGL14 context of the requested
 * client version is made current on the surface, and the renderer is called on that thread. Unlike
 * GLSurfaceView the renderer also hears when the surface goes away, and the subclass sets the view
 * up once it is attached (onViewReady, which calls setupView).
 */
public abstract class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The gl and config arguments are always null here, so implementations call GLES statics
     * instead.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    private Renderer renderer;
    private HandlerThread glThread;
    private Handler glHandler;
    /**
     * Read only in createEglSurface, so a change applies at the next surfaceCreated; 3 or more
     * selects an ES3-renderable config.
     */
    private int clientVersion = 2;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    /**
     * Set on the first attach so onViewReady runs once for the life of the view.
     */
    private boolean viewCreated;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private android.opengl.EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * The single frame task; every requestRender posts it again, and in continuous mode it reposts
     * itself.
     */
    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            // Skips draws requested before the surface exists or after it is gone, such as one
            // from setRenderMode before surfaceCreated.
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                return;
            }
            renderer.onDrawFrame(null);
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                // Removes extra queued copies so continuous mode settles on one draw about every
                // 16 ms (roughly 60 per second) instead of piling them up.
                glHandler.removeCallbacks(this);
                glHandler.postDelayed(this, 16);
            }
        }
    };

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Called when the view is first attached; the subclass sets the client version, calls
     * setupView and sets its renderer.
     */
    protected abstract void onViewReady(boolean justCreated, int width, int height);

    /**
     * On first creation the surface format becomes 32-bit RGBA; only a positive width and height
     * fix the buffer size, and zero leaves the size to layout.
     */
    protected void setupView(boolean justCreated, int width, int height) {
        if (justCreated) {
            getHolder().setFormat(PixelFormat.RGBA_8888);
        }
        if (width > 0 && height > 0) {
            getHolder().setFixedSize(width, height);
        }
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    /**
     * Starts the GL thread on the first call; a later renderer replaces the current one.
     */
    public void setRenderer(Renderer renderer) {
        // A renderer set after the thread exists only replaces the field and gets no
        // onSurfaceCreated for a surface that already exists.
        this.renderer = renderer;
        if (glThread == null) {
            glThread = new HandlerThread("GL2View");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        // Switching to continuous mode starts the self-reposting loop; switching to when-dirty
        // lets the loop stop after its next frame.
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void requestRender() {
        // Before setRenderer this does nothing.
        if (glHandler != null) {
            glHandler.post(drawFrame);
        }
    }

    public void queueEvent(Runnable r) {
        if (glHandler == null) {
            throw new IllegalStateException("setRenderer has not been called for this view.");
        }
        glHandler.post(r);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach hands setup to the subclass; later attaches only restart the GL thread
        // that onDetachedFromWindow quit, keeping the current renderer.
        if (!viewCreated) {
            viewCreated = true;
            onViewReady(true, getWidth(), getHeight());
        } else if (renderer != null) {
            setRenderer(renderer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (glThread != null) {
            // quitSafely still runs tasks that are already due; glHandler keeps the old looper
            // until setRenderer replaces it.
            glThread.quitSafely();
            glThread = null;
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The context is current only on the thread that bound it, so EGL setup and
        // onSurfaceCreated both run on the GL thread, in that order.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                createEglSurface(holder);
                renderer.onSurfaceCreated(null, null);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceChanged(null, width, height);
            }
        });
        // The size change is queued behind surface creation, and this request draws one frame at
        // the new size even in when-dirty mode.
        requestRender();
    }

    /**
     * Waits until the renderer has let go of the surface and the EGL objects are destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a live GL thread the posted task would never run and the await below would block
        // forever.
        if (glHandler == null || !glThread.isAlive()) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                // Drops pending draws so none runs after the EGL surface is destroyed.
                glHandler.removeCallbacks(drawFrame);
                renderer.onSurfaceDestroyed(null);
                releaseEgl();
                done.countDown();
            }
        });
        try {
            // The UI thread blocks so the renderer is finished with the surface before this
            // callback returns and the surface may be freed.
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the wait ends early and teardown may still be running.
            Thread.currentThread().interrupt();
        }
    }

    private void createEglSurface(SurfaceHolder holder) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        // Asks for RGBA8888 with a 16-bit depth buffer.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, clientVersion >= 3 ? 0x40 /* EGL_OPENGL_ES3_BIT */ : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE};
        android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
        int[] count = new int[1];
        // Only one config is requested, and configs[0] backs both the context and the window
        // surface so the two match.
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], holder.getSurface(),
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    /**
     * The display is not terminated, so the next surfaceCreated initialises the same default
     * display again.
     */
    private void releaseEgl() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
        }
        // Resetting the handles makes drawFrame skip until a new surface is made.
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
    }
}
