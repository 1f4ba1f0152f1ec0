package com.rd.gallery;

import java.io.File;

/**
 * 媒体库中的一项（图片）
 */
public class GalleryMedia {

    private final long id;
    private final String dataPath;
    private final long date;

    public GalleryMedia(long id, String dataPath, long date) {
        this.id = id;
        this.dataPath = dataPath;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getDataPath() {
        return dataPath;
    }

    /**
     * Time the media store added it, in seconds.
     */
    public long getDate() {
        return date;
    }

    /**
     * A row whose file is gone or empty cannot be shown or edited.
     */
    public boolean isValid() {
        File file = new File(dataPath);
        return file.isFile() && file.length() > 0;
    }
}
