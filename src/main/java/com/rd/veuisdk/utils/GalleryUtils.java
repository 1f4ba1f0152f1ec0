/*
 * Picks the MediaStore external content URI for either videos or images.
 */
package com.rd.veuisdk.utils;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * 媒体库的位置
 */
public class GalleryUtils {

    /**
     * @param video the videos' table, else the images'
     */
    public static Uri getMediaLocation(boolean video) {
        return video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
