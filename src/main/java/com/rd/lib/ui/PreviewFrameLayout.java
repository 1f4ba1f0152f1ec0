package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that keeps a fixed width-to-height ratio: it takes the largest size of that ratio that
 * fits the space its parent offers. A ratio of 0 or less leaves the measure to FrameLayout.
 */
public class PreviewFrameLayout extends FrameLayout {
    private float aspectRatio = 0;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ratio width / height
     */
    public void setAspectRatio(float ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     * The editor's screens give the ratio as a double.
     */
    public void setAspectRatio(double ratio) {
        setAspectRatio((float) ratio);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio > 0 && width > 0) {
            // Width first; when the height that gives is more than offered, fit by height.
            int fitHeight = Math.round(width / aspectRatio);
            if (height > 0 && fitHeight > height) {
                width = Math.round(height * aspectRatio);
                fitHeight = height;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fitHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
