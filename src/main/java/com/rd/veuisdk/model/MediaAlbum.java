/*
 * An album seen as a title plus its list of media items.
 */
package com.rd.veuisdk.model;

import java.util.List;

/**
 * 相册目录
 * 
 */
public interface MediaAlbum {
	List<MediaItem> getItems();

	String getTitle();
}
