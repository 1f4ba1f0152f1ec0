/*
 * Shows a horizontally scrolling strip of video thumbnails behind a fixed window that spans the
 * middle third of the view, with the outer thirds dimmed and a thin selector bar inside the
 * window. setVideo must run first: it derives the strip geometry from the view size, the window's
 * time span and the video duration. loadFrames then fetches thumbnails on a four-thread pool and
 * hands each one back to the main thread through frameHandler, which redraws. A touch inside the
 * window moves the selector, and a touch elsewhere scrolls the strip, with a decelerating fling
 * after release. onDraw clamps the scroll offset and, while the strip scrolls, reports the time
 * range under the window to the listener; release frees the video and every bitmap.
 */
package com.rd.veuisdk.ui.extrangseekbar;

import com.rd.vecore.ae.MediaUtils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.rd.vecore.VirtualVideo;
import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.ViewUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频修剪视图
 */
public class VideoTrimFixedView extends View {

    private TrimListener listener;

    private VirtualVideo video;

    /**
     * Video length in milliseconds, set by setVideo.
     */
    private long totalDuration;

    /**
     * Time in ms that the window (one third of the view) spans; the whole strip is scaled from it.
     */
    private long segmentDuration = 1000;

    private int frameWidth = 90;

    private int frameHeight = 160;

    /**
     * Pixel length of the whole strip, sideWidth * totalDuration / segmentDuration; for example
     * 300 px * 10000 ms / 1000 ms gives 3000 px.
     */
    private float totalWidth = 0;

    /**
     * Number of thumbnails needed to cover totalWidth; the last one may be cropped by
     * frameHandler.
     */
    private int frameCount = 40;

    /**
     * Milliseconds between thumbnail sample times.
     */
    private int frameDuration = 1;

    private VelocityTracker velocityTracker;

    private boolean scrollable = true;

    private int touchMode = 0; // 0-none, 1-drag selector, 2-drag slider

    private int selectorWidth = 5;

    private int handleWidth = 10;

    /**
     * Width of one third of the view; the window runs from sideWidth to 2 * sideWidth. Before
     * layout getWidth() returns 0, so setVideo computes it again.
     */
    private int sideWidth = 0;

    private float flingVelocity = 0;

    private Paint dimPaint = new Paint();
    private Paint selectorPaint = new Paint();

    private Rect leftMaskRect = new Rect();
    private Rect rightMaskRect = new Rect();

    private Rect selectorRect = new Rect();

    private Rect leftHandleRect = new Rect();
    private Rect rightHandleRect = new Rect();

    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Rect frameDrawRect = new Rect();

    private Drawable frontHandle;
    private Drawable rearHandle;

    /**
     * Set by onDraw when scrollX had to be clamped at either end; it blocks further drags past
     * that end and stops a running fling.
     */
    private boolean edgeReached = false;

    private Animation flingAnimation;

    /**
     * Strip offset in px of the point shown at the window's left edge; onDraw keeps it within
     * 0..totalWidth - sideWidth.
     */
    private int scrollX = 0;

    private ExecutorService threadPool = null;

    private boolean paused = false;

    /**
     * Lets the last thumbnail be cropped only once per loadFrames.
     */
    private boolean frameTrimmed = false;

    /**
     * Raw screen X of the last applied drag step, so movement of the view itself does not change
     * the delta.
     */
    private int lastTouchX;

