/*
 * Sets up EGL in the constructor. It initialises the default display, picks an RGBA8888 config
 * that supports GLES 2 pbuffers, and creates a context that shares objects with the given one.
 * Each step throws RuntimeException on failure, so a constructed EglCore always holds a display,
 * config and context. VideoEncoder reads them through the package-private getters to build its
 * surface. release() undoes the setup, and a second call does nothing.
 */
package core.egl.api;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * An EGL display and a GLES 2 context, shared with another context (or none), for drawing off
 * the screen on the thread that makes one of its surfaces current.
 */
public class EglCore {
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    /**
     * flags is reserved; no option is defined yet.
     */
    public EglCore(EGLContext sharedContext, int flags) {
        // A null shared context means no sharing.
        if (sharedContext == null)
            sharedContext = EGL14.EGL_NO_CONTEXT;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1))
            throw new RuntimeException("unable to initialize EGL14");
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // The call can succeed and still match nothing, so a count of 0 is also treated as
        // failure.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0)
            throw new RuntimeException("no EGL config for GLES 2");
        // Kept so VideoEncoder builds its surface with the same config as the context; a mismatch
        // makes eglMakeCurrent fail.
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, sharedContext, contextAttributes, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT)
            throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
    }

    EGLDisplay getDisplay() {
        return display;
    }

    EGLContext getContext() {
        return context;
    }

    EGLConfig getConfig() {
        return config;
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds whatever is current on this thread before the context is destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
    }
}
