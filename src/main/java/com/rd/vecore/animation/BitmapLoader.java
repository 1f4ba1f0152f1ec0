/*
 * Decodes an image file or a media object into a BitmapEx sized for a preview of the given width
 * and height. Loading tries BitmapExFactory first and falls back to an Android BitmapFactory
 * decode, using a sample size derived from a 720-pixel cap. Media objects then go through
 * rotation, flipping and cropping, either to their own crop rect or to the preview aspect. Both
 * paths end by scaling so the bitmap covers the preview size. Steps that produce a new bitmap
 * recycle the one they replaced.
 */
package com.rd.vecore.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.graphics.BitmapEx;
import com.rd.vecore.graphics.BitmapExFactory;
import android.graphics.Matrix;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MediaObject;

import android.util.Size;

class BitmapLoader {
    /**
     * Fallback decoder: the Android Bitmap is recycled right after wrapping. Null is returned when
     * decoding fails or the wrapper comes back already recycled.
     */
    private static BitmapEx decodeSampled(String mediaPath,
                                          int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap decodeFile = BitmapFactory.decodeFile(mediaPath, options);
        if (decodeFile != null) {
            BitmapEx bitmap = BitmapEx.fromBitmap(decodeFile);
            decodeFile.recycle();
            if (bitmap != null && !bitmap.isRecycled())
                return bitmap;
        }
        return null;

    }


    /**
     * 将图片加载成BitmapEx
     */
    static BitmapEx loadBitmap(String filePath, Size ratio) {
        // The capped size only feeds the sample-size calculation; the final scale below uses the
        // full ratio size.
        int[] scale = computeTargetSize(ratio);
        int outWidth = scale[0], outHeight = scale[1];
        BitmapExFactory.Options opt = new BitmapExFactory.Options();
        // The result of this first decode is discarded; only the source dimensions it leaves in
        // opt are read. The sample size computed from them is used only by the fallback decode.
        BitmapExFactory.decodeFile(filePath, opt);
        int inSampleSize = MediaUtils
                .calculateInSampleSize(opt.outWidth, opt.outHeight, outWidth,
                        outHeight);
        BitmapEx mediaBitmap = BitmapExFactory.decodeFile(filePath, opt);
        if (mediaBitmap == null) {
            mediaBitmap = decodeSampled(filePath, inSampleSize);
            if (mediaBitmap == null)
                return null;
        }

        mediaBitmap = scaleBitmap(mediaBitmap, ratio.getWidth(), ratio.getHeight());

        return mediaBitmap;
    }

    /**
     * 将素材加载成BitmapEx
     */
    static BitmapEx loadMediaBitmap(MediaObject mediaObject, Size ratio) {
        int[] scale = computeTargetSize(ratio);
        int outWidth = scale[0], outHeight = scale[1];
        // Here the sample size comes from the media object's reported source size rather than from
        // a bounds decode.
        int originHeight = mediaObject
                .getSourceHeight();
        int originWidth = mediaObject
                .getSourceWidth();
        int inSampleSize = MediaUtils
                .calculateInSampleSize(
                        originWidth,
                        originHeight, outWidth,
                        outHeight);
        BitmapExFactory.Options opt = new BitmapExFactory.Options();
        BitmapEx mediaBitmap = BitmapExFactory
                .decodeFile(mediaObject
                        .getMediaPath(), opt);
        if (mediaBitmap == null) {
            mediaBitmap = decodeSampled(
                    mediaObject
                            .getMediaPath(),
                    inSampleSize);
            if (mediaBitmap == null)
                return null;
        }
        RectF crop = mediaObject.getCropRect();
        // offset is the decoded width over the source width, which maps crop coordinates from
        // source pixels to bitmap pixels. A 4000-wide source decoded at 1000 gives 0.25, so crop
        // (400, 0, 2400, 2000) becomes Rect(100, 0, 600, 500).
        float offset = 1.0f / ((float) originWidth / (mediaBitmap
                .getWidth() + 0.0f));
        Rect cropRect = crop != null && !crop.isEmpty() ? toRect(crop,
                offset) : null;
        BitmapEx bitmap = applyTransform(ratio,
                mediaBitmap,
                mediaObject
                        .getTotalRotation(),
                cropRect,
                mediaObject.getFlipType());
        // applyTransform may already have recycled its input or may have returned it unchanged,
        // hence both checks before recycling.
        if (mediaBitmap != bitmap && !mediaBitmap.isRecycled())
            mediaBitmap.recycle();
        mediaBitmap = bitmap;
        if (mediaBitmap == null)
            return null;

        bitmap = scaleBitmap(mediaBitmap, ratio.getWidth(), ratio.getHeight());
        return bitmap;
    }

