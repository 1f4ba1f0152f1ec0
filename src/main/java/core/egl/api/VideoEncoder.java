/*
 * Pairs a pbuffer surface with an EglCore context. makeCurrent binds the two on the calling
 * thread, GL drawing lands in the pbuffer, and captureBitmap reads it back as an upright ARGB
 * bitmap. release() destroys only the surface; the EglCore is released on its own.
 */
package core.egl.api;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An off-screen surface of a fixed size on an EglCore; what is drawn into it is read back as a
 * bitmap.
 */
public class VideoEncoder {
    private EglCore eglCore;
    private EGLSurface surface;
    private final int width;
    private final int height;

    public VideoEncoder(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        // The pbuffer is exactly width by height, the same rectangle captureBitmap reads back.
        surface = EGL14.eglCreatePbufferSurface(eglCore.getDisplay(), eglCore.getConfig(), attributes, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE)
            throw new RuntimeException("eglCreatePbufferSurface failed: " + EGL14.eglGetError());
    }

    /**
     * Must run on the thread that draws and reads pixels, before captureBitmap.
     */
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglCore.getDisplay(), surface, surface, eglCore.getContext()))
            throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
    }

    /**
     * Reads the surface; GL rows run bottom to top, so the picture is turned upright.
     */
    public Bitmap captureBitmap() throws IOException {
        // Four bytes per pixel, so 1280 by 720 needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Reads from the surface current on this thread, bottom row first.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
            throw new IOException("glReadPixels failed: " + error);
        // copyPixelsFromBuffer reads from the buffer's current position, so it is moved back to
        // the start.
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // RGBA bytes match ARGB_8888 memory, which Android stores as R, G, B, A bytes, so no
        // channel swap is needed.
        bitmap.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        // A y scale of -1 mirrors the rows: GL row 0 at the bottom becomes bitmap row height-1.
        flip.postScale(1, -1);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        // createBitmap may return its source unchanged; only a separate copy lets the temporary be
        // recycled.
        if (upright != bitmap)
            bitmap.recycle();
        return upright;
    }

    public void release() {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE)
            EGL14.eglDestroySurface(eglCore.getDisplay(), surface);
        surface = EGL14.EGL_NO_SURFACE;
    }
}
