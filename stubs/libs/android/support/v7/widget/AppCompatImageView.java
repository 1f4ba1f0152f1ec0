/*
 * Stand-in for the Android Support Library (com.android.support, not served from Maven Central),
 * which com.vanniktech:emoji 0.6.0 is built against: AppCompatImageView, on its androidx successor, with only
 * what the emoji keyboard calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatImageView extends androidx.appcompat.widget.AppCompatImageView {

    public AppCompatImageView(Context context) {
        super(context);
    }

    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
