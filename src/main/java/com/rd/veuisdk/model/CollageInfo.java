/*
 * Pairs a picture-in-picture MediaObject with a SubInfo holding its id and its range in ms.
 * updateTime keeps the two in step: it replaces the SubInfo and sets the media's timeline range in
 * seconds. The constructor goes through updateTime, so a new instance's media already has its
 * range set.
 */
package com.rd.veuisdk.model;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.ui.SubInfo;

/**
 * 一个画中画：媒体，及它在时间线上的区间(毫秒)
 */
public class CollageInfo {
    private final MediaObject mediaObject;
    private SubInfo subInfo;

    public CollageInfo(int id, MediaObject mediaObject, int start, int end) {
        this.mediaObject = mediaObject;
        subInfo = new SubInfo(start, end, id);
        updateTime(start, end);
    }

    /**
     * A copy to go back to: the medium is copied too.
     */
    public CollageInfo(CollageInfo src) {
        this(src.getId(), new MediaObject(src.mediaObject), src.subInfo.getStart(), src.subInfo.getEnd());
    }

    public int getId() {
        return subInfo.getId();
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public SubInfo getSubInfo() {
        return subInfo;
    }

    /**
     * The medium shows from start to end (ms) of the video.
     */
    public void updateTime(int start, int end) {
        // A new SubInfo keeps the old id; the ms bounds are turned into seconds with
        // MediaUtils.toSeconds for the media.
        subInfo = new SubInfo(start, end, subInfo.getId());
        mediaObject.setTimelineRange(MediaUtils.toSeconds(start), MediaUtils.toSeconds(end));
    }
}
