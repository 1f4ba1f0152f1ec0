/*
 * Plays an AE fragment through a LottieDrawable, or renders it frame by frame into picture files
 * grouped for the engine. Layer images reach the drawable only through the delegate set by
 * setLayerProvider. For that reason, the provider and the composition should be set before play or
 * drawFrames. drawFrames writes temporary PNGs named with this player's hash code, and release
 * deletes them by that prefix.
 */
package com.rd.vecore.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.rd.vecore.ae.AeComposition;
import com.rd.vecore.models.layer.AeFragmentInfo;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MGroup;

import app.device.BitmapUtils;

import core.media.player.Anchor;
import core.media.player.LayerProvider;
import core.media.player.LayerSources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放一个AE片段：Lottie动画，及替换其图层的内容
 */
public class LayerPlayer {
    private final LottieDrawable drawable = new LottieDrawable();
    private final List<LayerEntry> primaryLayers = new ArrayList<>();
    private final List<LayerEntry> secondaryLayers = new ArrayList<>();
    private AeFragmentInfo fragment;

    /**
     * @param context 图层图片经由它的View取得(Lottie从回调的View读取Context)
     */
    public LayerPlayer(Context context) {
        drawable.setCallback(new View(context));
    }

    /**
     * 设置图层内容的来源：可编辑图层先取，其次背景图层；图片来源替换该图层的图片，
     * 媒体组由引擎在图层的位置播放
     */
    public void setLayerProvider(final LayerProvider provider) {
        drawable.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                // The anchor carries the asset's id, file name and size, so a provider can match
                // it to a layer and size its picture.
                Anchor anchor = new Anchor(asset.getId(), asset.getFileName(), asset.getWidth(), asset.getHeight());
                LayerProvider.Source source = provider.getLayerSource(anchor);
                // If neither source exists, or the source is not an image or has no bitmap, null
                // is returned and Lottie gets no picture for that asset.
                if (source == null) {
                    source = provider.getBackgroundSource(anchor);
                }
                if (source instanceof LayerSources.ImageSource && ((LayerSources.ImageSource) source).getBitmap() != null) {
                    return ((LayerSources.ImageSource) source).getBitmap().getBitmap();
                }
                return null;
            }
        });
    }

    public void setComposition(AeComposition composition) {
        drawable.setComposition(composition.getLottieComposition());
    }

    /**
     * @param folder 图片资源目录(AE工程的label)
     */
    public void setImageFolder(String folder) {
        if (folder != null) {
            drawable.setImagesAssetsFolder(folder);
        }
    }

    /**
     * 设置替换图层内容
     */
    public void setLayers(List<LayerEntry> primary, List<LayerEntry> secondary, AeFragmentInfo fragment) {
        this.fragment = fragment;
        primaryLayers.clear();
        primaryLayers.addAll(primary);
        secondaryLayers.clear();
        secondaryLayers.addAll(secondary);
    }

    public void play() {
        drawable.playAnimation();
    }

    /**
     * 逐帧画出片段(图层的图片此时经由图层来源取得)，每帧一张图片，组成在片段的时间里播放的媒体组
     *
     * @param duration 片段在时间线上的时长(毫秒)
     */
    public MGroup drawFrames(int duration) {
        Rect bounds = drawable.getComposition().getBounds();
        // The frame count is the length times the frame rate, with at least one frame. For
        // example, 2000 ms at 25 fps gives 50 frames, and 10 ms gives 1.
        int count = Math.max(1, Math.round(duration * drawable.getComposition().getFrameRate() / 1000));
        Bitmap frame = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        MGroup group = new MGroup();
        for (int i = 0; i < count; i++) {
            // One bitmap and canvas are reused, so each frame is cleared before Lottie draws it at
            // progress i/count, which stays below 1.
            frame.eraseColor(Color.TRANSPARENT);
            drawable.setProgress(i / (float) count);
            drawable.draw(canvas);
            String path = PathUtils.getTempFilePath("ae_" + hashCode() + "_" + i, "png");
            try {
                BitmapUtils.saveBitmap(frame, true, 100, path);
            } catch (IOException e) {
                continue;
            }
            ImageObject image = new ImageObject(path, duration / count, bounds.width(), bounds.height());
            // Integer division puts the rounding at the frame edges. For 1000 ms over 3 frames the
            // spans are 0–333, 333–666 and 666–1000, so the last frame ends exactly at the
            // duration.
            image.setTimeline(i * duration / count, (i + 1) * duration / count);
            image.setFitToFrame(true);
            group.addChild(image);
        }
        frame.recycle();
        group.setTimeline(0, duration);
        return group;
    }

    public void release() {
        // Groups built by drawFrames point at these files, so they should not be played after
        // release.
        PathUtils.clearByPrefix("ae_" + hashCode() + "_");
        drawable.cancelAnimation();
        drawable.clearComposition();
        primaryLayers.clear();
        secondaryLayers.clear();
    }
}
