/*
 * Describes one style by id and name and, for ids 1 to 8, animates a single scene that holds all
 * the media. NONE and any other id leave the scene as it is. Ids come from the order of the
 * resource array in QuikManager, so reordering that array changes which animation each name runs.
 */
package com.rd.veuisdk.animation;

import android.graphics.RectF;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.utils.AnimationFactory;

import java.util.List;

/**
 * 一键风格：给一个包含全部媒体的场景自动加动画
 */
public class QuikStyle {
    /**
     * 不加风格(编辑原样)
     */
    public static final int NONE = 0;
    /**
     * 逐个媒体的关键帧动画，样式依次为 {@link #KEYFRAME_STYLES}
     */
    public static final int KEYFRAMES = 8;
    /**
     * Cycled by media index: with these 11 entries, the twelfth media (index 11) starts again at
     * the first entry.
     */
    private static final int[] KEYFRAME_STYLES = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 100, 101, 102};

    private final int id;
    private final String name;

    /**
     * Package-private, so instances are made within this package, as QuikManager does.
     */
    QuikStyle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @param scene 包含全部媒体的场景
     * @param ratio 画面宽高比
     */
    void applyTo(Scene scene, float ratio) {
        switch (id) {
            case 1:
                SceneAnimator.animateScene(scene, ratio);
                break;
            case 2:
                SceneAnimator2.applyToScene(scene, ratio);
                break;
            case 3:
                SceneAnimations.applyToScene(scene, ratio);
                break;
            case 4:
                SceneGroupAnimation.applyToScene(scene, ratio);
                break;
            case 5:
                SceneAnimationBuilder.animateScene(scene, ratio);
                break;
            case 6:
                PanZoomTransition.applyTransition(scene, ratio);
                break;
            case 7:
                SplitSlideTransition.applyTransition(scene, ratio);
                break;
            case KEYFRAMES:
                AnimationFactory factory = new AnimationFactory();
                List<MediaObject> medias = scene.getMediaObjects();
                for (int i = 0; i < medias.size(); i++) {
                    MediaObject media = medias.get(i);
                    // Each media gets a keyframe animation over the full frame (0,0,1,1) that
                    // lasts the media's own duration.
                    media.setAnimation(factory.createAnimations(KEYFRAME_STYLES[i % KEYFRAME_STYLES.length],
                            new RectF(0, 0, 1, 1), media.getDuration()));
                }
                break;
            default:
                break;
        }
    }
}
