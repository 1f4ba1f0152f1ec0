/*
 * Wraps a gallery media entry with a selection flag that starts false. The constructor
 * dereferences the media and its data path, so neither may be null.
 */
package com.rd.veuisdk.model;

import com.rd.gallery.GalleryMedia;

public class MediaItem  {

	public boolean selected = false;

	public GalleryMedia media;

    public MediaItem(GalleryMedia m) {
        super();
        this.media = m;
        String str = m.getDataPath();
        str.hashCode();
    }
}
