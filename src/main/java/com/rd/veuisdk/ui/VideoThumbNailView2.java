/*
 * Draws a strip of thumbnails spanning a given pixel width for the time range start..end in
 * seconds. Over it, the view draws either the filter effect segments and the erase range, or the
 * single time effect range, and always a cursor line at the play position. setVirtualVideo must
 * come first: it sets the width, range and thumbnail count that every pixel-to-time conversion
 * uses, and it recomputes each effect's rectangle. Thumbnails are requested from ThumbnailCache by
 * millisecond time, and onDraw draws whatever the cache has, filling gaps with the empty colour. A
 * touch seeks and reports onSeek; in time effect mode, a drag inside the range moves it and
 * reports onEffectChanged on release.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.EffectType;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.FilterEffectItem;
import com.rd.veuisdk.model.TimeEffectState;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效的缩略图条：整段视频的缩略图排满给定的宽，上面画出滤镜特效的各段(特效的颜色)、正在擦除的范围、
 * 时间特效的范围与播放位置。拖动缩略图跳转；时间特效模式下拖动时间特效的范围改变它。时间单位为秒。
 */
public class VideoThumbNailView2 extends View {

    public interface ThumbnailSeekListener {
        /**
         * 拖动到某位置
         */
        void onSeek(float currentPosition);

        /**
         * 时间特效的范围被拖动改变
         */
        void onEffectChanged();
    }

    /**
     * Pixel size of one thumbnail cell, read from dimension resources; thumbHeight is also the
     * measured height and the bottom of every effect rectangle.
     */
    private final int thumbWidth, thumbHeight;
    private final ThumbnailCache thumbs;
    private final Paint emptyPaint = new Paint();
    private final Paint effectPaint = new Paint();
    private final Paint erasePaint = new Paint();
    private final Paint timeEffectPaint = new Paint();
    private final Paint cursorPaint = new Paint();
    /**
     * Reused for every cell in onDraw so drawing allocates no rectangles.
     */
    private final Rect rect = new Rect();

    private ThumbnailSeekListener listener;
    /**
     * Held by reference, not copied, so later changes the caller makes to the list show on the
     * next draw.
     */
    private List<FilterEffectItem> effects = new ArrayList<>();
    /**
     * The item being recorded; while it is non-null, setPosition stretches its end to each new
     * play position.
     */
    private FilterEffectItem recording;
    private TimeEffectState timeEffect;
    private boolean drawTimeEffect = false;
    private int width;
    private int thumbCount;
    /**
     * Time range in seconds that is mapped linearly onto x from 0 to width.
     */
    private float start, end;
    private float position;
    /**
     * Stays -1 until setEraseStart gives the time where erasing began.
     */
    private float eraseStart = -1;
    private boolean erasing = false;
    private boolean draggingTimeEffect = false;
    /**
     * Touch x and time effect start at ACTION_DOWN; moves are measured from the press, so rounding
     * errors do not accumulate.
     */
    private float downX, downStart;

    public VideoThumbNailView2(Context context) {
        this(context, null);
    }

