/*
 * Builds a shake from move effects, one per 80 ms step from the start time to the end time in
 * milliseconds, cycling through the four offsets. Each effect starts and ends on the same
 * rectangle, so the picture holds still for the step and then jumps to the next offset.
 */
package com.rd.vecore.animation;

import android.graphics.RectF;

import com.rd.vecore.models.ObjectHolder;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture shakes: every 80 ms it jumps to the next of four offsets of 2% of the frame
 * (right, down, left, up), slightly enlarged so the edges stay covered.
 */
class TrembleAnimation implements AnimationEffectFactory.EffectGenerator {
    private int stepLength = 80;
    private static final float[][] OFFSETS = {{0.02f, 0}, {0, 0.02f}, {-0.02f, 0}, {0, -0.02f}};

    @Override
    public List<AnimationEffects> generate(float startTime, float endTime, ObjectHolder objectHolder) {
        List<AnimationEffects> ret = new ArrayList<AnimationEffects>();
        int timeline = (int) (startTime * 1000);
        final int timelineEnd = (int) (endTime * 1000);
        RectF base = new RectF();
        // The shared matrix is reset before use. Scaling by 1.05 about the centre gives
        // (-0.025,-0.025,1.025,1.025), so a 0.02 shift still covers the frame.
        AnimationEffectFactory.matrix.reset();
        AnimationEffectFactory.matrix.setScale(1.05f, 1.05f, 0.5f, 0.5f);
        AnimationEffectFactory.matrix.mapRect(base, new RectF(0, 0, 1, 1));
        int step = 0;
        while (timeline < timelineEnd) {
            float[] offset = OFFSETS[step % OFFSETS.length];
            RectF rect = new RectF(base);
            rect.offset(offset[0], offset[1]);
            AnimationEffects effect = new AnimationEffects(stepLength, M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                    timeline, Math.min(timelineEnd, timeline + stepLength));
            effect.setTargetRects(rect, rect);
            ret.add(effect);
            timeline += stepLength;
            step++;
        }
        return ret;
    }
}
