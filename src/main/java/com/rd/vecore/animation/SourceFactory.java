/*
 * Decodes a picture file and fits it to an image layer's anchor. The picture is cropped to the
 * anchor's aspect ratio, scaled to exactly its width and height, and wrapped as a BitmapEx. The
 * media variant only reads the media's path.
 */
package com.rd.vecore.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.graphics.BitmapEx;
import com.rd.vecore.models.MediaObject;

import core.media.player.Anchor;

/**
 * Pictures for the image layers of an AE template: the picture of a file cut to the layer's
 * aspect ratio (centred) and scaled to the layer's size.
 */
class SourceFactory {

    static BitmapEx fromMedia(MediaObject media, Anchor anchor) {
        return fromPath(media.getMediaPath(), anchor);
    }

    /**
     * @return null when the file holds no picture
     */
    static BitmapEx fromPath(String path, Anchor anchor) {
        Bitmap picture = BitmapFactory.decodeFile(path);
        // An anchor without a positive size gets the picture uncropped, and fromBitmap turns a
        // failed decode into null.
        if (picture == null || anchor.getWidth() <= 0 || anchor.getHeight() <= 0) {
            return BitmapEx.fromBitmap(picture);
        }
        Rect crop = new Rect();
        MediaUtils.fitRectByAspect(anchor.getWidth() / (float) anchor.getHeight(), picture.getWidth(),
                picture.getHeight(), crop);
        Bitmap cut = Bitmap.createBitmap(picture, crop.left, crop.top, crop.width(), crop.height());
        return BitmapEx.fromBitmap(Bitmap.createScaledBitmap(cut, anchor.getWidth(), anchor.getHeight(), true));
    }
}
