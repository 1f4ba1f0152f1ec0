package app.core.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 缩略图的内存缓存，大小为应用内存的一部分
 */
public class ThumbnailCache {

    /**
     * The cache's name and its share of the application's memory.
     */
    public static class CacheParams {
        final String name;
        final int memoryClassMb;
        float memoryCachePercent = 0.1f;

        public CacheParams(Context context, String name) {
            this.name = name;
            memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        }

        /**
         * @param percent share of the application's memory, 0.01 to 0.8
         */
        public void setMemoryCachePercent(float percent) {
            memoryCachePercent = Math.max(0.01f, Math.min(0.8f, percent));
        }
    }

    private final LruCache<String, Bitmap> memoryCache;

    public ThumbnailCache(CacheParams params) {
        int kilobytes = Math.max(1024, (int) (params.memoryClassMb * 1024 * params.memoryCachePercent));
        memoryCache = new LruCache<String, Bitmap>(kilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public Bitmap get(String key) {
        return memoryCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public void clear() {
        memoryCache.evictAll();
    }
}
