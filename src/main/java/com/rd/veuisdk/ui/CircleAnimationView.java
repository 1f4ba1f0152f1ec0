/*
 * Draws a time effect icon with the same checked frame as CheckSimpleView.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A time effect's icon, framed while its effect is the chosen one.
 */
public class CircleAnimationView extends CheckSimpleView {

    public CircleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
