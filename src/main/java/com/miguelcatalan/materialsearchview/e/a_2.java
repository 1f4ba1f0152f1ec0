package com.miguelcatalan.materialsearchview.e;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Fade-in and circular-reveal helpers for showing a view.
 */
public class a_2 {

    /**
     * Not read by either method here; callers pass the duration explicitly.
     */
    public static int a_5 = 400;

    /**
     * Makes the view visible at alpha 0, then animates alpha to 1 over duration. A null listener
     * leaves no animation callbacks.
     */
    public static void a(View view, int duration, final c_2 listener) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);

        ViewPropertyAnimatorListener viewPropertyAnimator = null;

        if (listener != null) {
            viewPropertyAnimator = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationCancel(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    // End callback: a listener returning true skips turning the drawing cache back
                    // off.
                    if (!listener.b(view)) {
                        view.setDrawingCacheEnabled(false);
                    }
                }

                @Override
                public void onAnimationStart(View view) {
                    // Start callback: a listener returning true skips turning the drawing cache on
                    // for the fade.
                    if (!listener.c(view)) {
                        view.setDrawingCacheEnabled(true);
                    }
                }
            };
        }

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.alpha(1.0F);
        animator.setDuration(duration);
        animator.setListener(viewPropertyAnimator);
    }

    /**
     * Needs API 21 or later for ViewAnimationUtils. The listener must be non-null, since every
     * callback uses it, and its return values are ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void a(final View view, final c_2 listener) {

        // The reveal centre sits 24dp in from the right edge, at half the height. For example, a
        // 1080px wide view at density 3 gives cx = 1080 - 72 = 1008.
        int cx = view.getWidth() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                view.getResources().getDisplayMetrics());

        int cy = view.getHeight() / 2;

        // The end radius is the larger side, not the diagonal, so corners far from the centre may
        // show only as the animation ends.
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, Math.max(view.getWidth(), view.getHeight()));

        // The view is made visible before start so the reveal has something to draw.
        view.setVisibility(View.VISIBLE);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.c(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.a(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.start();
    }

    public interface c_2 {

        /**
         * Called when the animation starts
         *
         * @param view the animated object
         * @return true if you want to override the default behavior
         */
        boolean c(View view);

        /**
         * Called when the animation ends
         *
         * @param view the animated object
         * @return true if you want to override the default behavior
         */
        boolean b(View view);

        /**
         * Called when the animation is canceled
         *
         * @param view the animated object
         * @return true if you want to override the default behavior
         */
        boolean a(View view);
    }
}
