/*
 * Sets the height from the parent's current height: all of it while full mode is on, otherwise the
 * fraction in defaultHeight, and failing both the normal LinearLayout measure. Both setters
 * request a new layout so a change shows at once.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可展开的面板：默认占父容器高度的一部分，展开时占满父容器
 */
public class ScrollLayout extends LinearLayout {

    /**
     * The share of the parent's height taken while not full; 0 or less wraps the content.
     */
    private float defaultHeight = 0;
    private boolean fullParent = false;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultHeight(float defaultHeight) {
        this.defaultHeight = defaultHeight;
        requestLayout();
    }

    public void setEnableFullParent(boolean fullParent) {
        this.fullParent = fullParent;
        requestLayout();
    }

    public boolean isFullParent() {
        return fullParent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View parent = (View) getParent();
        int parentHeight = parent != null ? parent.getHeight() : 0;
        // The parent's height comes from its last layout, so on the first pass it is 0 and the
        // normal measure is used; a fraction above 1 is ignored too. With a 1200px parent and 0.4,
        // the height is forced to exactly 480px.
        if (parentHeight > 0 && (fullParent || (defaultHeight > 0 && defaultHeight <= 1))) {
            int height = fullParent ? parentHeight : (int) (parentHeight * defaultHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
