/*
 * Splits a single video clip into up to three copies around an effect span given in seconds
 * relative to the clip's trim start: a left part at normal speed, a centre part whose timeline
 * length is half the span (with a floor set by minLength, 1000 ms by default), and a right part
 * holding the rest of the source. A list with more than one clip is returned unchanged. The input
 * list is cleared and refilled with the pieces in timeline order.
 */
package com.rd.vecore.animation;

import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

class ClipSplitter implements TimeEffects.EffectProcessor {

    private final int minLength;

    public ClipSplitter() {
        this(1000, 0.5f);
    }

    public ClipSplitter(int minLength, float minTime) {
        this.minLength = minLength;
    }

    @Override
    public List<VisualM> process(List<VisualM> list, float startTime,
                               float endTime, Object... paramArrayOfObject) {
        if (list.size() > 1) {// only a single clip is split
            return list;
        }
        VideoObject clip = TimeEffects.firstVideoObject(list);
        // prepare runs before getDuration is read, which supplies the full length used when the
        // trim end is 0.
        clip.prepare();
        final int playTime = clip.getDuration();
        final int splitStart = (int) (startTime * 1000);
        final int splitEnd = (int) (endTime * 1000);
        final int splitLen = Math.max(minLength, splitEnd - splitStart);
        list.clear();
        final int playStart0 = clip.getClipStart();
        // a trim end of 0 means the whole clip
        final int playEnd = clip.getClipEnd() == 0 ? playTime : clip.getClipEnd();
        int playStart = playStart0 + 0;
        VideoObject left = TimeEffects.copyVideoObject(clip);
        int rightStart = 0;
        // A left piece is only made when the span starts after the trim start and inside the
        // trimmed range; otherwise rightStart stays 0 and the centre piece starts at timeline 0.
        if (splitStart > 0 && playStart0 + splitStart < playEnd) {
            rightStart = (int) (clip.getTimelineStart() + splitStart
                    * left.getTimeScale());
            left.setTimeline(clip.getTimelineStart(), rightStart);
            playStart = (int) Math.min(playStart + splitStart, playEnd);
            left.setClipRange(playStart0, playStart);
            list.add(left);
        }

        VideoObject center = TimeEffects.copyVideoObject(clip);
        int centerEndTime = (splitLen / 2);
        int rightEnd = (int) (centerEndTime
                * clip.getTimeScale()) + rightStart;
        center.setTimeline(rightStart, rightEnd);
        int playCenterEnd = (int) Math.min(playEnd,
                playStart0 + splitEnd);
        center.setClipRange(playStart, playCenterEnd);
        // Timeline length over source length. For a clip at timeline 0, scale 1 and a 2–4 s span:
        // left covers 0–2000, centre covers timeline 2000–3000 over source 2000–4000 (rate 0.5),
        // and the right piece starts at timeline 4000 with source from 4000.
        float rate = ((float) (center.getTimelineEnd() - center.getTimelineStart())) / (playCenterEnd - playStart);
        center.setTimeScale(rate);
        center.setSilent(false);
        list.add(center);

        VideoObject right = TimeEffects.copyVideoObject(clip);
        playStart = rightEnd + (int) (centerEndTime * clip.getTimeScale());
        // When the centre already reaches the trim end, the unused copy is recycled instead of
        // being added.
        if (playCenterEnd < playEnd) {
            right.setTimeline(playStart, clip.getTimelineEnd());
            right.setClipRange(playCenterEnd, playEnd);
            float rate2 = ((float) (right.getTimelineEnd() - right.getTimelineStart()))
                    / (right.getClipEnd() - right.getClipStart());
            right.setTimeScale(rate2);
            list.add(right);
        } else {
            right.recycle();
        }
        return list;
    }

}
