/*
 * Three argument-free callbacks for the down, move and up stages of one finger touch on the
 * timeline.
 */
package com.rd.veuisdk.videoeditor.widgets;

/**
 * 手指在时间线上按下、移动、抬起
 */
public interface TimelineViewTouchListener {

    void onActionDown();

    void onActionMove();

    void onActionUp();
}