    /**
     * Runs on the thread that created the view; loadFrame sends code 10 for each thumbnail that is
     * ready or already cached.
     */
    private Handler frameHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10 && !paused && frameBitmaps != null) {
                // SparseArray keeps its keys sorted, so the last value belongs to the latest
                // sample time.
                Bitmap bitmap = frameBitmaps.valueAt(frameBitmaps.size() - 1);
                // Once all frameCount slots exist and the last is loaded, the overhang of
                // frameCount * frameWidth past totalWidth is cut off. E.g. 24 frames of 120 px
                // against 2850 px leave 30 px extra, so the last bitmap is cropped to 90 px; a
                // width of 0 or less stores null.
                if (frameBitmaps.size() == frameCount && bitmap != null && !frameTrimmed) {
                    float extra = frameCount * frameWidth - totalWidth;
                    extra = (extra > 0 ? extra : 0f);
                    int trimmedWidth = (int) (frameWidth - extra);
                    Bitmap trimmedBitmap = trimmedWidth > 0 ? Bitmap.createBitmap(bitmap, 0, 0, trimmedWidth, frameHeight) : null;
                    frameBitmaps.setValueAt(frameBitmaps.size() - 1, trimmedBitmap);
                    frameTrimmed = true;
                }
                invalidate();
            }
            // With a Handler.Callback, returning false lets the Handler's own handleMessage run as
            // well.
            return false;
        }
    });

    /**
     * Thumbnails keyed by sample time in ms; a null value is a slot reserved while its snapshot
     * loads, or one whose snapshot failed. release sets the whole array to null.
     */
    private SparseArray<Bitmap> frameBitmaps = new SparseArray<Bitmap>();

    private Resources resources = getResources();

    public VideoTrimFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dimPaint.setAntiAlias(true);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(resources.getColor(R.color.transparent_black95));

        selectorPaint.setColor(resources.getColor(R.color.main_orange));
        selectorPaint.setAntiAlias(true);

        frontHandle = resources.getDrawable(R.drawable.trim_front_handle);
        rearHandle = resources.getDrawable(R.drawable.trim_rear_handle);

        sideWidth = (int) (getWidth() / 3.0f);
    }

    /**
     * Created lazily on the first loadFrame; four worker threads take snapshots concurrently.
     */
    private ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (ExecutorService.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(4);
                }
            }
        }
        return threadPool;
    }

    /**
     * Recycles the velocity tracker if the view is detached in the middle of a gesture.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn while the strip is narrower than the window.
        if (totalWidth < sideWidth) {
            return;
        }

        // Clamping here is the only place the scroll limits are enforced, for drags and flings
        // alike.
        if (scrollX < 0) {
            scrollX = 0;
            edgeReached = true;
        } else if (scrollX + sideWidth > totalWidth) {
            scrollX = (int) (totalWidth - sideWidth);
            edgeReached = true;
        } else {
            edgeReached = false;
        }

        // Frame i lands at sideWidth - scrollX + i * frameWidth. The extra subtraction cancels the
        // loop's first increment, so at scrollX 0 the first thumbnail starts at the window's left
        // edge.
        int left = sideWidth - scrollX;

        left -= frameWidth;

        // In mode 2 (strip drag or fling) the window's left edge maps to a start time; scrollX
        // 1500 of 3000 px over 10000 ms gives 5000..6000. If the end passes the duration, the
        // start is pulled back to totalDuration - segmentDuration and endTime keeps its value; the
        // start never drops below 0.
        if (listener != null && touchMode == 2) {
            long seekTo = (int) ((scrollX / totalWidth) * totalDuration);
            long endTime = seekTo + segmentDuration;
            if (endTime > totalDuration) {
                seekTo = totalDuration - segmentDuration;
            }
            if (seekTo <= 0) {
                seekTo = 0;
            }

            listener.onRangeChanged(seekTo, endTime);
            listener.onSeek(seekTo);
        }

        canvas.setDrawFilter(drawFilter);

        // Frames wholly left of the view are skipped and the loop stops past the right edge. Null
        // slots still take up a frame width, so later frames stay in place.
        for (int i = 0; frameBitmaps != null && i < frameBitmaps.size(); i++) {
            left += frameWidth;
            if (left + frameWidth < 0) {
                continue;
            }
            if (left > getWidth()) {
                break;
            }
            Bitmap bitmap = frameBitmaps.valueAt(i);
            if (bitmap != null) {
                // Uses the bitmap's own width so the cropped last frame is not stretched.
                frameDrawRect.set(left, 0, left + bitmap.getWidth(), frameHeight);
                canvas.drawBitmap(bitmap, null, frameDrawRect, null);
            }
        }

        // Dims the left and right thirds, leaving the window clear.
        leftMaskRect.set(0, 0, sideWidth, getHeight());
        rightMaskRect.set(sideWidth * 2, 0, getWidth(), getHeight());
        canvas.drawRect(leftMaskRect, dimPaint);
        canvas.drawRect(rightMaskRect, dimPaint);

        leftHandleRect.set(sideWidth, 0, sideWidth + handleWidth, getHeight());
        rightHandleRect.set(sideWidth * 2 - handleWidth, 0, sideWidth * 2, getHeight());
        frontHandle.setBounds(leftHandleRect);
        rearHandle.setBounds(rightHandleRect);
        frontHandle.draw(canvas);
        rearHandle.draw(canvas);

        // Keeps the selector inside the window; with sideWidth 300 a left edge at 250 snaps to
        // 300, and one past 600 snaps to 600 - selectorWidth.
        if (selectorRect.left < sideWidth) {
            selectorRect.set(sideWidth, 0, sideWidth + selectorWidth, frameHeight);
        } else if (selectorRect.left > sideWidth * 2) {
            selectorRect.set(sideWidth * 2 - selectorWidth, 0, sideWidth * 2, frameHeight);
        }

        // While the selector is dragged, its offset into the window plus scrollX is turned back
        // into a time, the inverse of setProgress.
        if (listener != null && touchMode == 1) {
            long seekTo = (long) (((selectorRect.left - sideWidth + scrollX) / totalWidth) * totalDuration);
            listener.onSeek(seekTo);
        }

        canvas.drawRect(selectorRect, selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scrollable is false, touches go to the default View handling.
        if (scrollable) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            velocityTracker.addMovement(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (listener != null) {
                        listener.onDragStart();
                    }
                    // A press strictly inside the window drags the selector; a press anywhere else
                    // scrolls the strip.
                    if (event.getX() < sideWidth * 2 && event.getX() > sideWidth) {
                        touchMode = 1;
                    } else {
                        lastTouchX = (int) event.getRawX();
                        touchMode = 2;
                    }

                    cancelFlingAnimation();
                    break;
                case MotionEvent.ACTION_MOVE:

                    switch (touchMode) {
                        case 1:
                            int x = (int) event.getX();
                            selectorRect.set(x, 0, x + selectorWidth, frameHeight);
                            invalidate();
                            break;
                        case 2:
                            int touchX = (int) event.getRawX();

                            // 已到达边界且继续向边界外拖动时不再滚动
                            if (edgeReached && ((scrollX > 0 && lastTouchX - touchX >= 0) || (scrollX <= 0 && lastTouchX - touchX <= 0))) {
                            } else {
                                // The strip moves 0.7 px per px of finger travel, against the
                                // finger: dragging left by 100 px adds 70 to scrollX. lastTouchX
                                // only advances on applied steps, so motion blocked at an edge
                                // counts toward the next step.
                                scrollX += (lastTouchX - touchX) * 0.7;
                                lastTouchX = touchX;

                                // While scrolling, the selector sits at the window's left edge,
                                // which is the time reported as seekTo.
                                selectorRect.set(sideWidth, 0, sideWidth + selectorWidth, frameHeight);

                                // 1000 sets the units to px per second for getXVelocity below.
                                velocityTracker.computeCurrentVelocity(1000);

                                invalidate();
                            }

                            break;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // startFlingAnimation runs before touchMode is reset because it only flings
                    // when touchMode is still 2.
                    flingVelocity = velocityTracker.getXVelocity();
                    startFlingAnimation();

                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;

                    touchMode = 0;
                    break;
            }
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public void setListener(TrimListener listener) {
        this.listener = listener;
    }

    /**
     * Converts a time to a screen x for the selector; 5000 of 10000 ms on a 3000 px strip with
     * scrollX 1200 and width 900 gives 1500 - 1200 + 300 = 600. onDraw then clamps it into the
     * window.
     */
    public void setProgress(long current) {
        if (current < 0) {
            current = 0;
        }
        if (current > totalDuration) {
            current = totalDuration;
        }

        int x = (int) (current * totalWidth / totalDuration - scrollX + getWidth() / 3.0f);

        selectorRect.set(x, 0, x + selectorWidth, frameHeight);

        invalidate();
    }

    /**
     * Flings only after a strip drag faster than 300 px/s. The animation is built once. Each frame
     * moves scrollX against the finger by (1 - t) * v / 100 px, so a 2000 px/s fling starts at 20
     * px per frame and slows to 0 over 2000 ms; it stops early when onDraw reports an edge.
     */
    private void startFlingAnimation() {

        if (touchMode != 2 || Math.abs(flingVelocity) < 300) {
            return;
        }

        if (flingAnimation == null) {
            flingAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (edgeReached) {
                        cancelFlingAnimation();
                    } else {
                        scrollX -= ((1 - interpolatedTime) * flingVelocity / 100);
                        invalidate();
                    }
                }
            };
            flingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Mode 2 keeps onDraw reporting the range while the strip glides.
                    touchMode = 2;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A non-null tracker means a new touch has begun, so its touch mode is left as
                    // it is.
                    if (velocityTracker == null) {
                        touchMode = 0;
                        flingVelocity = 0;
                    }
                }
            });

            flingAnimation.setInterpolator(new DecelerateInterpolator());
        }

        cancelFlingAnimation();

        flingAnimation.setDuration(2000);

        startAnimation(flingAnimation);
    }

    private void cancelFlingAnimation() {
        if (flingAnimation != null && !flingAnimation.hasEnded()) {
            flingAnimation.cancel();
            clearAnimation();
        }
    }

    /**
     * Samples frame i at frameDuration / 2 + i * frameDuration ms, the middle of each slice; 384
     * ms slices give 192, 576, 960 and so on. It relies on the geometry set by setVideo.
     */
    public void loadFrames() {
        int accumulated = frameDuration / 2;
        frameTrimmed = false;

        for (int i = 0; i < frameCount; i++) {
            loadFrame(accumulated);
            accumulated += frameDuration;
        }
    }

    public void setVideo(float ratio, VirtualVideo video, int segmentDuration) {
        setVideo(ratio, video, segmentDuration, 0);
    }

    public void setVideo(float ratio, VirtualVideo video, int segmentDuration, long position) {
        this.segmentDuration = segmentDuration;
        sideWidth = (int) (getWidth() / 3.0f);

        // Keeps each thumbnail's width between 0.75 and 4/3 of its height.
        ratio = Math.max(0.75f, Math.min(ratio, (float) 4 / 3));

        this.video = video;

        frameHeight = getHeight();
        // Before layout the height is 0, so a dimension resource supplies it.
        if (frameHeight == 0) {
            frameHeight = getResources().getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        }
        frameWidth = (int) (frameHeight * ratio);

        this.totalDuration = Math.max(0, MediaUtils.toMillis(this.video.getDuration()));

        // Example: width 900, a 1000 ms window, a 9500 ms video, height 160 and ratio 0.75 give
        // sideWidth 300, frameWidth 120, totalWidth 2850, frameCount 24 and frameDuration 395.
        totalWidth = sideWidth * (this.totalDuration) / (this.segmentDuration + 0f);
        frameCount = (int) ((totalWidth / frameWidth) + 1);
        frameDuration = (int) (totalDuration / frameCount);

        // Compares the duration in ms against the strip width in px.
        if (totalDuration <= totalWidth) {
            scrollable = false;
        }

        // The start position maps to a scroll offset with the same ms-to-px scale.
        scrollX = (int) (position * totalWidth / totalDuration);

        selectorRect.set(0, 0, selectorWidth, frameHeight);
    }

    /**
     * A slot that already holds a bitmap only triggers a redraw. Otherwise a null placeholder is
     * stored first, so the SparseArray index order matches the frame order, and a pool thread
     * renders a snapshot. It posts the bitmap back to be stored, or recycles it if release has
     * nulled the array; a failed snapshot recycles the bitmap and leaves the null slot.
     */
    private void loadFrame(final int frameTime) {
        Bitmap bitmap = frameBitmaps.get(frameTime);
        if (bitmap != null) {
            frameHandler.sendEmptyMessage(10);
        } else if (frameBitmaps.get(frameTime) == null) {
            frameBitmaps.put(frameTime, bitmap);
            getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap data = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                    if (null != video && video.getSnapshot(getContext(), MediaUtils.toSeconds(frameTime), data)) {
                        frameHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (frameBitmaps != null) {
                                    frameBitmaps.put(frameTime, data);
                                    frameHandler.sendEmptyMessage(10);
                                } else {
                                    data.recycle();
                                }
                            }
                        });
                    } else {
                        data.recycle();
                    }
                }
            });
        }
    }

    /**
     * After the array is nulled, the handler, the draw loop and pending snapshot posts each check
     * for null.
     */
    public void release() {
        if (video != null) {
            video.release();
            video = null;
        }
        for (int i = 0; i < frameBitmaps.size(); i++) {
            Bitmap bitmap = frameBitmaps.valueAt(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frameBitmaps.clear();
        frameBitmaps = null;
        scrollX = 0;
        frameTrimmed = false;
        cancelFlingAnimation();
        flingAnimation = null;
        invalidate();
    }


    /**
     * Called from onTouchEvent and onDraw on the UI thread; every position and time is in
     * milliseconds.
     */
    public interface TrimListener {

        void onDragStart();

        void onSeek(final long position);


        void onRangeChanged(final long startTime, final long endTime);

    }
}
