/*
 * Shows a one-line hint bubble over its area; showHint sets the text and side, and once the view
 * has been laid out it moves the bubble sideways so its centre sits at the given fraction of the
 * width.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rd.veuisdk.R;

/**
 * 首次使用时的提示气泡：一行文字，可放在上方或下方，横向位置按比例给出
 */
public class AutoView extends FrameLayout {
    private final TextView textView;
    private int margin;

    public AutoView(Context context) {
        this(context, null);
    }

    public AutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.auto_view_bg);
        textView.setTextColor(0xFF000000);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden until showHint is called.
        setVisibility(View.GONE);
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Margin between the hint and the edge it stands at, in px.
     */
    public void setAutoViewMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Shows the hint text at the top or bottom (gravity), its centre at widthRatio of the view's
     * width.
     *
     * @param above    true puts the text on top
     * @param clickHide true hides it on a tap
     */
    public void showHint(boolean above, int gravity, int textRes, boolean clickHide, final double widthRatio) {
        textView.setText(textRes);
        LayoutParams lp = (LayoutParams) textView.getLayoutParams();
        // The gravity argument is used only when above is false, and the bubble is always anchored
        // left so that the translation places it.
        lp.gravity = (above ? Gravity.TOP : gravity) | Gravity.LEFT;
        // The margin goes on the side the hint stands at.
        lp.topMargin = above ? margin : 0;
        lp.bottomMargin = above ? 0 : margin;
        textView.setLayoutParams(lp);
        // With clickHide false no listener is set here.
        if (clickHide) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(View.GONE);
                }
            });
        }
        setVisibility(View.VISIBLE);
        // Posted because the view and text widths are 0 until layout.
        post(new Runnable() {
            @Override
            public void run() {
                // For a width of 1000, a ratio of 0.3 and a text 200 wide, the text moves 200 to
                // the right.
                textView.setTranslationX((float) (getWidth() * widthRatio - textView.getWidth() / 2.0));
            }
        });
    }
}
