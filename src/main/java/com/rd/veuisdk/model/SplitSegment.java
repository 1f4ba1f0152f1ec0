/*
 * Keeps one piece of a split medium: a timeline span that can be moved with setTime as pieces are
 * removed, a fixed source range, and the strip rect and thumbnail cells that the strip drawing
 * fills in.
 */
package com.rd.veuisdk.model;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 分割后的一段：在分割条上的位置(rect)与时间(startTime..endTime，毫秒，删段后重新排列)，
 * 以及它在源媒体中的截取范围(clipStart..clipEnd，秒)
 */
public class SplitSegment {
    private int startTime;
    private int endTime;
    /**
     * The source range is final, so it stays the same when the segment is moved on the timeline.
     */
    private final float clipStart;
    private final float clipEnd;
    /**
     * Created once and handed out by getRect, so callers set its bounds in place instead of
     * replacing it.
     */
    private final Rect rect = new Rect();
    private final ArrayList<PreviewData> previewItems = new ArrayList<>();

    public SplitSegment(int startTime, int endTime, float clipStart, float clipEnd) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setTime(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getDuration() {
        // For example a span from 2000 to 5000 gives 3000; the value is negative if end is set
        // before start.
        return endTime - startTime;
    }

    public float getClipStart() {
        return clipStart;
    }

    public float getClipEnd() {
        return clipEnd;
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * The thumbnail cells that draw this segment on the strip.
     */
    public ArrayList<PreviewData> getPreviewItems() {
        return previewItems;
    }
}
