/*
 * While forcing is on and a DraggedView exists anywhere below, this layout intercepts every
 * gesture and passes each event directly to that view, so other children get nothing; otherwise
 * normal FrameLayout dispatch applies.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 预览界面的根布局：setForceToTarget(true)后，触摸全部交给其中的DraggedView(拖动中的画面)
 */
public class PriviewLayout extends FrameLayout {
    private boolean forceToTarget;

    public PriviewLayout(Context context) {
        super(context);
    }

    public PriviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceToTarget(boolean forceToTarget) {
        this.forceToTarget = forceToTarget;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting makes the children receive ACTION_CANCEL and sends the rest of the gesture
        // to onTouchEvent below.
        return (forceToTarget && findTarget(this) != null) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DraggedView target = forceToTarget ? findTarget(this) : null;
        if (target != null) {
            // The event is passed unchanged, so its coordinates stay relative to this layout.
            return target.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Depth-first in child order; the first DraggedView found wins, and the search reruns on every
     * event.
     */
    private static DraggedView findTarget(View view) {
        if (view instanceof DraggedView) {
            return (DraggedView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DraggedView found = findTarget(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
