/*
 * Declares a single method that supplies a Bitmap whenever it is asked for one.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

public interface BitmapProvider {
    Bitmap getBitmap();
}
