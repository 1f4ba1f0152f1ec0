/*
 * Holds one AE layer: its name, reference id, composition duration in seconds, and time segments
 * stored as fractions of that duration. It also carries an edit mode, a path, and an optional
 * attached media object that supplies enabled state and speed. Start and end times are the
 * smallest start fraction and the largest end fraction across segments, scaled by the duration.
 * Natural ordering compares the start of the earliest segment, and clone gives a new segment list
 * and a cloned media object.
 */
package com.rd.vecore.models.layer;

import android.graphics.RectF;

import com.rd.vecore.models.Clip;
import com.rd.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * AE图层信息
 */

public class LayerInfo implements Clip.EditableClip, Comparable {
    private String name;
    private String refId;
    private float duration;
    private List<Clip.TimeRange> segments;

    private String path;
    /**
     * Starts UNKNOWN; AeFragmentInfo.setLayerInfos later replaces that by name.
     */
    private Clip.EditMode layerType = Clip.EditMode.UNKNOWN;
    private MediaObject mediaObject;
    /**
     * Stays 1 until setAspectRatioFromRect is called.
     */
    private float aspectRatio = 1f;

    public LayerInfo(String name, String refId, float duration) {
        this.name = name;
        this.refId = refId;
        this.duration = duration;
        segments = new ArrayList<>();
    }

