/*
 * Provides a static bitmap transform backed by a native library, which the class's static
 * initializer loads. The transform sends a source rectangle and four corner points to native code,
 * receives raw pixel bytes plus the output bounds, and wraps those bytes in a new ARGB_8888
 * bitmap.
 */
package com.rd.vecore;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class RdVECoreHelper {

    static {
        try {
            // This library is optional: a link failure is ignored here. A failure to load the next
            // library, by contrast, propagates and stops the class from initializing.
            System.loadLibrary("m3u8downloader");
        } catch (UnsatisfiedLinkError ignored) {
        }
        System.loadLibrary("RdVECoreHelper");
    }

    /**
     * The private constructor means the class is used only through its static method.
     */
    private RdVECoreHelper() {

    }

    public static Bitmap transformBitmap(Bitmap src, Rect src_rc, Point p0,
                                         Point p1, Point p2, Point p3, Rect dst_rc) {
        // new_rc is filled by native code with the output bounds as left, top, right, bottom, with
        // right and bottom inclusive.
        float[] new_rc = new float[4];
        byte[] data = apiImageTransform(src, src_rc.left * 1.0f, src_rc.top * 1.0f,
                src_rc.right * 1.0f, src_rc.bottom * 1.0f, p0.x * 1.0f, p0.y * 1.0f,
                p1.x * 1.0f, p1.y * 1.0f, p2.x * 1.0f, p2.y * 1.0f, p3.x * 1.0f,
                p3.y * 1f, new_rc);
        // Inclusive bounds add 1 to the difference. For example, new_rc {10, 20, 109, 69} gives
        // 100 x 50 and sets dst_rc to (10, 20, 110, 70).
        int newWidth = (int) (new_rc[2] - new_rc[0] + 1.0f);
        int newHeight = (int) (new_rc[3] - new_rc[1] + 1.0f);
        if (dst_rc != null) {
            dst_rc.left = (int) new_rc[0];
            dst_rc.top = (int) new_rc[1];
            dst_rc.right = (int) new_rc[2] + 1;
            dst_rc.bottom = (int) new_rc[3] + 1;

        }
        Bitmap dstBmp = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        // The native byte array must hold at least newWidth * newHeight * 4 bytes of pixel data
        // for this copy to succeed.
        dstBmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));

        return dstBmp;
    }

    private static native byte[] apiImageTransform(Bitmap srcImage, float left,
                                                   float top, float right, float bottom, float x0, float y0, float x1,
                                                   float y1, float x2, float y2, float x3, float y3, float[] new_rc);

}
