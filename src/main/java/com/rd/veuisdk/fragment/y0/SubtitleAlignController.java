/*
 * Wires six subtitle position buttons so that a click reports the button's view id to a listener.
 * It also computes an anchor point for a rectangle from one of those ids. The id passed to
 * onPositionSelected is the same kind of id that getAnchorPoint accepts.
 */
package com.rd.veuisdk.fragment.y0;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.rd.veuisdk.R;

/**
 * 字幕位置选择
 */
public class SubtitleAlignController {
    public interface Listener {
        void onPositionSelected(int id);
    }

    private Listener listener;

    /**
     * One shared listener serves all six buttons, and clicks are dropped while no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onPositionSelected(view.getId());
            }
        }
    };


    /**
     * The listener is stored even when view is null. When a view is given, all six ids must exist
     * in it.
     */
    public void bind(View view, Listener listener) {
        this.listener = listener;
        if (view != null) {
            View left = view.findViewById(R.id.ivSubtitleLeft);
            View right = view.findViewById(R.id.ivSubtitleRight);
            View top = view.findViewById(R.id.ivSubtitleTop);
            View bottom = view.findViewById(R.id.ivSubtitleBottom);
            View vergit_mid = view.findViewById(R.id.ivSubtitleVertMid);
            View horiz_mid = view.findViewById(R.id.ivSubtitleHoriMid);

            left.setOnClickListener(clickListener);
            right.setOnClickListener(clickListener);
            top.setOnClickListener(clickListener);
            bottom.setOnClickListener(clickListener);
            vergit_mid.setOnClickListener(clickListener);
            horiz_mid.setOnClickListener(clickListener);
        }
    }

    /**
     * Moves the rectangle's centre so that the chosen edge sits at 0 or 1. Example: with left 0.2
     * and right 0.6, centerX is 0.4. Left gives x 0.2 and right gives 0.4 + 0.4 = 0.8. The two mid
     * ids set one axis to 0.5, and an unknown id gives (0.5, 0.5).
     */
    public PointF getAnchorPoint(RectF rect, int alignId) {
        PointF anchor = new PointF();
        if (alignId == R.id.ivSubtitleLeft) {
            anchor.set(rect.centerX() - rect.left, rect.centerY());
        } else if (alignId == R.id.ivSubtitleRight) {
            anchor.set(rect.centerX() + (1 - rect.right), rect.centerY());
        } else if (alignId == R.id.ivSubtitleTop) {
            anchor.set(rect.centerX(), rect.centerY() - rect.top);
        } else if (alignId == R.id.ivSubtitleBottom) {
            anchor.set(rect.centerX(), rect.centerY() + (1 - rect.bottom));
        } else if (alignId == R.id.ivSubtitleVertMid) {
            anchor.set(rect.centerX(), .5f);
        } else if (alignId == R.id.ivSubtitleHoriMid) {
            anchor.set(.5f, rect.centerY());
        } else {
            anchor.set(.5f, .5f);
        }
        return anchor;
    }
}
