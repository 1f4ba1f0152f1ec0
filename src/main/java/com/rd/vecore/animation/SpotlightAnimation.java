/*
 * Builds a flashing pattern of 100 ms effects with value 0 and 200 ms effects with a random value
 * from 1 to 31, alternating over the span and closing with a final 100 ms effect. The random
 * values are stored in the ObjectHolder, so later calls with the same holder replay the same
 * sequence.
 */
package com.rd.vecore.animation;

import com.rd.vecore.models.ObjectHolder;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class SpotlightAnimation implements AnimationEffectFactory.EffectGenerator {
    static private Random random;
    private int onLength = 100;
    private int offLength = 200;

    public SpotlightAnimation() {
        random = new Random();
    }

    @Override
    public List<AnimationEffects> generate(float startTime, float endTime, ObjectHolder objectHolder) {
        List<AnimationEffects> ret = new ArrayList<AnimationEffects>();
        final int timelineEnd = (int) (endTime * 1000);
        int timeline = (int) (startTime * 1000);
        final int playGap = timelineEnd - timeline;
        short[] filters = null;
        try {
            if (objectHolder != null) {
                // If the holder holds something other than a short array, the cast failure is
                // swallowed, a new sequence is generated and it overwrites the holder's object.
                filters = (short[]) objectHolder.getObject();
            }
        } catch (Exception e) {
        }
        if (filters == null) {
            // One value per 300 ms cycle; spans shorter than one cycle return an empty list and
            // store nothing. A 1 s span gives 3 values and effects at 0–100, 100–300, 300–400,
            // 400–600, 600–700, 700–900, then a closing one at 900–1000.
            int count = playGap / (onLength + offLength);
            if (count <= 0) {
                return ret;
            }
            filters = new short[count];
            for (int i = 0; i < count; i++) {
                filters[i] = randomShort();
            }
            if (objectHolder != null) {
                objectHolder.setObject(filters);
            }
        }
        int i = 0;
        while (i < filters.length && timeline < timelineEnd) {
            ret.add(new AnimationEffects(65552, 0, timeline, Math.min(timeline
                    + onLength, timelineEnd)));
            timeline += onLength;
            if (timeline < timelineEnd) {
                AnimationEffects effect = new AnimationEffects(65552,
                        filters[i], timeline,
                        Math.min(timeline + offLength, timelineEnd)
                );
                // Both ranges are set to half of the 200 ms effect length.
                effect.setRange9And10(offLength / 2, offLength / 2);
                ret.add(effect);
                timeline += offLength;
            }
            i++;
        }
        if (filters.length > 0 && timeline < timelineEnd) {
            ret.add(new AnimationEffects(65552, 0, timeline, Math.min(timeline
                    + onLength, timelineEnd)));
        }
        return ret;
    }

    /**
     * Redraws until the value is non-zero, so results lie in 1–31 and never match the value 0 used
     * by the other effects.
     */
    private short randomShort() {
        short r = 0;
        do {
            r = (short) (random.nextInt(32));
        } while (r == 0);
        return r;
    }

}
