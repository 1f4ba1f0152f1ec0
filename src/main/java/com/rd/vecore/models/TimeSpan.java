package com.rd.vecore.models;

/**
 * 时间段
 *
 */
public class TimeSpan {
    private float start;
    /**
     * 秒
     */
    private float end;

    /**
     * Start and end are in seconds; neither the constructor nor the setters check that start is
     * not after end.
     */
    public TimeSpan(float start, float end) {
        this.start = start;
        this.end = end;
    }

    /**
     * 时间点
     *
     * @return second
     */
    public float getEnd() {
        return end;
    }

    /**
     * 时间点
     *
     * @return second
     */
    public float getStart() {
        return start;
    }

    /**
     * 设置 时间点
     *
     * @param end second
     */
    public void setEnd(float end) {
        this.end = end;
    }

    /**
     * 设置 时间点
     *
     * @param start
     */
    public void setStart(float start) {
        this.start = start;
    }


}
