/*
 * Runs eight checkable caption-animation buttons as a single-choice group and turns the current
 * choice into a CaptionAnimation. checkedView holds the one checked button. Both clicks (through
 * onButtonClick) and selectById move it, and getSelectedId and createAnimation read it back.
 * Before any choice is made, both readers act as if the none button were chosen.
 * createAnimationFor maps a button id to an animation type and its settings, using the text
 * rectangle to place the start point of the four move animations.
 */
package com.rd.veuisdk.fragment.y0;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.CheckedTextView;

import com.rd.vecore.models.caption.CaptionAnimation;
import com.rd.veuisdk.R;

/**
 * 文字动画
 */
public class AnimationPanel {


    private View rootView;
    /**
     * Stays null until the first click or the first selectById call, and every reader treats null
     * as anim_none.
     */
    private CheckedTextView checkedView;
    private CheckedTextView noneButton;
    private CheckedTextView leftButton;
    private CheckedTextView rightButton;
    private CheckedTextView topButton;
    private CheckedTextView bottomButton;
    private CheckedTextView scaleFadeInButton;
    private CheckedTextView rotateFadeInButton;
    private CheckedTextView fadeInOutButton;


    /**
     * All eight ids must exist under rootView, because a listener is set on each found view
     * without a null check.
     */
    public AnimationPanel(View rootView) {
        this.rootView = rootView;
        noneButton = (CheckedTextView) rootView.findViewById(R.id.anim_none);
        leftButton = (CheckedTextView) rootView.findViewById(R.id.anim_left);
        rightButton = (CheckedTextView) rootView.findViewById(R.id.anim_right);
        topButton = (CheckedTextView) rootView.findViewById(R.id.anim_top);
        bottomButton = (CheckedTextView) rootView.findViewById(R.id.anim_bottom);

        scaleFadeInButton = (CheckedTextView) rootView.findViewById(R.id.anim_scale_fade_in);
        rotateFadeInButton = (CheckedTextView) rootView.findViewById(R.id.anim_rotate_fade_in);
        fadeInOutButton = (CheckedTextView) rootView.findViewById(R.id.anim_fade_in_out);

        // Every button forwards to onButtonClick, so the single-choice rule lives in one place.
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        scaleFadeInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        rotateFadeInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });

        fadeInOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });
    }

    /**
     * Example: left is checked and top is clicked, so left is unchecked and top becomes checked.
     * Clicking top again changes nothing, so a click never clears the choice.
     */
    private void onButtonClick(View view) {
        if (checkedView != null && checkedView.getId() != view.getId()) {
            checkedView.setChecked(false);
        }
        if (checkedView == null || checkedView.getId() != view.getId()) {
            checkedView = (CheckedTextView) view;
            checkedView.setChecked(true);
        }
    }

    /**
     * Any id that is not listed falls through to the none button, so at least one button is always
     * checked when this returns.
     */
    public void selectById(int id) {
        if (checkedView != null) {
            checkedView.setChecked(false);
        }

        if (id == R.id.anim_left) {
            checkedView = leftButton;
        } else if (id == R.id.anim_right) {
            checkedView = rightButton;
        } else if (id == R.id.anim_top) {
            checkedView = topButton;
        } else if (id == R.id.anim_bottom) {
            checkedView = bottomButton;
        } else if (id == R.id.anim_scale_fade_in) {
            checkedView = scaleFadeInButton;
        } else if (id == R.id.anim_rotate_fade_in) {
            checkedView = rotateFadeInButton;
        } else if (id == R.id.anim_fade_in_out) {
            checkedView = fadeInOutButton;
        } else {
            checkedView = noneButton;
        }

        checkedView.setChecked(true);
    }

    /**
     * Returns anim_none when nothing has been chosen yet, which matches the fallback in
     * createAnimation.
     */
    public int getSelectedId() {
        return checkedView != null ? checkedView.getId() : R.id.anim_none;
    }

    public CaptionAnimation createAnimation(RectF textRect) {
        int viewId = checkedView != null ? checkedView.getId() : R.id.anim_none;
        return createAnimationFor(textRect, viewId);
    }

    /**
     * Returns null for anim_none and for any id that matches no branch, so callers must handle a
     * null result.
     */
    public CaptionAnimation createAnimationFor(RectF textRect, int viewId) {
        CaptionAnimation anim = null;

        // This branch is left empty on purpose so that anim stays null.
        if (viewId == R.id.anim_none) {

        } else if (viewId == R.id.anim_left) {
            anim = new CaptionAnimation(CaptionAnimation.AnimationType.MO_ANIMATION_TYPE_MOVE);
            // The start x is half the width plus 1. Example: for a rectangle of width 0.4 and
            // centerY 0.5, the point is (1.2, 0.5).
            anim.setPointsAndAlpha(new PointF(textRect.width() / 2 + 1f, textRect.centerY()), 2.f, null, 0f);

        } else if (viewId == R.id.anim_right) {
            anim = new CaptionAnimation(CaptionAnimation.AnimationType.MO_ANIMATION_TYPE_MOVE);
            // The start x is minus half the width. Example: a width of 0.4 gives x of -0.2, with y
            // kept at centerY.
            anim.setPointsAndAlpha(new PointF(-textRect.width() / 2, textRect.centerY()), 2.f, null, 0f);

        } else if (viewId == R.id.anim_top) {
            anim = new CaptionAnimation(CaptionAnimation.AnimationType.MO_ANIMATION_TYPE_MOVE);
            // Same as the left case, but on the y axis: a height of 0.2 gives y = 1.1, with x kept
            // at centerX.
            anim.setPointsAndAlpha(new PointF(textRect.centerX(), textRect.height() / 2 + 1f), 2f, null, 0f);

        } else if (viewId == R.id.anim_bottom) {
            anim = new CaptionAnimation(CaptionAnimation.AnimationType.MO_ANIMATION_TYPE_MOVE);
            // Negative half height: a height of 0.2 gives y = -0.1, with x kept at centerX.
            anim.setPointsAndAlpha(new PointF(textRect.centerX(), -textRect.height() / 2), 2f, null, 0f);

        } else if (viewId == R.id.anim_scale_fade_in) {
            anim = new CaptionAnimation(CaptionAnimation.AnimationType.MO_ANIMATION_TYPE_ZOOM);
            anim.setScaleAndAlpha(0f, 1f, 0f, 1f);
            // The zoom, expand and fade animations all share the same setTiming arguments.
            anim.setTiming(true, 1f, 1f);

        } else if (viewId == R.id.anim_rotate_fade_in) {
            anim = new CaptionAnimation(CaptionAnimation.AnimationType.MO_ANIMATION_TYPE_EXPAND);
            anim.setAlpha(1f, 1f);
            anim.setTiming(true, 1f, 1f);

        } else if (viewId == R.id.anim_fade_in_out) {
            anim = new CaptionAnimation(CaptionAnimation.AnimationType.MO_ANIMATION_TYPE_FADE);
            anim.setTiming(true, 1f, 1f);
        }

        return anim;
    }
}
