/*
 * Callbacks a timeline view fires in order as it scrolls: one begin, any number of progress calls,
 * then one end, each with the current offsets.
 */
package com.rd.veuisdk.videoeditor.widgets;

import android.view.View;

/**
 * 时间线滚动的开始、进行、结束
 */
public interface TimelineScrollListener {

    /**
     * @param fromUser 由手势(拖动、惯性滑动)引起，否则由程序滚动
     */
    void onScrollBegin(View view, int scrollX, int scrollY, boolean fromUser);

    void onScrollProgress(View view, int scrollX, int scrollY, boolean fromUser);

    void onScrollEnd(View view, int scrollX, int scrollY, boolean fromUser);
}