    /**
     * 根据预览比例重新放大或等比例缩小BitmapEx
     */
    private static BitmapEx scaleBitmap(
            BitmapEx mediaBitmap, int viewWidth,
            int viewHeight) {
        int bitmapWidth = mediaBitmap.getWidth();
        int bitmapHeight = mediaBitmap.getHeight();
        if (bitmapWidth != viewWidth || bitmapHeight != viewHeight) {
            float scale1 = (float) ((viewWidth + 0.0) / bitmapWidth * 1.0);
            float scale2 = (float) ((viewHeight + 0.0) / bitmapHeight * 1.0);
            // The larger of the two factors is taken, so the result covers the view on both axes
            // with its aspect kept. A 1000x500 bitmap in a 720x720 view gives factors 0.72 and
            // 1.44, so 1.44 is used and the result is 1440x720.
            float scaleF = scale1 > scale2 ? scale1
                    : scale2;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleF, scaleF);
            BitmapEx bitmapExx = BitmapEx
                    .createBitmap(mediaBitmap,
                            0, 0, bitmapWidth,
                            bitmapHeight, matrix,
                            true);
            // The input is recycled whenever createBitmap returns a new instance, so callers must
            // not use it afterwards.
            if (bitmapExx != mediaBitmap)
                mediaBitmap.recycle();
            mediaBitmap = bitmapExx;
        }
        return mediaBitmap;
    }

    /**
     * 对BitmapEx根据前置参数进行变换
     *
     * @param ratio        比例
     * @param base         当前的Bitmap
     * @param angle        角度
     * @param cropRect     裁剪区域
     * @param flipType     翻转类型
     */
    private static BitmapEx applyTransform(Size ratio, BitmapEx base,
                                           int angle, Rect cropRect,
                                           FlipType flipType) {
        try {
            BitmapEx bitmap2 = base;
            // The rotation is applied before the flip, so the flip acts on the axes of the rotated
            // image.
            if (angle != 0 || flipType == FlipType.FLIP_TYPE_VERTICAL
                    || flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    matrix.postScale(1.0f, -1);
                } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                    matrix.postScale(-1, 1.0f);
                }
                bitmap2 = BitmapEx
                        .createBitmap(base, 0, 0,
                                base.getWidth(),
                                base.getHeight(),
                                matrix, true);
                if (bitmap2 != base && !base.isRecycled())
                    base.recycle();
            }
            if (cropRect == null || cropRect.isEmpty()) {
                int imgBitWidth = bitmap2.getWidth();
                int imgBitHeight = bitmap2.getHeight();
                // 未指定比例时按 1:1 裁剪
                float workspaceRatio = 1.0f;
                // With a ratio, the bitmap is returned untouched only when its float aspect
                // exactly equals the preview's. Otherwise MediaUtils.fitRectByAspect fills ret
                // with the region to keep.
                if (ratio != null) {
                    workspaceRatio = ratio.getWidth() / (ratio
                            .getHeight() + 0.0f);
                    float bmpRatio = (float) imgBitWidth / (float) imgBitHeight;
                    if (workspaceRatio == bmpRatio) {
                        return bitmap2;
                    }
                }
                //need crop pic
                Rect ret = new Rect();
                MediaUtils.fitRectByAspect(workspaceRatio,
                        imgBitWidth, imgBitHeight, ret);
                // The crop origin is clamped to zero and the crop size to the bitmap's own size,
                // here and in the explicit crop below.
                BitmapEx cropped = BitmapEx.cropBitmap(
                        bitmap2,
                        Math.max(0, ret.left),
                        Math.max(0, ret.top),
                        Math.min(imgBitWidth,
                                ret.width()),
                        Math.min(ret.height(),
                                imgBitHeight));
                if (cropped != bitmap2)
                    bitmap2.recycle();
                return cropped;
            }
            // An explicit crop rect is used as given, without being fitted to the preview aspect.
            BitmapEx cropped = BitmapEx.cropBitmap(
                    bitmap2,
                    Math.max(0, cropRect.left),
                    Math.max(0, cropRect.top),
                    Math.min(bitmap2.getWidth(),
                            cropRect.width()),
                    Math.min(cropRect.height(),
                            bitmap2.getHeight()));
            if (cropped != bitmap2)
                bitmap2.recycle();
            return cropped;
        } catch (OutOfMemoryError e) {
            if (base.isRecycled())
                return null;
        }
        // On OutOfMemoryError, the input bitmap is returned if it is still live, else null.
        return base;
    }


    /**
     * 将RectF映射为Rect
     *
     * @param rectF
     * @param offset
     * @return
     */
    private static Rect toRect(RectF rectF,
                               float offset) {
        Rect cropRect;
        // Non-negative offsets scale the rect about the origin; a negative offset uses the
        // coordinates unscaled. Both paths truncate toward zero, so 100.9 becomes 100.
        if (offset >= 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(offset, offset, 0, 0);
            RectF dst = new RectF();
            matrix.mapRect(dst, rectF);
            cropRect = new Rect((int) dst.left,
                    (int) dst.top,
                    (int) dst.right,
                    (int) dst.bottom);
        } else {
            cropRect = new Rect(
                    (int) rectF.left,
                    (int) rectF.top,
                    (int) rectF.right,
                    (int) rectF.bottom);
        }
        return cropRect;
    }

    /**
     * 计算最终输出的宽高
     */
    private static int[] computeTargetSize(Size ratio) {
        int width = ratio.getWidth();
        int height = ratio.getHeight();
        int factor = 720;
        int outWidth = width;
        int outHeight = height;
        // Only sizes with a side above 720 are reduced. The side with the larger overshoot becomes
        // 720 and the other follows the aspect, so 1920x1080 gives 720x405, while 640x480 is kept.
        boolean isUseIntSize = width > factor || height > factor;
        if (isUseIntSize) {
            float rate = (width + 0.0f) / height;
            float widthRate = (float) width / factor;
            float heightRate = (float) height / factor;
            if (widthRate >= heightRate) {
                outWidth = factor;
                outHeight = (int) (factor / rate);
            } else {
                outHeight = factor;
                outWidth = (int) (factor * rate);
            }
        }
        return new int[]{outWidth, outHeight};
    }

}