    private LayerInfo(LayerInfo layerInfo) {
        this.name = layerInfo.name;
        this.refId = layerInfo.refId;
        this.duration = layerInfo.duration;
        this.layerType = layerInfo.layerType;
        this.path = layerInfo.path;
        if (layerInfo.mediaObject != null) {
            // The media object is cloned, but the segment objects added below are the same
            // references held by the source.
            this.mediaObject = layerInfo.mediaObject.clone();
        }
        this.segments = new ArrayList<>();
        if (layerInfo.segments != null) {
            this.segments.addAll(layerInfo.segments);
        }
        aspectRatio = layerInfo.aspectRatio;
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{" +
                "name='" + name + '\'' +
                ", refId='" + refId + '\'' +
                ", mDuration=" + duration +
                ", mListTimeLine=" + segments +
                ", path='" + path + '\'' +
                ", mLayerType=" + layerType +
                ", mMediaObject=" + mediaObject +
                ", asp=" + aspectRatio +
                " ,line=" + getStartTime() + " <>" + getEndTime() +
                '}';
    }

    /**
     * Orders layers by the start of their earliest segment. Equal starts compare as equal,
     * and a layer with no segments compares equal to everything.
     */
    public int compareByStartTime(LayerInfo another) {
        Clip.TimeRange first = getFirstSegment();
        Clip.TimeRange second = another.getFirstSegment();
        if (first != null && second != null) {
            if (first.getStartTime() < second.getStartTime()) {
                return -1;
            } else if (first.getStartTime() == second.getStartTime()) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Clip.EditableClip setEditMode(Clip.EditMode layerType) {
        this.layerType = layerType;
        return this;
    }

    @Override
    public Clip.EditMode getEditMode() {
        return layerType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable cast throws ClassCastException for anything that is not a LayerInfo.
        return compareByStartTime((LayerInfo) o);
    }

    public void addSegment(Clip.TimeRange segment) {
        segments.add(segment);
    }

    public Clip.TimeRange getFirstSegment() {
        // Returns null when there are no segments, which compareByStartTime treats as equal.
        if (segments == null || segments.size() <= 0) return null;
        Clip.TimeRange firstSegment = segments.get(0);
        // Ties on start go to the shorter segment, e.g. [2 s, 6 s] and [2 s, 4 s] yield the
        // second.
        for (int i = 1, j = segments.size(); i < j; i++) {
            Clip.TimeRange segment = segments.get(i);
            if (segment.getStartTime() < firstSegment.getStartTime()) {
                firstSegment = segment;
            } else if (segment.getStartTime() == firstSegment.getStartTime() && segment.getEndTime() < firstSegment.getEndTime()) {
                firstSegment = segment;
            }
        }

        return firstSegment;
    }

    @Override
    public List<Clip.TimeRange> getKeyframes() {
        return segments;
    }

    /**
     * 获取排序后的片段集合
     */
    public List<Clip.TimeRange> getSortedSegments() {
        // Works on a copy, so stored order is unchanged; the sort is stable, so equal starts keep
        // insertion order.
        List<Clip.TimeRange> sortedList = new ArrayList<>(segments);
        Collections.sort(sortedList, segmentComparator);
        return sortedList;
    }

    private Comparator<Clip.TimeRange> segmentComparator = new Comparator<Clip.TimeRange>() {
        @Override
        public int compare(Clip.TimeRange segment1, Clip.TimeRange segment2) {
            return Float.compare(segment1.getStartTime(), segment2.getStartTime());
        }
    };

    public boolean hasOverlap() {
        boolean isOverlap = false;
        for (Clip.TimeRange segment1 : segments) {
            for (Clip.TimeRange segment2 : segments) {
                // Pairs that are equal under TimeSegment.equals, within 0.0001 s, are not
                // compared, so an exact duplicate does not count as overlap. Touching segments do
                // not overlap either.
                if (segment2.equals(segment1)) continue;
                if (segment1.getStartTime() < segment2.getEndTime() && segment1.getEndTime() > segment2.getStartTime()) {
                    isOverlap = true;
                    break;
                }
            }
            if (isOverlap) break;
        }
        return isOverlap;
    }

    public float getEndFraction() {
        // Begins at 0 and takes the largest end; the cast requires every segment to be a
        // TimeSegment. With no segments the end fraction is 0 and the start fraction stays 1.
        float endFraction = 0;
        for (Clip.TimeRange s : getKeyframes()) {
            TimeSegment segment = (TimeSegment) s;
            if (segment.getEnd() > endFraction) {
                endFraction = segment.getEnd();
            }
        }
        return endFraction;
    }

    public float getStartFraction() {
        // With segments [0.1, 0.3] and [0.5, 0.8] and a duration of 10, the start time is 1 s and
        // the end time is 8 s.
        float startFraction = 1f;
        for (Clip.TimeRange s : getKeyframes()) {
            TimeSegment segment = (TimeSegment) s;
            if (segment.getStart() < startFraction) {
                startFraction = segment.getStart();
            }
        }
        return startFraction;
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public float getStartTime() {
        return getStartFraction() * duration;
    }

    @Override
    public float getEndTime() {
        return getEndFraction() * duration;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public void attachMedia(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatioFromRect(RectF rectF) {
        if (rectF != null) {
            float width = rectF.width();
            float height = rectF.height();
            // A 200 x 100 rect gives 2; a zero height gives Infinity or NaN.
            this.aspectRatio = width / height;
        } else {
            this.aspectRatio = 1f;
        }

    }

    public String getPath() {
        return path;
    }

    /**
     * 图层是否启用，取所绑定媒体是否启用(未绑定媒体时启用)
     */
    public boolean isEnabled() {
        // A layer with no media counts as enabled.
        return mediaObject == null || mediaObject.isEnabled();
    }

    /**
     * 图层的播放速度，取所绑定媒体的速度
     */
    @Override
    public float getSpeed() {
        return mediaObject != null ? mediaObject.getSpeed() : 1f;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public LayerInfo clone() {
        return new LayerInfo(this);
    }

    public static class TimeSegment implements Clip.TimeRange {
        private float start, end;
        private float duration;

        public TimeSegment(float start, float end, float duration) {
            // Fractions are clamped to [0,1], e.g. an end of 1.2 becomes 1 and a start of -0.1
            // becomes 0.
            this.start = Math.min(1, Math.max(0, start));
            this.end = Math.min(1, Math.max(0, end));
            this.duration = duration;
        }

        public float getStart() {
            return start;
        }

        public float getEnd() {
            return end;
        }

        @Override
        public float getEndTime() {
            return end * duration;
        }

        @Override
        public float getStartTime() {
            return start * duration;
        }

        boolean approxEquals(float a, float b) {
            return Math.abs(a - b) < 0.0001;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj instanceof Clip.TimeRange) {
                Clip.TimeRange segment = (Clip.TimeRange) obj;
                // Compares with any TimeRange in seconds, not fractions, allowing a difference
                // below 0.0001.
                return approxEquals(getStartTime(), segment.getStartTime()) && approxEquals(getEndTime(), segment.getEndTime());
            }
            // Any other object falls back to identity, which the first check already ruled out, so
            // this gives false.
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "Timeline{" + "start:" + start + "end:" + end + '}';
        }
    }

}
