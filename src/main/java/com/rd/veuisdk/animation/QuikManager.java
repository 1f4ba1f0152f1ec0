/*
 * Lists the one-key styles named by a string-array resource, using each name's index as the style
 * id, and applies a chosen style to the edited scene list in place. The first apply of a style
 * other than NONE saves the current scenes. Every later style is rebuilt from that saved list, and
 * NONE restores it and clears the save.
 */
package com.rd.veuisdk.animation;

import android.content.Context;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键风格(quik)列表，及把风格应用到编辑中的场景
 */
public class QuikManager {
    private final List<QuikStyle> list = new ArrayList<>();
    /**
     * 应用风格前的场景；未应用风格时为null
     */
    private List<Scene> originalScenes;

    public QuikManager(Context context) {
        String[] names = context.getResources().getStringArray(R.array.quik_styles);
        for (int i = 0; i < names.length; i++) {
            list.add(new QuikStyle(i, names[i]));
        }
    }

    public List<QuikStyle> getList() {
        return list;
    }

    /**
     * 风格"无"还原为应用风格前的场景；其他风格把全部媒体(副本)放进一个场景并加动画
     *
     * @param scenes 编辑中的场景，就地修改
     * @param ratio  画面宽高比，0为按媒体
     */
    public void apply(QuikStyle style, List<Scene> scenes, float ratio) {
        if (originalScenes == null) {
            if (style.getId() == QuikStyle.NONE) {
                // NONE before any style was applied leaves the scenes untouched.
                return;
            }
            originalScenes = new ArrayList<>(scenes);
        }
        scenes.clear();
        if (style.getId() == QuikStyle.NONE) {
            scenes.addAll(originalScenes);
            originalScenes = null;
            return;
        }
        Scene scene = VirtualVideo.createScene();
        // Media are cloned so animating them does not alter the saved scenes that NONE restores.
        for (Scene original : originalScenes) {
            for (MediaObject media : original.getMediaObjects()) {
                scene.appendMedia(media.clone());
            }
        }
        // A ratio of 0 or less falls back to the merged scene's getAspectRatio(1f).
        style.applyTo(scene, ratio > 0 ? ratio : scene.getAspectRatio(1f));
        scenes.add(scene);
    }
}
