/*
 * Draws with GLES 2 on a SurfaceView through one private render thread. Surface callbacks and
 * render requests only set flags under the thread's lock and notify it. The thread waits until
 * there is work, creates the EGL display, context and window surface on the first pass after a
 * surface appears, then passes size changes and frames to the renderer. It tears EGL down when the
 * surface goes or the view detaches. surfaceDestroyed and onDetachedFromWindow block until that
 * teardown is done, so the renderer is finished with the surface before the system takes it back.
 */
package com.rd.recorder.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView with its own GLES 2 render thread (EGL14). Unlike the platform GLSurfaceView, its
 * renderer also hears when the surface goes away, on the render thread, while the GL context is
 * still current. The renderer calls GLES20 directly, so the GL10 and config arguments are null.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;
    /**
     * In continuous mode each frame is padded to 16 ms, about 62 frames per second at most.
     */
    private static final long FRAME_MS = 16;

    private final boolean translucent;
    private Renderer renderer;
    private RenderThread renderThread;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    /**
     * A translucent view gets a surface with alpha and is drawn over the views below it.
     */
    public GLSurfaceView(Context context, boolean translucent) {
        super(context);
        this.translucent = translucent;
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setZOrderMediaOverlay(true);
        }
        getHolder().addCallback(this);
    }

    /**
     * Starts the render thread; call once, before the view is shown.
     */
    public void setRenderer(Renderer renderer) {
        // A second call throws rather than starting a second render thread.
        if (this.renderer != null)
            throw new IllegalStateException("setRenderer has already been called");
        this.renderer = renderer;
        renderThread = new RenderThread();
        renderThread.start();
    }

    public void setRenderMode(int renderMode) {
        // Calls before setRenderer have no effect, since there is no thread yet to hold the mode.
        if (renderThread != null)
            renderThread.setRenderMode(renderMode);
    }

    public void requestRender() {
        if (renderThread != null)
            renderThread.requestRender();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Surface callbacks that arrive before setRenderer are dropped, which is why setRenderer
        // must come before the view is shown.
        if (renderThread != null)
            renderThread.surfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderThread != null)
            renderThread.surfaceChanged(width, height);
    }

    /**
     * Returns once the renderer has let go of the surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderThread != null)
            renderThread.surfaceDestroyed();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The thread is stopped and joined before the view detaches, so the GL context is gone by
        // the time super runs.
        if (renderThread != null)
            renderThread.exitAndWait();
        super.onDetachedFromWindow();
    }

    private class RenderThread extends Thread {
        /**
         * hasSurface follows the view's surface and created follows the EGL state; the loop acts
         * whenever the two differ.
         */
        private boolean hasSurface;
        private boolean created;
        private boolean sizeChanged;
        private boolean renderRequested;
        private boolean exit;
        private int width;
        private int height;
        /**
         * Default is continuous, so the thread draws and sleeps in a loop until it is set to
         * redraw only on request.
         */
        private int renderMode = RENDERMODE_CONTINUOUSLY;
        private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        private EGLContext context = EGL14.EGL_NO_CONTEXT;
        private EGLSurface surface = EGL14.EGL_NO_SURFACE;

        RenderThread() {
            super("GLRenderThread");
        }

        synchronized void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            notifyAll();
        }

        synchronized void requestRender() {
            renderRequested = true;
            notifyAll();
        }

        synchronized void surfaceCreated() {
            hasSurface = true;
            notifyAll();
        }

        synchronized void surfaceChanged(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            renderRequested = true;
            notifyAll();
        }

        synchronized void surfaceDestroyed() {
            hasSurface = false;
            notifyAll();
            // Waits for the render thread to release EGL. isAlive ends the wait when the thread
            // has already stopped; an interrupt ends it early and restores the interrupt flag.
            while (created && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        void exitAndWait() {
            synchronized (this) {
                exit = true;
                notifyAll();
            }
            try {
                // Joined outside the lock, so the render thread can take the lock to release the
                // surface.
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    boolean create, change;
                    int w, h;
                    synchronized (this) {
                        // Sleeps while there is nothing to do: no exit, no surface appeared or
                        // vanished, and either no EGL yet or no size change, request or continuous
                        // mode.
                        while (!exit && (hasSurface == created) && !(created && (sizeChanged || renderRequested
                                || renderMode == RENDERMODE_CONTINUOUSLY))) {
                            wait();
                        }
                        // Exit or a lost surface releases EGL under the lock; after a loss the
                        // loop goes back to waiting for a new surface.
                        if (exit || (!hasSurface && created)) {
                            releaseSurface();
                            if (exit)
                                return;
                            continue;
                        }
                        // The flags are read and cleared under the lock, and created is set here
                        // before EGL exists. A surfaceDestroyed arriving during createEgl
                        // therefore waits for the release that follows.
                        create = !created;
                        created = true;
                        change = sizeChanged;
                        w = width;
                        h = height;
                        sizeChanged = false;
                        renderRequested = false;
                    }
                    // GL work runs outside the lock, so callbacks on the UI thread are not held up
                    // by drawing.
                    if (create) {
                        createEgl();
                        renderer.onSurfaceCreated(null, null);
                    }
                    if (change)
                        renderer.onSurfaceChanged(null, w, h);
                    long start = System.currentTimeMillis();
                    renderer.onDrawFrame(null);
                    EGL14.eglSwapBuffers(display, surface);
                    // Example: a 6 ms frame leaves 10 ms to sleep; a frame over 16 ms sleeps none,
                    // and on-request mode never sleeps.
                    long left = FRAME_MS - (System.currentTimeMillis() - start);
                    if (left > 0 && renderMode == RENDERMODE_CONTINUOUSLY)
                        sleep(left);
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting or sleeping ends the thread and still releases EGL.
                synchronized (this) {
                    releaseSurface();
                }
            }
        }

        private void createEgl() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1))
                throw new RuntimeException("eglInitialize failed");
            // 8-bit RGB, alpha only for a translucent view, and GLES 2 rendering; only the first
            // matching config is taken.
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, translucent ? 8 : 0,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0)
                throw new RuntimeException("no EGL config for GLES 2");
            int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
            // The window surface is built on this view's holder; the loop only gets here after
            // surfaceCreated has set hasSurface.
            surface = EGL14.eglCreateWindowSurface(display, configs[0], getHolder(), new int[]{EGL14.EGL_NONE}, 0);
            if (!EGL14.eglMakeCurrent(display, surface, surface, context))
                throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
            synchronized (this) {
                created = true;
            }
        }

        /**
         * Called holding the lock; wakes surfaceDestroyed once the surface is let go.
         */
        private void releaseSurface() {
            if (created) {
                // The renderer is told first, while its context is still current; then the surface
                // is unbound and both surface and context are destroyed.
                renderer.onSurfaceDestroyed(null);
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                surface = EGL14.EGL_NO_SURFACE;
                context = EGL14.EGL_NO_CONTEXT;
                created = false;
            }
            notifyAll();
        }
    }
}
