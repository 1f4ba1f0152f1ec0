package com.rd.vecore.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画(拼接)组：同时显示在画面上的一组媒体
 */
public class CollageGroup implements Cloneable {
    private final float scale;
    private final List<MediaObject> mediaObjects = new ArrayList<>();

    /**
     * @param scale 组的缩放比例
     */
    public CollageGroup(float scale) {
        this.scale = scale;
    }

    public void addMediaObject(MediaObject mediaObject) {
        if (mediaObject != null && !mediaObjects.contains(mediaObject)) {
            mediaObjects.add(mediaObject);
        }
    }

    public void removeMediaObject(MediaObject mediaObject) {
        mediaObjects.remove(mediaObject);
    }

    /**
     * 替换组内全部媒体
     */
    public void setMediaObjects(List<MediaObject> list) {
        mediaObjects.clear();
        if (list != null) {
            for (MediaObject mediaObject : list) {
                addMediaObject(mediaObject);
            }
        }
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    @Override
    public CollageGroup clone() {
        CollageGroup group = new CollageGroup(scale);
        group.setMediaObjects(mediaObjects);
        return group;
    }

    public void release() {
        mediaObjects.clear();
    }
}
