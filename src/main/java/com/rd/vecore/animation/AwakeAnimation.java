/*
 * Produces an "awake" pulse: one static effect over the whole span, then every 500 ms a 250 ms
 * move effect that shrinks the unit rectangle to 0.666 of its size about its centre.
 */
package com.rd.vecore.animation;

import android.graphics.RectF;

import com.rd.vecore.models.ObjectHolder;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

class AwakeAnimation implements AnimationEffectFactory.EffectGenerator {
    private int stepLength = 500;

    public AwakeAnimation() {
    }

    @Override
    public List<AnimationEffects> generate(float startTime, float endTime, ObjectHolder objectHolder) {
        List<AnimationEffects> ret = new ArrayList<AnimationEffects>();
        int timeline = (int) (startTime * 1000);
        final int timelineEnd = (int) (endTime * 1000);
        AnimationEffects effect = new AnimationEffects(
                M.AnimationType.MO_ANIMATION_TYPE_STATIC, timeline,
                timelineEnd);
        ret.add(effect);
        // From 0 to 1.2 s this emits a static effect at 0–1200 and moves at 0–250, 500–750 and
        // 1000–1200; the last move is clipped to the end.
        while (timeline < timelineEnd) {
            effect = new AnimationEffects(stepLength / 2,
                    M.AnimationType.MO_ANIMATION_TYPE_MOVE, timeline,
                    Math.min(timelineEnd, timeline + stepLength / 2));
            RectF rectBegin = new RectF(0, 0, 1, 1);
            RectF rectEnd = new RectF(rectBegin);
            AnimationEffectFactory.matrix.reset();
            // Scaling about (0.5, 0.5) maps (0,0,1,1) to about (0.167,0.167,0.833,0.833).
            AnimationEffectFactory.matrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            AnimationEffectFactory.matrix.mapRect(rectEnd, rectBegin);
            effect.setTargetRects(rectBegin, rectEnd);
            effect.setRange9And10(0, stepLength / 2);
            effect.setAnimationParams(+100, +(100), 20);
            ret.add(effect);
            timeline += stepLength;
        }

        return ret;
    }
}
