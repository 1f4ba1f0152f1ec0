package com.rd.gallery;

/**
 * 媒体库中的一个视频
 */
public class VideoItem extends GalleryMedia {

    private final long duration;

    public VideoItem(long id, String dataPath, long date, long duration) {
        super(id, dataPath, date);
        this.duration = duration;
    }

    /**
     * Duration in milliseconds, as the media store holds it.
     */
    public long getDuration() {
        return duration;
    }
}
