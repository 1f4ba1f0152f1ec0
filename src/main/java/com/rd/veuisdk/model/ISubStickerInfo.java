/*
 * Abstract base that adds placement data to ICommon: scale percentages defaulting to 100, a
 * position, a level, a colour index, start/end ratios and a point pair that starts at (0.5, 0.5).
 */
package com.rd.veuisdk.model;

public abstract class ISubStickerInfo extends ICommon {
    protected int scaleX = 100;
    protected int scaleY = 100;
    protected int level;
    protected int colorIndex = -1;
    protected float positionX = 0;
    protected float positionY;
    @Deprecated
    protected double pivotX = 0.5;
    @Deprecated
    protected double pivotY = 0.5;
    protected double startRatio = 0.2;
    protected double endRatio = 0.5;

    protected float[] points = new float[]{0.5f, 0.5f};

    public void setStartRatio(Double startRatio) {
        this.startRatio = startRatio;
    }

    public void setEndRatio(Double endRatio) {
        this.endRatio = endRatio;
    }

    /**
     * Shifts both ends through the subclass setRange; for example, a 1000–3000 range moved by 500
     * becomes 1500–3500.
     */
    public void moveBy(int offset) {
        setRange(getStart() + offset, getEnd() + offset);
    }

    public float[] getPoints() {
        return points;
    }

    public double getStartRatio() {
        return startRatio;
    }

    public float getPositionX() {
        return positionX;
    }

    public int getLevel() {
        return level;
    }

    public double getEndRatio() {
        return endRatio;
    }

    /**
     * Stores the given array itself and, unlike setPosition, marks the item as changed.
     */
    public void setPoints(float[] points) {
        this.points = points;
        markChanged();
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

}
