package com.rd.veuisdk.utils;

import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;

import java.util.ArrayList;

/**
 * 特效管理：把特效(滤镜特效、时间特效)放到媒体上
 */
public class EffectManager {

    /**
     * Puts the effects on the medium in place of the ones it has; null or empty clears them.
     */
    public static void applyEffects(MediaObject mediaObject, ArrayList<EffectInfo> effects) {
        mediaObject.setEffects(effects);
    }
}
