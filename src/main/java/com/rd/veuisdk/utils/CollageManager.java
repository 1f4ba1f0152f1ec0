/*
 * Keeps a single collage media track and a matching list of its media objects in static fields, so
 * only one collage is handled at a time. setupCollage builds the track from CollageInfo items and
 * attaches it to a VirtualVideo. The add, remove and update methods then change the track and the
 * list together, and release frees the track and drops both.
 */
package com.rd.veuisdk.utils;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.ae.MediaUtils;
import android.graphics.Paint;
import com.rd.vecore.models.MediaTrack;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.model.CollageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:拼图管理工具类
 *
 */
public class CollageManager {

    /**
     * Shared by every method: null until setupCollage runs, and null again after release.
     */
    private static MediaTrack collageProcessor;
    /**
     * Mirrors the media held by the track. release sets it to null and setupCollage recreates it.
     */
    private static List<MediaObject> mediaObjects = new ArrayList<>();

    public static void release() {
        if (collageProcessor != null) {
            collageProcessor.release();
            collageProcessor = null;
        }

        if (mediaObjects != null) {
            mediaObjects.clear();
            mediaObjects = null;
        }
    }

    /**
     * Needs setupCollage to have run since the last release, because the track and the list are
     * used here without a null check; a null item is ignored.
     */
    public static void removeCollageItem(CollageInfo item) {
        if (item != null) {
            MediaObject mediaObject = item.getMediaObject();
            collageProcessor.removeMedia(mediaObject);
            mediaObjects.remove(mediaObject);
        }
    }

    /**
     * Removes and then re-adds the item, so its media ends up last in the list.
     */
    public static void updateCollageItem(CollageInfo item) {
        if (item != null) {
            removeCollageItem(item);
            addCollageItem(item);
        }
    }

    public static void setupCollage(VirtualVideo videoProject, List<CollageInfo> list, int mode) {
        if (mediaObjects == null)
            mediaObjects = new ArrayList<MediaObject>();
        else
            mediaObjects.clear();
        // Each call rebuilds the list from scratch, in the order of the given items.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            MediaObject obj = list.get(i).getMediaObject();
            mediaObjects.add(obj);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The group lasts the video's length, given in ms.
        float v = MediaUtils.toSeconds(mode);
        collageProcessor = new MediaTrack(v) {
            @Override
            public MediaTrack clone() {

                return null;
            }
        };
        // Hands the whole list to the new track in one step before the track is attached to the
        // project.
        collageProcessor.replaceMedia(mediaObjects);
        videoProject.addCollageGroup(collageProcessor);
    }

    public static void addCollageItem(CollageInfo item) {
        if (item != null) {
            MediaObject mediaObject = item.getMediaObject();
            collageProcessor.addMedia(mediaObject);
            mediaObjects.add(mediaObject);
        }
    }

}
