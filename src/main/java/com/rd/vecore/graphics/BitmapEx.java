/*
 * Wraps an Android Bitmap for the engine. fromBitmap copies its source, so the caller keeps
 * ownership of the original. wrap, used inside the package, keeps the given bitmap itself. Crop
 * and transform results reuse the source wrapper when Android hands back the same bitmap.
 */
package com.rd.vecore.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 引擎使用的位图：持有一份独立的像素副本
 */
public class BitmapEx {
    private final Bitmap bitmap;

    private BitmapEx(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 复制Bitmap的像素，调用方可随后回收原Bitmap
     */
    public static BitmapEx fromBitmap(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        // A source with no known config is copied as ARGB_8888, and the copy is immutable.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapEx(source.copy(config, false));
    }

    static BitmapEx wrap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapEx(bitmap);
    }

    public static BitmapEx createBitmap(BitmapEx source, int x, int y, int width, int height,
                                        Matrix matrix, boolean filter) {
        Bitmap result = Bitmap.createBitmap(source.bitmap, x, y, width, height, matrix, filter);
        // Android can return the source itself for an identity request. In that case the source
        // wrapper is returned, so recycling the result also recycles the source.
        return result == source.bitmap ? source : new BitmapEx(result);
    }

    public static BitmapEx cropBitmap(BitmapEx source, int x, int y, int width, int height) {
        return createBitmap(source, x, y, width, height, null, false);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public void recycle() {
        bitmap.recycle();
    }
}
