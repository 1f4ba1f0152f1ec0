/*
 * Builds a repeating pulse of animation effects over a time span given in seconds. Every 500 ms
 * step gets two effects lasting half a step: one built from a fixed code with range values of half
 * a step and zero, and one that moves from the unit rect to a rect scaled to 0.666 about its
 * center, with decelerating easing.
 */
package com.rd.vecore.animation;

import android.graphics.RectF;

import com.rd.vecore.models.ObjectHolder;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

class AnimationGenerator implements AnimationEffectFactory.EffectGenerator {
    private int interval = 500;

    public AnimationGenerator() {
    }

    @Override
    public List<AnimationEffects> generate(float start,
                                           float end,
                                           ObjectHolder holder) {
        // Seconds become milliseconds, truncated. Start 1.0 and end 2.2 give steps at 1000, 1500
        // and 2000, and the Math.min clamp ends the last pair at 2200 instead of 2250.
        int loopStart = (int) (start * 1000);
        int loopEnd = (int) (end * 1000);
        List<AnimationEffects> effects = new ArrayList<>();
        for (int i = loopStart; i < loopEnd; i += interval) {
            AnimationEffects e1 = new AnimationEffects(
                    65551,
                    i,
                    Math.min(loopEnd, i + interval
                            / 2));

            e1.setRange9And10(interval / 2, 0);
            effects.add(e1);
            AnimationEffects e2 = new AnimationEffects(
                    interval / 2,
                    M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                    i,
                    Math.min(loopEnd, i + interval
                            / 2));
            e2.setAnimationType(
                    M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                    M.EaseType.DECELERATE);

            // Scaling the unit rect by 0.666 about (0.5, 0.5) gives about (0.167, 0.167, 0.833,
            // 0.833) as the move target. The factory's shared static matrix is left holding that
            // scale.
            RectF source = new RectF(0.0f, 0.0f, 1.0f,
                    1.0f);
            RectF target = new RectF(source);

            AnimationEffectFactory.matrix.reset();
            AnimationEffectFactory.matrix.setScale(0.666f,
                    0.666f, 0.5f, 0.5f);
            AnimationEffectFactory.matrix.mapRect(target, source);
            e2.setTargetRects(source, target);

            effects.add(e2);

        }
        return effects;
    }
}
