package com.rd.gallery;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 读出的一组图片，及其所在目录(bucket id → 目录名)
 */
public class GalleryImageList {
    /**
     * The camera's own folder; its buckets make the "album".
     */
    private static final String CAMERA_FOLDER = "/DCIM/";

    private List<GalleryImage> images;

    GalleryImageList(List<GalleryImage> images) {
        this.images = images;
    }

    public int getCount() {
        return images.size();
    }

    public GalleryImage getImageAt(int i) {
        return images.get(i);
    }

    /**
     * Every bucket that holds an image.
     */
    public HashMap<String, String> getBucketMap() {
        HashMap<String, String> map = new HashMap<>();
        for (GalleryImage image : images) {
            map.put(image.getBucketId(), image.getBucketName());
        }
        return map;
    }

    /**
     * The buckets under the camera's folder.
     */
    public HashMap<String, String> getAlbumMap() {
        HashMap<String, String> map = new HashMap<>();
        for (GalleryImage image : images) {
            if (image.getDataPath().contains(CAMERA_FOLDER)) {
                map.put(image.getBucketId(), image.getBucketName());
            }
        }
        return map;
    }

    public void close() {
        images = Collections.emptyList();
    }
}
