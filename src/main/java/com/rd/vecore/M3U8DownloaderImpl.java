/*
 * Wraps a native object whose handle is kept in nativeHandle. The constructor creates it by
 * passing a weak reference to this Java object, and finalize releases it. Every native method
 * takes that handle as its first argument, so none of them should be used after the handle has
 * been released.
 */
package com.rd.vecore;

import java.lang.ref.WeakReference;

class M3U8DownloaderImpl {
    private long nativeHandle = 0;

    public M3U8DownloaderImpl() {
        nativeHandle = nativeInit(new WeakReference<>(this));
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (0 != nativeHandle) {
                nativeFinalize(nativeHandle);
                // The handle is zeroed after release, so a repeated finalize sees 0 and does not
                // free the native object twice.
                nativeHandle = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native long nativeInit(Object weakReference);

    private static native void nativeFinalize(long _ptr);

    private native static boolean IsOpened(long _ptr);

    private native static boolean OpenM3U8(long _ptr, String url);

    private native static boolean StartDownload(long _ptr, String localFileName, double Start, double Elapse);

    private native static double Duration(long _ptr, int Opt);

    private native static boolean PlaylistEof(long _ptr);

    private native static void CloseM3U8(long _ptr);

    private native static void StopDownload(long _ptr);
}
