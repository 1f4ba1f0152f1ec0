/*
 * Emits a single effect of the given animation type over the whole span, with the times truncated
 * from seconds to milliseconds.
 */
package com.rd.vecore.animation;

import com.rd.vecore.models.ObjectHolder;
import com.rd.xpk.editor.modal.AnimationEffects;

import java.util.ArrayList;
import java.util.List;

class StaticAnimation implements AnimationEffectFactory.EffectGenerator {
    /**
     * Holds the filter id passed in by AnimationEffectFactory and is used as the effect's type.
     */
    private int type = 0;

    public StaticAnimation(int type) {
        this.type = type;
    }

    @Override
    public List<AnimationEffects> generate(float startTime, float endTime, ObjectHolder objectHolder) {
        List<AnimationEffects> ret = new ArrayList<AnimationEffects>();
        int start = (int) (startTime * 1000);
        int end = (int) (endTime * 1000);
        ret.add(new AnimationEffects(type, start, end));
        return ret;
    }

}
