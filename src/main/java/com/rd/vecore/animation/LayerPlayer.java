package com.rd.vecore.animation;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.rd.vecore.models.layer.AeFragmentInfo;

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

    public LayerPlayer(Context context) {
        drawable.setCallback(null);
    }

    public void setComposition(LottieComposition composition) {
        drawable.setComposition(composition);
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

    public void release() {
        drawable.cancelAnimation();
        drawable.clearComposition();
        primaryLayers.clear();
        secondaryLayers.clear();
    }
}
