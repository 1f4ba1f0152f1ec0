/*
 * Wraps a SurfaceTexture with a native peer addressed by nativeContext, and relays frame events.
 * Each frame first goes to frameListener, if one is set. Then, under frameLock, frameDropped is
 * set and every waiter on the lock is woken. release detaches from the GL context on API 16 and
 * later, unhooks and releases the texture, and then frees the native peer.
 */
package com.rd.xpk.editor;

import android.graphics.SurfaceTexture;
import android.os.Build;

import com.rd.xpk.editor.util.Logger;

final class ExSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {
    private long nativeContext;
    private SurfaceTexture surfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener frameListener;
    private Object frameLock;
    private boolean frameDropped;

    public void release() {
        if (surfaceTexture != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                surfaceTexture.detachFromGLContext();
            }
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (nativeContext != 0) {
            native_release();
        }
        frameListener = null;
    }

    private native void native_finalize();

    static native void native_init();

    private native void native_release();

    private native void native_setTransformMatrix(float[] fArr);

    private native void native_setup(Object obj);

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        SurfaceTexture.OnFrameAvailableListener listener = frameListener;
        if (listener != null) {
            listener.onFrameAvailable(surfaceTexture);
        }
        // A debug line is logged when the flag is still set from an earlier frame.
        synchronized (frameLock) {
            if (frameDropped) {
                Logger.debug("ExSurfaceTexture", " frame could be dropped");
            }
            frameDropped = true;
            frameLock.notifyAll();
        }
    }
}
