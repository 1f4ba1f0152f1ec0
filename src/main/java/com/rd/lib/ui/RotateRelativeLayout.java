/*
 * Rotates its children by whole quarter turns. setOrientation maps a device angle in degrees to a
 * quarter-turn index and fades the view out; animateToOrientation then applies the index, requests
 * layout and fades back in. onMeasure and onLayout swap width and height for odd turns.
 * updateRotationMatrix builds a matrix from this view's coordinates into the children's, and its
 * inverse is used for drawing and for mapping child dirty regions outward. The matrices are
 * rebuilt only in onMeasure, so a new orientation takes effect through requestLayout.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class RotateRelativeLayout extends RelativeLayout implements Orientable {

    /**
     * Quarter-turn index (0-3) chosen by setOrientation; it is held while the fade-out runs and
     * applied when it ends.
     */
    private int orientationIndex;
    /**
     * Quarter-turn index that measuring, layout and drawing use now; 0 gives the identity matrix.
     */
    private int orientation = 0;

    /**
     * Scratch rectangle reused by invalidateChildInParent so no object is allocated per
     * invalidation.
     */
    private RectF dirtyRect = new RectF();
    private Matrix inverseMatrix = new Matrix();
    /**
     * Maps this view's coordinates to the children's and is used for touch points; inverseMatrix
     * maps the other way.
     */
    private Matrix rotationMatrix = new Matrix();

    public RotateRelativeLayout(Context c) {
        super(c);
    }

    public RotateRelativeLayout(Context c, AttributeSet a) {
        super(c, a);
    }

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Reaches RelativeLayout.setSelected past the override below, which drops every call.
     */
    public void setSelectedEx(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // selection is ignored here; use setSelectedEx to change it explicitly
    }

    /**
     * @return the inverted quarter-turn value (0-3) of the given orientation
     */
    public int invertQuarterTurns(int value) {
        // Example: value 1 gives (4 - 1) % 4 = 3, value 0 gives 4 % 4 = 0, and value -1 first
        // becomes 3 and then gives 1.
        return (4 - positiveModulo4(value)) % 4;
    }

    public int positiveModulo4(int value) {
        // Adds 4 only to negative values, so the result stays in 0-3 for inputs from -4 to 3.
        return (value < 0) ? value + 4 : value;
    }

    /**
     * Switches to the new orientation while the view is faded out, then fades it back in, so the
     * layout never jumps while the view is visible.
     */
    private void animateToOrientation(final int newOrientation) {
        // The index applies at once; requestLayout leads to onMeasure, which rebuilds the matrices
        // for it.
        orientation = newOrientation;
        requestLayout();
        invalidate();
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the field keeps setOrientation from cancelling an animation that has
                // already finished.
                fadeInAnimation = null;
            }
        });
        startAnimation(fadeInAnimation);
    }

    /**
     * override to set matrix for rotation
     */
    protected void updateRotationMatrix() {
        // Odd inverted turns (90 or 270 degrees) swap the sides: onMeasure measured the content
        // with swapped specs, so the measured size is swapped back to fit the space the parent
        // gave.
        int invertOrientation = invertQuarterTurns(orientation);
        if (invertOrientation % 2 > 0) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
        // For a parent area W by H at one inverted turn, a point (x, y) becomes (H - y, x) after
        // the rotate and translate below, which lands in the children's H-wide, W-high space.
        rotationMatrix.reset();
        switch (invertOrientation) {
            case 0:
                rotationMatrix.setRotate(0);
                rotationMatrix.postTranslate(0, 0);
                break;
            case 1:
                rotationMatrix.setRotate(90);
                rotationMatrix.postTranslate(getMeasuredHeight(), 0);
                break;
            case 2:
                rotationMatrix.setRotate(180);
                rotationMatrix.postTranslate(getMeasuredWidth(), getMeasuredHeight());
                break;
            case 3:
                rotationMatrix.setRotate(270);
                rotationMatrix.postTranslate(0, getMeasuredWidth());
                break;
            default:
                rotationMatrix.setRotate(0);
                rotationMatrix.postTranslate(0, 0);
                break;
        }
        inverseMatrix = new Matrix(rotationMatrix);
        rotationMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured in the rotated space; updateRotationMatrix then swaps the measured
        // size, so the parent sees its own orientation and the children see the rotated one.
        int invertOrientation = invertQuarterTurns(orientation);
        if (invertOrientation % 2 > 0) {
            // noinspection SuspiciousNameCombination
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        updateRotationMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int rBtm) {
        int invertOrientation = invertQuarterTurns(orientation);
        if (invertOrientation % 2 > 0) {
            // Children are laid out in the rotated box: left and top trade places, and so do right
            // and bottom.
            super.onLayout(changed, t, l, rBtm, r);
        } else {
            super.onLayout(changed, l, t, r, rBtm);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.dispatchDraw(canvas);
        } else {
            canvas.save();
            // The inverse matrix maps the children's rotated space back onto this view's area;
            // save and restore keep the transform out of later drawing.
            canvas.concat(inverseMatrix);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // propagate the pressed state to the children on old platforms
        if (Build.VERSION.SDK_INT < 16) {
            this.dispatchSetPressed(isPressed());
        }
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return super.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Map the touch point into the rotated coordinate system of the children
        MotionEvent transformedEvent = MotionEvent.obtain(event);
        // The event is copied so the caller's event stays unchanged, and the copy is recycled
        // after dispatch; setLocation shifts the whole event by the offset of the first pointer.
        float[] eventXY = new float[]{transformedEvent.getX(), transformedEvent.getY()};
        rotationMatrix.mapPoints(eventXY);
        transformedEvent.setLocation(eventXY[0], eventXY[1]);
        boolean handled = super.dispatchTouchEvent(transformedEvent);
        transformedEvent.recycle();
        return handled;
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location,
                                              final Rect dirty) {
        // Map the supplied dirty region into the same rotated coordinate system
        // as the children.
        dirty.offset(location[0], location[1]);
        // The dirty rectangle, offset to the child's position, is mapped through inverseMatrix
        // into this view's space and rounded outward so partly covered pixels are included, then
        // invalidated here as well.
        dirtyRect.set(dirty);
        inverseMatrix.mapRect(dirtyRect);
        dirtyRect.roundOut(dirty);
        invalidate(dirty);

        return super.invalidateChildInParent(location, dirty);
    }

    /**
     * Funkcja wywo?ana przy zmianie orientacji urz?dzenia. We w?a?ciwo?ci
     * angle podaje si? aktualny k?t obrotu w stopniach. Funkcja przygotowuje
     * animacj? przej?cia mi?dzy jednym k?tem, a drugim.
     */
    @Override
    public void setOrientation(int angle) {
        // Any running fade is cancelled first, so a quick second call restarts the sequence from
        // the newest angle.
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
            fadeInAnimation = null;
        }
        if (fadeOutAnimation != null) {
            fadeOutAnimation.cancel();
            fadeOutAnimation = null;
        }
        // Converts the device angle into a counter-rotation: 90 gives 270 and index 3, 270 gives
        // 90 and index 1, and 0 gives 360 % 360 = 0; any angle that is not a multiple of 90 gives
        // index 0.
        int angle2 = Math.abs(-angle + 360) % 360;

        switch (angle2) {
            case 0:
                orientationIndex = 0;
                break;
            case 90:
                orientationIndex = 1;
                break;
            case 180:
                orientationIndex = 2;
                break;
            case 270:
                orientationIndex = 3;
                break;
            default:
                orientationIndex = 0;
                break;
        }

        clearAnimation();

        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOutAnimation = null;
                // The stored index becomes the active orientation only once the view is fully
                // faded out.
                animateToOrientation(orientationIndex);
            }
        });
        startAnimation(fadeOutAnimation);
    }
}
