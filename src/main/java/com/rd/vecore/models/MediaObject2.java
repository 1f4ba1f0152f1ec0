/*
 * Abstract base for a timed media resource: it keeps a path, a start and end time (both 0 until
 * set) and a display rectangle, and subclasses supply the View that shows it.
 */
package com.rd.vecore.models;

import android.graphics.RectF;
import android.view.View;

public abstract class MediaObject2 {
    private String path;
    private float startTime = 0;
    private float endTime = 0;
    private RectF showRect = new RectF();

    public float getEndTime() {
        return endTime;
    }

    public String getPath() {
        return path;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Stores the given rectangle itself rather than a copy, so later edits by the caller show
     * through getShowRect.
     */
    public void setShowRect(RectF showRect) {
        this.showRect = showRect;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * 获取显示view
     *
     * @return 显示view
     */
    public abstract View getView();
}
