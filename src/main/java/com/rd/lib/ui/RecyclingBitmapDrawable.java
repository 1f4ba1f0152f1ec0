package com.rd.lib.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap drawable that recycles its bitmap once no view displays it and no cache holds it.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int displayRefCount = 0;

    private int cacheRefCount = 0;

    private boolean hasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * Adjusts the display reference count; the bitmap is not recycled while it is displayed.
     */
    public void changeDisplayRef(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                // Counts are not clamped, so an unmatched false can take them below zero.
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        recycleIfUnused();
    }

    public void changeCacheRef(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }
        recycleIfUnused();
    }

    /**
     * Recycles the bitmap if there's no views currently displaying it, the memory cache doesn't contain it and it has
     * been displayed at least once.
     */
    private synchronized void recycleIfUnused() {
        // Reached only after both counts are at zero or below; the bitmap check stops a second
        // recycle.
        if (displayRefCount <= 0 && cacheRefCount <= 0 && hasBeenDisplayed && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
