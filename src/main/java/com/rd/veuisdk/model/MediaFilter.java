/*
 * Describes one collage layout as a name and an ordered list of cell areas, and the media at index
 * i of the collage goes into cell i.
 */
package com.rd.veuisdk.model;

import android.graphics.RectF;

import java.util.List;

/**
 * 拼接样式：每一项在画面中的区域(画面的比例 0~1)，按项的顺序
 */
public class MediaFilter {
    private String name;
    private List<RectF> cells;

    public MediaFilter(String name, List<RectF> cells) {
        this.name = name;
        // The list is kept as given, so later changes to it show through getCell and getCellCount.
        this.cells = cells;
    }

    public String getName() {
        return name;
    }

    /**
     * The area of item i; items past the last cell get none.
     */
    public RectF getCell(int i) {
        return i < cells.size() ? cells.get(i) : null;
    }

    public int getCellCount() {
        return cells.size();
    }
}
