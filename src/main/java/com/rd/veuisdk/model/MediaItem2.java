/*
 * Pairs a collage medium with its thumbnail and keeps a path that always matches the current
 * medium, because every change of medium goes through setMediaObject.
 */
package com.rd.veuisdk.model;

import android.graphics.Bitmap;

import com.rd.vecore.models.MediaObject;

/**
 * 拼接中的一项：媒体与它的缩略图
 */
public class MediaItem2 {
    private String path;
    private MediaObject mediaObject;
    private Bitmap bitmap;

    public MediaItem2(MediaObject mediaObject, Bitmap bitmap) {
        // Goes through the setter so the path is filled at once; mediaObject must therefore not be
        // null.
        setMediaObject(mediaObject);
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    /**
     * Replaces the item's medium; the path follows it.
     */
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        // Read once here, so the path reflects the medium's path at the time it was set.
        this.path = mediaObject.getMediaPath();
    }

    /**
     * The thumbnail, null where none could be read.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
