/*
 * Loads the device's videos or images through the system media store into MediaItem entries,
 * newest first, and hands them to the attached view, with showLoading called before the query and
 * onMediaLoaded after it.
 */
package com.rd.veuisdk.mvp.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rd.gallery.GalleryMedia;
import com.rd.gallery.VideoItem;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.mvp.view.MediaView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读取视频或图片，最新的在前
 */
public class MediaPresenter<V extends MediaView> extends BasePresenter<V> {

    private final Context context;

    public MediaPresenter(Context context) {
        this.context = context;
    }

    /**
     * @param video true 读视频，false 读图片
     */
    public void loadMedia(boolean video) {
        // view must have been attached first; the query then runs on the calling thread.
        view.showLoading();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The cursor is read by position, so the column order matters: 0 id, 1 path, 2 date added
        // and, for video only, 3 duration.
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        List<MediaItem> items = new ArrayList<>();
        // Sorting on date added descending puts the newest media first.
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor skips the loop, and the view still gets an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a file path are skipped.
                if (path == null) {
                    continue;
                }
                // Videos also keep their duration, and images are stored as plain gallery media.
                GalleryMedia media = video
                        ? new VideoItem(cursor.getLong(0), path, cursor.getLong(2), cursor.getLong(3))
                        : new GalleryMedia(cursor.getLong(0), path, cursor.getLong(2));
                items.add(new MediaItem(media));
            }
            // Closed once every row is read.
            cursor.close();
        }
        // Always called, even when the list is empty.
        view.onMediaLoaded(items);
    }
}
