package app.device.imaging;

import android.widget.ImageView;

import com.rd.gallery.GalleryMedia;

/**
 * 媒体缩略图的加载：把媒体的缩略图放进ImageView
 */
public interface ThumbnailLoader {

    void loadThumbnail(GalleryMedia media, ImageView imageView);
}
