/*
 * Implements a time effect that cuts the single clip of a list into copies, each with its own
 * source range and timeline span. The copies are laid end to end from the clip's timeline start.
 * The given list is cleared and refilled in place, so callers see the result through their own
 * reference too.
 */
package com.rd.vecore.animation;

import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

/**
 * Repeats the part of a single clip between the effect's start and end: the clip is cut into the
 * part before the window, the window played a number of times in a row, and the part after it,
 * which moves later on the timeline by the repeated lengths.
 */
class RepeatProcessor implements TimeEffects.EffectProcessor {

    private final int count;

    public RepeatProcessor() {
        this(3);
    }

    /**
     * @param count how many times the window plays
     */
    public RepeatProcessor(int count) {
        this.count = count;
    }

    @Override
    public List<VisualM> process(List<VisualM> list, float startTime,
                                 float endTime, Object... args) {
        // Lists with more than one item are returned unchanged; only a single clip is repeated.
        if (list.size() > 1) {
            return list;
        }
        VideoObject clip = TimeEffects.firstVideoObject(list);
        clip.prepare();
        final int clipStart = clip.getClipStart();
        final int clipEnd = clip.getClipEnd();
        // The window is counted from the clip's trim start, in source milliseconds.
        final int from = Math.min(clipEnd, clipStart + (int) (startTime * 1000));
        // Both ends are clamped to the trim end. For a clip trimmed 1000–5000 ms and an effect
        // from 1 s to 2 s, the window is 2000–3000.
        final int to = Math.min(clipEnd, clipStart + (int) (endTime * 1000));
        // An empty window, such as one that starts past the clip's end, leaves the list as it was.
        if (from >= to) {
            return list;
        }
        list.clear();
        // With count 3 and scale 1, the source 1000–2000 takes 1000 ms, the window plays three
        // times for 3000 ms, and 3000–5000 follows, for 6000 ms in all.
        int timeline = addPart(list, clip, clipStart, from, clip.getTimelineStart());
        for (int i = 0; i < count; i++) {
            timeline = addPart(list, clip, from, to, timeline);
        }
        addPart(list, clip, to, clipEnd, timeline);
        return list;
    }

    /**
     * Adds a copy of the clip that plays the source from start to end at the timeline position,
     * at the clip's time scale; returns where it ends on the timeline.
     */
    private static int addPart(List<VisualM> list, VideoObject clip, int start, int end, int timeline) {
        if (start >= end) {
            return timeline;
        }
        VideoObject part = TimeEffects.copyVideoObject(clip);
        // The timeline length is the source length times the clip's time scale, truncated to an
        // int.
        int timelineEnd = timeline + (int) ((end - start) * clip.getTimeScale());
        part.setClipRange(start, end);
        part.setTimeline(timeline, timelineEnd);
        list.add(part);
        return timelineEnd;
    }
}
