/*
 * A horizontal scroll view whose scroll offset maps to a time in milliseconds through the
 * lineWidth and duration the caller sets. It forwards touches to a touch listener and long presses
 * to a long-press listener, and it can turn off gesture scrolling and fling. It reports scroll
 * begin, progress and end to registered listeners, each tagged with whether a finger started the
 * scroll. The end is detected by a delayed check that every scroll change re-posts: it fires once
 * 100 ms pass with no change and no finger down. halfParentWidth is only stored and returned here.
 */
package com.rd.veuisdk.videoeditor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间线：横向滚动的缩略图条，左右各留半个父视图宽，滚动位置对应时间(毫秒)
 */
public class TimelineHorizontalScrollView extends HorizontalScrollView {

    public interface LongPressListener {
        void onLongPress(int x, int y);
    }

    /**
     * 滚动停下多久后算结束
     */
    private static final int SCROLL_END_DELAY = 100;

    /**
     * Callbacks run over a copy of this list, so a listener may add or remove listeners while
     * being called.
     */
    private final List<TimelineScrollListener> scrollListeners = new ArrayList<>();
    private TimelineViewTouchListener viewTouchListener;
    private LongPressListener longListener;
    private final GestureDetector gestureDetector;
    private int halfParentWidth;
    private int lineWidth;
    private int duration;
    private boolean scrollEnabled = true;
    /**
     * 手指抬起后是否惯性滑动
     */
    private boolean autoScroll = false;
    /**
     * touching: a finger is down. scrolling: begin has been reported and end has not. fromUser:
     * the current scroll began with a touch.
     */
    private boolean touching = false;
    private boolean scrolling = false;
    private boolean fromUser = false;

    private final Runnable scrollEndCheck = new Runnable() {
        @Override
        public void run() {
            // While a finger is down, the end is postponed again, so it never fires in the middle
            // of a drag, even when the finger is still.
            if (touching) {
                postDelayed(this, SCROLL_END_DELAY);
                return;
            }
            scrolling = false;
            for (TimelineScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollEnd(TimelineHorizontalScrollView.this, getScrollX(), getScrollY(), fromUser);
            }
            // Reset after the end is reported, so the next programmatic scroll is not reported as
            // coming from the user.
            fromUser = false;
        }
    };

    public TimelineHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector is used only for long presses, fed every event from onTouchEvent.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (longListener != null) {
                    longListener.onLongPress((int) e.getX(), (int) e.getY());
                }
            }
        });
    }

    public int getHalfParentWidth() {
        return halfParentWidth;
    }

    public void setHalfParentWidth(int halfParentWidth) {
        this.halfParentWidth = halfParentWidth;
    }

    /**
     * @param lineWidth 缩略图条的宽(像素)，对应总时长
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * @return 当前滚动位置对应的时间(毫秒)
     */
    public int getProgress() {
        if (lineWidth <= 0) {
            return 0;
        }
        // The product is computed in long so it does not overflow. With scrollX 300, duration 60
        // 000 and lineWidth 1200, the time is 15 000 ms; the result is clamped to 0..duration.
        long time = (long) getScrollX() * duration / lineWidth;
        return (int) Math.max(0, Math.min(duration, time));
    }

    /**
     * 滚动到某个时间(毫秒)
     */
    public void setProgress(int time) {
        // Inverse of getProgress: 15 000 ms gives x 300 with the same numbers. A duration of 0 or
        // less scrolls to 0.
        int x = duration <= 0 ? 0 : (int) ((long) time * lineWidth / duration);
        scrollToPosition(x, false);
    }

    public void resetProgress() {
        scrollToPosition(0, false);
    }

    /**
     * 由程序滚动到某个位置(像素)
     */
    public void scrollToPosition(int x, boolean smooth) {
        // A programmatic scroll during a touch keeps the user tag, because the finger still owns
        // the gesture.
        if (!touching) {
            fromUser = false;
        }
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    public void scrollByOffset(int offset, boolean smooth) {
        scrollToPosition(getScrollX() + offset, smooth);
    }

    /**
     * 停止惯性滑动
     */
    public void stopScroll() {
        // Starts a zero-distance smooth scroll at the current position, which replaces any running
        // fling.
        smoothScrollTo(getScrollX(), getScrollY());
    }

    /**
     * 是否响应手势滚动
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void addScrollListener(TimelineScrollListener listener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // event.
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(TimelineScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void setViewTouchListener(TimelineViewTouchListener listener) {
        viewTouchListener = listener;
    }

    public void setLongListener(LongPressListener listener) {
        longListener = listener;
    }

    @Override
    public void fling(int velocityX) {
        // Flings are dropped unless autoScroll is set, so the strip stops where the finger lifts.
        if (autoScroll) {
            super.fling(velocityX);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, the view never intercepts, so children keep their touches.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            // Returning false when disabled means no scrolling, no long press, and no touch
            // listener calls.
            return false;
        }
        // Every event reaches the detector before the switch, so it sees the down and up it needs
        // to time a long press.
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                fromUser = true;
                if (viewTouchListener != null) {
                    viewTouchListener.onActionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (viewTouchListener != null) {
                    viewTouchListener.onActionMove();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end itself is posted only by scroll changes, so a tap that scrolled nothing
                // reports no end.
                touching = false;
                if (viewTouchListener != null) {
                    viewTouchListener.onActionUp();
                }
                break;
            default:
                break;
        }
        // The superclass does the actual dragging and scrolling.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the first change after an idle period reports begin.
        if (!scrolling) {
            scrolling = true;
            for (TimelineScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollBegin(this, l, t, fromUser);
            }
        }
        for (TimelineScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollProgress(this, l, t, fromUser);
        }
        // Removing and re-posting pushes the end check to 100 ms after the latest change.
        removeCallbacks(scrollEndCheck);
        postDelayed(scrollEndCheck, SCROLL_END_DELAY);
    }
}
