package com.rd.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 读取媒体库中的图片：全部，或一个目录(bucket)的，新的在前
 */
public class ImageManager {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

    /**
     * What to read: the table, and the one bucket to keep (null keeps all).
     */
    public static class ImageListParam {
        public Uri location;
        public String bucketId;
        /**
         * Only the buckets are wanted: one image a bucket is kept.
         */
        public boolean bucketsOnly;
    }

    public static ImageListParam createListParam(Uri location) {
        ImageListParam param = new ImageListParam();
        param.location = location;
        return param;
    }

    public static ImageListParam createBucketListParam(Uri location, boolean bucketsOnly) {
        ImageListParam param = createListParam(location);
        param.bucketsOnly = bucketsOnly;
        return param;
    }

    /**
     * @return the images, null where the media store gives no cursor
     */
    public static GalleryImageList createImageList(ContentResolver resolver, ImageListParam param) {
        Cursor cursor = resolver.query(param.location, COLUMNS, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        List<GalleryImage> images = new ArrayList<>();
        HashSet<String> buckets = new HashSet<>();
        try {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(3);
                String path = cursor.getString(1);
                if (path == null || (param.bucketId != null && !param.bucketId.equals(bucketId))) {
                    continue;
                }
                String bucketName = cursor.getString(4);
                if (bucketId == null) {
                    // A row without its bucket columns is placed in its folder.
                    bucketId = String.valueOf(path.substring(0, Math.max(0, path.lastIndexOf('/'))).hashCode());
                }
                if (param.bucketsOnly && !buckets.add(bucketId)) {
                    continue;
                }
                images.add(new GalleryImage(cursor.getLong(0), path, cursor.getLong(2), bucketId,
                        bucketName != null ? bucketName : new File(path).getParentFile().getName()));
            }
        } finally {
            cursor.close();
        }
        return new GalleryImageList(images);
    }
}