    public VideoThumbNailView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.thumbnail_line_thumb_width);
        thumbHeight = getResources().getDimensionPixelSize(R.dimen.thumbnail_line_thumb_height);
        thumbs = new ThumbnailCache(this, thumbWidth, thumbHeight);
        emptyPaint.setColor(getResources().getColor(R.color.thumbnail_line_empty));
        erasePaint.setColor(getResources().getColor(R.color.thumbnail_line_empty));
        timeEffectPaint.setColor(getResources().getColor(R.color.thumbnail_line_item));
        cursorPaint.setColor(getResources().getColor(R.color.thumbnail_line_frame));
        cursorPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    /**
     * @param maxWidth 缩略图条的宽
     * @param start    开始时间
     * @param end      结束时间
     * @return {宽, 高}
     */
    public int[] setVirtualVideo(VirtualVideo video, int maxWidth, float start, float end) {
        this.width = maxWidth;
        this.start = start;
        this.end = end;
        // Ceiling division, so a partial cell at the end still gets a thumbnail: maxWidth 500 with
        // thumbWidth 120 gives (500 + 119) / 120 = 5 cells, the last one clipped in onDraw. The
        // count is at least 1 even when maxWidth is 0.
        thumbCount = Math.max(1, (maxWidth + thumbWidth - 1) / thumbWidth);
        thumbs.setVideo(video);
        // Width and range have just changed, so every effect's pixel rectangle is recomputed from
        // its times.
        refreshEffects(effects);
        return new int[]{maxWidth, thumbHeight};
    }

    /**
     * 截取全部缩略图
     */
    public void loadThumbnails() {
        for (int i = 0; i < thumbCount; i++) {
            // Each cell asks for the frame at the time of its centre pixel; onDraw computes the
            // same key through thumbTime, so request and lookup match.
            thumbs.request(thumbTime(i));
        }
    }

    public void recycle() {
        // Detaches the video from the cache; after this, onDraw finds no thumbnails and draws
        // empty cells.
        thumbs.setVideo(null);
    }

    public void setOnEffectChangeListener(ThumbnailSeekListener listener) {
        this.listener = listener;
    }

    public void setPosition(float position) {
        this.position = position;
        if (recording != null) {
            // The end is never put before the start, so seeking back while recording leaves a
            // zero-length segment, not a negative one.
            recording.setEndTime(Math.max(recording.getStartTime(), position));
            updateRect(recording);
        }
        invalidate();
    }

    public float getPosition() {
        return position;
    }

    /**
     * 画出的滤镜特效各段(同一个列表)
     */
    public void setFilterEffectList(List<FilterEffectItem> list) {
        effects = list;
        invalidate();
    }

    public void refreshEffects(List<FilterEffectItem> list) {
        // Unlike setFilterEffectList, this also recomputes each item's rectangle, which is needed
        // after the width or range changes.
        effects = list;
        for (FilterEffectItem item : list) {
            updateRect(item);
        }
        invalidate();
    }

    /**
     * 按时间算出一段特效在条上的区域
     */
    public void addEffect(FilterEffectItem item) {
        updateRect(item);
        invalidate();
    }

    /**
     * 开始录制一段特效：从position起随播放位置变长
     */
    public void startEffect(float position, FilterEffectItem item) {
        // The segment starts with zero length at position; setPosition then computes its rectangle
        // and redraws.
        item.setStartTime(position);
        item.setEndTime(position);
        recording = item;
        setPosition(position);
    }

    /**
     * 结束录制
     *
     * @return 这段特效的开始时间
     */
    public float endEffect(float position) {
        if (recording == null) {
            return position;
        }
        FilterEffectItem item = recording;
        // Cleared before the end is set, so a later setPosition no longer stretches this segment.
        recording = null;
        item.setEndTime(Math.max(item.getStartTime(), position));
        updateRect(item);
        invalidate();
        // Returns the segment's start; with nothing recording, the given position is returned
        // unchanged.
        return item.getStartTime();
    }

    public void setEraseStart(float time) {
        // From here until setEraseEnd, onDraw covers the span between eraseStart and the moving
        // position, in whichever order they lie.
        eraseStart = time;
        erasing = true;
        invalidate();
    }

    public void setEraseEnd(float time) {
        // Only stops drawing the erase range; the time argument is not used.
        erasing = false;
        invalidate();
    }

    public void setTimeEffect(TimeEffectState state) {
        timeEffect = state;
        invalidate();
    }

    /**
     * 时间特效的范围
     */
    public void setTimeRange(float startTime, float endTime) {
        // Does nothing while no time effect has been set.
        if (timeEffect != null) {
            timeEffect.setStartTime(startTime);
            timeEffect.setEndTime(endTime);
            invalidate();
        }
    }

    /**
     * true时画时间特效(时间特效模式)，否则画滤镜特效
     */
    public void setDrawTimeEffect(boolean drawTimeEffect) {
        this.drawTimeEffect = drawTimeEffect;
        invalidate();
    }

    private int timeToX(float time) {
        // Linear map: with range 0 to 10 s and width 500, time 4 gives x 200. An empty or reversed
        // range gives 0 instead of dividing by zero. Times outside the range are not clamped, so
        // they give x below 0 or past width.
        return end <= start ? 0 : (int) ((time - start) * width / (end - start));
    }

    private float xToTime(float x) {
        // Inverse of timeToX, clamped to start..end: with the same numbers, x 200 gives 4 s and x
        // 600 gives 10 s. A zero width returns start.
        return width <= 0 ? start : Math.max(start, Math.min(end, start + x * (end - start) / width));
    }

    private int thumbTime(int index) {
        // Cell 1 with thumbWidth 120 has its centre at x 180; with range 0 to 10 s and width 500,
        // that is 3.6 s, converted to milliseconds for the cache key.
        return MediaUtils.toMillis(xToTime(index * thumbWidth + thumbWidth / 2f));
    }

    private void updateRect(FilterEffectItem item) {
        // Spans the x of the start to the x of the end at full thumbnail height; onDraw uses only
        // left and right, taking its height from the view.
        item.setSpecialRect(timeToX(item.getStartTime()), 0, timeToX(item.getEndTime()), thumbHeight);
    }

    private boolean hasTimeEffect() {
        // A time effect of type NONE counts as no time effect for drawing and dragging.
        return timeEffect != null && timeEffect.getEffectType() != EffectType.NONE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the strip width and thumbnail height, limited by the parent's measure specs.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(thumbHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (int i = 0; i < thumbCount; i++) {
            // The last cell is clipped to width, so a partial cell does not draw past the strip.
            rect.set(i * thumbWidth, 0, Math.min(width, (i + 1) * thumbWidth), height);
            Bitmap thumb = thumbs.get(thumbTime(i));
            if (thumb != null) {
                // A null paint and null source rectangle scale the whole bitmap into the cell.
                canvas.drawBitmap(thumb, null, rect, null);
            } else {
                canvas.drawRect(rect, emptyPaint);
            }
        }
        if (drawTimeEffect) {
            if (hasTimeEffect()) {
                canvas.drawRect(timeToX(timeEffect.getStartTime()), 0, timeToX(timeEffect.getEndTime()), height, timeEffectPaint);
            }
        } else {
            for (FilterEffectItem item : effects) {
                effectPaint.setColor(item.getColor());
                // Alpha is set after setColor because setColor replaces the alpha; 0x88 leaves the
                // thumbnails visible under the colour.
                effectPaint.setAlpha(0x88);
                Rect r = item.getSpecialRect();
                canvas.drawRect(r.left, 0, r.right, height, effectPaint);
            }
            if (erasing) {
                // min and max let the range draw correctly when the position moves back before
                // eraseStart.
                canvas.drawRect(timeToX(Math.min(eraseStart, position)), 0, timeToX(Math.max(eraseStart, position)), height, erasePaint);
            }
        }
        // The cursor is drawn last so it stays on top of thumbnails and effects.
        float x = timeToX(position);
        canvas.drawLine(x, 0, x, height, cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The time effect is dragged only in time effect mode and only when the press
                // lands inside its drawn range; any other press seeks.
                draggingTimeEffect = drawTimeEffect && hasTimeEffect()
                        && timeToX(timeEffect.getStartTime()) <= x && x <= timeToX(timeEffect.getEndTime());
                downX = x;
                downStart = draggingTimeEffect ? timeEffect.getStartTime() : 0;
                if (!draggingTimeEffect) {
                    seek(x);
                }
                // Keeps a scrolling parent from taking over the gesture until the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingTimeEffect) {
                    float length = timeEffect.getEndTime() - timeEffect.getStartTime();
                    // Keeps the length and shifts the start by the time between the press and the
                    // finger, clamped so the range stays within start..end. With range 0 to 10 s,
                    // width 500, effect 2 to 4 s, and a press at x 150 (3 s): moving to x 400 (8
                    // s) gives start 7, so 7 to 9 s; moving to x 500 gives 9, clamped to 10 - 2 =
                    // 8, so 8 to 10 s.
                    float newStart = Math.max(start, Math.min(end - length, downStart + xToTime(x) - xToTime(downX)));
                    setTimeRange(newStart, newStart + length);
                } else {
                    seek(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears about a drag only once, at release, not on every move.
                if (draggingTimeEffect && listener != null) {
                    listener.onEffectChanged();
                }
                draggingTimeEffect = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                // Every event is consumed so the view keeps receiving the rest of the gesture.
                return true;
        }
    }

    /**
     * Clamps the touch through xToTime, sets the position (which also stretches any recording
     * segment), then reports the clamped time.
     */
    private void seek(float x) {
        setPosition(xToTime(x));
        if (listener != null) {
            listener.onSeek(position);
        }
    }
}
