/*
 * Robolectric tests of three widgets. They check how VerticalSeekBar turns a touch height into
 * progress and reports the gesture. They check how RotateRelativeLayout measures before and after
 * a quarter turn that applies only once its fade-out ends. They check when RecyclingBitmapDrawable
 * recycles its bitmap.
 */
package com.rd.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static MotionEvent touch(int action, float x, float y) {
        // Both the down time and the event time are set to now, and the final 0 is the meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void verticalSeekBarMapsTouchHeightToProgressTopIsMax() {
        VerticalSeekBar bar = new VerticalSeekBar(context, null);
        bar.setMax(100);
        // The bar is 200 px tall, so each pixel equals half a progress unit at a max of 100.
        bar.layout(0, 0, 40, 200);
        final List<String> events = new ArrayList<>();
        bar.setOnProgressListener(new VerticalSeekBar.OnProgressListener() {
            public void onTouchStart() { events.add("start"); }
            public void onProgressChanged(int progress) { events.add("p" + progress); }
            public void onTouchEnd() { events.add("end"); }
        });
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 150));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 150));
        // y = 150 is 50 px above the bottom of the 200 px bar, and 50 / 200 × 100 = 25, because
        // the top stands for the max.
        assertEquals(25, bar.getProgress());
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, -30));
        // y = -30 lies above the top of the bar and is clamped to the max, 100.
        assertEquals(100, bar.getProgress());
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, 0));
        // The callbacks run in this order: start first, then progress 25 and 100, and end last.
        assertEquals("[start, p25, p100, end]", events.toString());

        bar.setEnabled(false);
        // A disabled bar does not consume the touch and keeps its progress at 100.
        assertFalse(bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 190)));
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void rotateLayoutSwapsAxesAfterQuarterTurn() {
        RotateRelativeLayout layout = new RotateRelativeLayout(context);
        int w = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        layout.measure(w, h);
        // The layout's own size follows the exact specs, 300 x 100, both before and after the
        // turn.
        assertEquals(300, layout.getMeasuredWidth());

        layout.setOrientation(90);
        // the new orientation applies once the fade-out has ended
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        layout.measure(w, h);
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(100, layout.getMeasuredHeight());
        assertEquals(1, layout.invertQuarterTurns(-1));
    }

    @Test
    public void rotateLayoutFadesBackInAlreadyTurned() {
        RotateRelativeLayout layout = new RotateRelativeLayout(context);
        View child = new View(context);
        layout.addView(child, new android.widget.RelativeLayout.LayoutParams(-1, -1));
        layout.setOrientation(90);
        // The fade-out started by setOrientation is the view's current animation.
        android.view.animation.Animation fadeOut = layout.getAnimation();
        // The listener is read from Animation's private mListener field and ended directly,
        // without running the animation clock.
        android.view.animation.Animation.AnimationListener listener = org.robolectric.util.ReflectionHelpers.getField(fadeOut, "mListener");
        listener.onAnimationEnd(fadeOut);
        // the fade-out has ended and the fade-in begins: the child already has the turned axes
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // The child fills its parent and is measured with swapped axes: 100 wide in a 300 x 100
        // layout.
        assertEquals(100, child.getMeasuredWidth());
    }

    @Test
    public void recyclingDrawableRecyclesOnlyWhenUnusedAfterCaching() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(context.getResources(), bitmap);
        // The bitmap is recycled only once both the cache count and the display count are back to
        // zero, whichever drops last.
        drawable.changeCacheRef(true);
        drawable.changeDisplayRef(true);
        drawable.changeCacheRef(false);
        assertFalse("still displayed", bitmap.isRecycled());
        drawable.changeDisplayRef(false);
        assertTrue(bitmap.isRecycled());
    }
}
