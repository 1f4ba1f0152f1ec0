package app.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.rd.gallery.GalleryMedia;
import com.rd.gallery.VideoItem;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import app.device.TaskExecutor;
import app.device.imaging.ThumbnailLoader;

/**
 * 在后台读取媒体缩略图(按格子大小缩小)，放进缓存与ImageView；滑动时可暂停，退出时可让等待的任务提前结束
 */
public class ThumbnailFetcher implements ThumbnailLoader {

    private final int width, height;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    /**
     * The media each view was last asked to show (the adapter keeps its own tag on the view).
     */
    private final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ThumbnailCache cache;
    private Bitmap loadingImage;
    private boolean pauseWork = false;
    private volatile boolean exitTasksEarly = false;

    public ThumbnailFetcher(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setLoadingImage(Bitmap loadingImage) {
        this.loadingImage = loadingImage;
    }

    public void addImageCache(Context context, ThumbnailCache.CacheParams params) {
        cache = new ThumbnailCache(params);
    }

    /**
     * While paused, tasks wait before decoding (as during a fling).
     */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * Tasks not yet decoding end without a picture.
     */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        setPauseWork(false);
    }

    /**
     * The cache is held in memory only, so there is nothing to write out.
     */
    public void flushCache() {
    }

    public void closeCache() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    @Override
    public void loadThumbnail(final GalleryMedia media, final ImageView imageView) {
        final String key = media.getDataPath();
        Bitmap cached = cache != null ? cache.get(key) : null;
        requested.put(imageView, key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageBitmap(loadingImage);
        TaskExecutor.executeSecondary(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    while (pauseWork && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (exitTasksEarly) {
                    return;
                }
                final Bitmap bitmap = decode(media);
                if (bitmap == null) {
                    return;
                }
                ThumbnailCache target = cache;
                if (target != null) {
                    target.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given to another item meanwhile.
                        if (key.equals(requested.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(GalleryMedia media) {
        if (media instanceof VideoItem) {
            return ThumbnailUtils.createVideoThumbnail(media.getDataPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(media.getDataPath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(media.getDataPath(), options);
    }
}
