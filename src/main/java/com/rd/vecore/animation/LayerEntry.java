/*
 * Holds one timeline span of an AE layer and what replaces its content there. The replacement is
 * either a media object or a picture file path; the public constructor used leaves the other null.
 * All fields are final, so an entry cannot change once built.
 */
package com.rd.vecore.animation;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.layer.LayerInfo;

/**
 * AE图层在时间线上的一段内容：替换为媒体对象或图片文件
 */
public class LayerEntry {
    private final float startTime;
    private final float endTime;
    private final String refId;
    private final MediaObject mediaObject;
    private final String path;
    private final LayerInfo layerInfo;

    public LayerEntry(float startTime, float endTime, String refId, MediaObject mediaObject, LayerInfo layerInfo) {
        this(startTime, endTime, refId, mediaObject, null, layerInfo);
    }

    public LayerEntry(float startTime, float endTime, String refId, String path, LayerInfo layerInfo) {
        this(startTime, endTime, refId, null, path, layerInfo);
    }

    /**
     * Both public constructors end here, so at most one of mediaObject and path is set, and
     * exactly one unless the caller passes null.
     */
    private LayerEntry(float startTime, float endTime, String refId, MediaObject mediaObject, String path,
                       LayerInfo layerInfo) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.refId = refId;
        this.mediaObject = mediaObject;
        this.path = path;
        this.layerInfo = layerInfo;
    }

    public float getStartTime() {
        return startTime;
    }

    public String getRefId() {
        return refId;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public String getPath() {
        return path;
    }
}
