/*
 * Builds a heartbeat as move effects in normalized frame coordinates, beat by beat from the start
 * time to the end time in milliseconds. Each beat has a grow step from the full frame to the
 * enlarged rectangle. When time remains, a shrink step back follows. The last third of every beat
 * carries no effect.
 */
package com.rd.vecore.animation;

import android.graphics.RectF;

import com.rd.vecore.models.ObjectHolder;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

/**
 * A beat every 600 ms: the picture swells to 1.1 times about its centre in the first third of the
 * beat and shrinks back in the second third, then rests.
 */
class HeartbeatAnimation implements AnimationEffectFactory.EffectGenerator {
    private int beatLength = 600;

    @Override
    public List<AnimationEffects> generate(float startTime, float endTime, ObjectHolder objectHolder) {
        List<AnimationEffects> ret = new ArrayList<AnimationEffects>();
        int timeline = (int) (startTime * 1000);
        final int timelineEnd = (int) (endTime * 1000);
        RectF normal = new RectF(0, 0, 1, 1);
        RectF swollen = new RectF();
        // The matrix on AnimationEffectFactory is shared with other generators, such as the
        // tremble, so it is reset first. A scale of 1.1 about (0.5, 0.5) maps (0,0,1,1) to
        // (-0.05,-0.05,1.05,1.05).
        AnimationEffectFactory.matrix.reset();
        AnimationEffectFactory.matrix.setScale(1.1f, 1.1f, 0.5f, 0.5f);
        AnimationEffectFactory.matrix.mapRect(swollen, normal);
        // 600 / 3 gives 200 ms per step. A span of 0 to 1000 gives beats at 0 and 600, and the
        // second beat shrinks from 800 to 1000.
        final int phase = beatLength / 3;
        while (timeline < timelineEnd) {
            AnimationEffects grow = new AnimationEffects(phase, M.AnimationType.MO_ANIMATION_TYPE_MOVE, timeline,
                    Math.min(timelineEnd, timeline + phase));
            grow.setTargetRects(normal, swollen);
            ret.add(grow);
            // Steps are clipped to the end time, and a shrink that would start at or after it is
            // left out.
            if (timeline + phase < timelineEnd) {
                AnimationEffects shrink = new AnimationEffects(phase, M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                        timeline + phase, Math.min(timelineEnd, timeline + 2 * phase));
                shrink.setTargetRects(swollen, normal);
                ret.add(shrink);
            }
            timeline += beatLength;
        }
        return ret;
    }
}
