/*
 * Decodes files straight into BitmapEx through BitmapFactory, without the copy fromBitmap makes. A
 * failed or bounds-only decode yields null.
 */
package com.rd.vecore.graphics;

import android.graphics.BitmapFactory;

/**
 * 从文件解码BitmapEx
 */
public class BitmapExFactory {
    /**
     * 解码参数，inJustDecodeBounds时只填写outWidth/outHeight
     */
    public static class Options extends BitmapFactory.Options {
    }

    public static BitmapEx decodeFile(String path) {
        return decodeFile(path, null);
    }

    public static BitmapEx decodeFile(String path, Options options) {
        return BitmapEx.wrap(BitmapFactory.decodeFile(path, options));
    }
}
