/*
 * Holds four corner points and hands each out, through the protected getters, as one packed
 * fixed-point long.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;

public class PointQuad {

    private PointF corner1;
    private PointF corner2;
    private PointF corner3;
    private PointF corner4;

    public PointQuad(PointF corner1, PointF corner2, PointF corner3,
                     PointF corner4) {
        super();

        this.corner1 = corner1;
        this.corner2 = corner2;
        this.corner3 = corner3;
        this.corner4 = corner4;
    }

    /**
     * x in the low, y in the high 32 bits, each in 1/100000 units with
     * 0x40000000 marking a negative value
     */
    private long toFixedPoint(PointF point) {
        // Keeps 30 bits of magnitude so bit 30 is free for the negative marker; x = -0.5 gives
        // 50000 | 0x40000000, and y = 0.25 gives 25000 in the high word.
        int IntMax = 0x3fffffff;

        long tl = 0;
        // A null point throws inside the try, and the method then returns 0.
        try {
            int xi = (int) (point.x * 100000);
            if (xi < 0) {
                xi = 0x40000000 | (Math.abs(xi) & IntMax);
            } else {
                xi = xi & IntMax;
            }
            int yi = (int) (point.y * 100000);
            if (yi < 0) {
                yi = 0x40000000 | (Math.abs(yi) & IntMax);
            } else {
                yi = yi & IntMax;
            }
            // Bit 31 of xi is always clear, so widening to long leaves the upper half free for y.
            tl = xi;
            tl |= (long) yi << 32;
        } catch (Exception e) {

        }
        return tl;
    }

    protected long getCorner3() {
        return toFixedPoint(corner3);
    }

    protected long getCorner4() {
        return toFixedPoint(corner4);
    }

    protected long getCorner1() {
        return toFixedPoint(corner1);
    }

    protected long getCorner2() {
        return toFixedPoint(corner2);
    }

}
