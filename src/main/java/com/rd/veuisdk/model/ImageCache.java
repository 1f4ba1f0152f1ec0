/*
 * Process-wide bitmap memory cache keyed by string, created lazily by getInstance from the
 * application context. release empties it and clears the singleton, so the next getInstance builds
 * a fresh cache.
 */
package com.rd.veuisdk.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.rd.veuisdk.utils.ScreenUtils;

public class ImageCache {
	private LruCache<String, Bitmap> cache;

	private static ImageCache instance;
    static {
        int min = ScreenUtils.screenWidth;
        int min2 =  ScreenUtils.screenHeight;
    }

	public static ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	private ImageCache(Context context) {
		int value = (int) Runtime.getRuntime().maxMemory();
		Log.d("ImageCacheUtils", value + "");
		// The limit is a quarter of the heap ceiling in bytes, and sizeOf counts each bitmap's
		// byte size, so with a 256 MB heap entries are evicted once cached bitmaps pass 64 MB.
		int memoryCache = value / 4;
		cache = new LruCache<String, Bitmap>(memoryCache) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		setSize(ScreenUtils.screenWidth, ScreenUtils.screenHeight);
	}
    public void setSize(int width, int height) {

    }
    public void release() {
        if (cache != null) {
            cache.evictAll();
            cache = null;
        }
        instance = null;
    }
}
