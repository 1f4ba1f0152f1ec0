package com.rd.gallery;

/**
 * 媒体库中的一张图片，带所在目录(bucket)
 */
public class GalleryImage extends GalleryMedia {

    private final String bucketId;
    private final String bucketName;

    public GalleryImage(long id, String dataPath, long date, String bucketId, String bucketName) {
        super(id, dataPath, date);
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }
}
