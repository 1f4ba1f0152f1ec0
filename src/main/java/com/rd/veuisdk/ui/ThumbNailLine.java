/*
 * Draws a video's timeline as a row of thumbnails, one per THUMB_INTERVAL of time, with each
 * item's range painted over it, and lets the user pick an item and drag its ends or the whole
 * item. measureLine fixes the duration, pixel length and thumbnail count; times and pixels then
 * convert linearly through duration and lineWidth, with padding added only when drawing or reading
 * touches. Only thumbnails near the scroll position are requested from the ThumbnailCache, which
 * redraws the view as snapshots arrive. Results go out through the ExportCallback: onResult on a
 * tap, onProgress on each drag step, onComplete on release.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.veuisdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间线上的缩略图条：视频每秒一张缩略图，上面画出各项(字幕、配乐、录音、去水印...)的时间范围；
 * 可点选某项，拖动选中项的两端或整体改变它的范围。时间单位为毫秒，位置不含两端的留白{@link #getpadding()}。
 */
public class ThumbNailLine extends View {
    /**
     * 一张缩略图对应的时长
     */
    private static final int THUMB_INTERVAL = 1000;
    /**
     * 拖动后一项的最短时长
     */
    private static final int MIN_ITEM_DURATION = 100;

    /**
     * DRAG_START and DRAG_END move one edge and DRAG_WHOLE shifts both; the mode is chosen on
     * ACTION_DOWN and reset on up or cancel.
     */
    private static final int DRAG_NONE = 0, DRAG_START = 1, DRAG_END = 2, DRAG_WHOLE = 3;

    private final int thumbWidth, thumbHeight, padding, handleWidth;
    private final Paint thumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint emptyPaint = new Paint();
    private final Paint itemPaint = new Paint();
    private final Paint audioPaint = new Paint();
    private final Paint currentPaint = new Paint();
    private final Paint addingPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * Drawn in list order, so later items paint over earlier ones, and hit tests search from the
     * end to match.
     */
    private final List<SubInfo> items = new ArrayList<>();
    private SubInfo current;
    private ExportCallback listener;
    private final ThumbnailCache thumbs;
    private int thumbCount = 0;
    private int duration;
    private int lineWidth;
    /**
     * Holds the scroll offset in pixels given to setStartThumb, compared with thumbnail pixel
     * edges in isVisible.
     */
    private int startThumb;
    private int screenWidth;
    private boolean canTouch = false, moveItem = false, enableRepeat = false, isAudio = false, adding = false;

    private int dragMode = DRAG_NONE;
    /**
     * Gesture snapshot taken on ACTION_DOWN: each move is measured from downX and applied to
     * downStart and downEnd, so rounding does not build up over many moves.
     */
    private float downX;
    private int downStart, downEnd;
    private boolean dragged;

    public ThumbNailLine(Context context) {
        this(context, null);
    }

    public ThumbNailLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        thumbWidth = res.getDimensionPixelSize(R.dimen.thumbnail_line_thumb_width);
        thumbHeight = res.getDimensionPixelSize(R.dimen.thumbnail_line_thumb_height);
        padding = res.getDimensionPixelSize(R.dimen.thumbnail_line_padding);
        handleWidth = res.getDimensionPixelSize(R.dimen.thumbnail_line_handle);
        thumbs = new ThumbnailCache(this, thumbWidth, thumbHeight);
        emptyPaint.setColor(res.getColor(R.color.thumbnail_line_empty));
        itemPaint.setColor(res.getColor(R.color.thumbnail_line_item));
        audioPaint.setColor(res.getColor(R.color.thumbnail_line_audio));
        currentPaint.setColor(res.getColor(R.color.thumbnail_line_current));
        addingPaint.setColor(res.getColor(R.color.thumbnail_line_adding));
        framePaint.setColor(res.getColor(R.color.thumbnail_line_frame));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        textPaint.setColor(res.getColor(R.color.thumbnail_line_frame));
        textPaint.setTextSize(res.getDimension(R.dimen.thumbnail_line_text));
    }

    /**
     * 按时长算出缩略图条的宽高（不含两端留白），至少与半个父视图同宽
     *
     * @return {宽, 高}
     */
    public int[] measureLine(int duration, int halfParentWidth) {
        this.duration = duration;
        // One thumbWidth per THUMB_INTERVAL, rounded up, but never shorter than halfParentWidth;
        // with thumbWidth 50, 12500 ms gives 625px and 13 thumbnails, the last one 25px wide.
        lineWidth = Math.max(halfParentWidth, (int) Math.ceil(duration * (double) thumbWidth / THUMB_INTERVAL));
        // Cached snapshots are keyed by sample time, which depends on the length, so they are
        // dropped here; new ones load on the next call that runs loadThumbs.
        thumbs.clear();
        thumbCount = (lineWidth + thumbWidth - 1) / thumbWidth;
        requestLayout();
        return new int[]{lineWidth, thumbHeight};
    }

    /**
     * 两端的留白
     */
    public int getpadding() {
        return padding;
    }

    /**
     * 缩略图条的宽（对应总时长）
     */
    public float getThumbWidth() {
        // Returns the pixel length of the whole line, not the width of one thumbnail.
        return lineWidth;
    }

    /**
     * 从中截取缩略图的视频
     */
    public void setVirtualVideo(VirtualVideo video) {
        thumbs.setVideo(video);
        loadThumbs();
    }

    /**
     * 滚动位置两侧需要显示缩略图的宽度，不大于0时整条都显示
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        loadThumbs();
    }

    /**
     * 时间线的滚动位置
     */
    public void setStartThumb(int scrollX) {
        startThumb = scrollX;
        loadThumbs();
        invalidate();
    }

    public void setCantouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * 选中项能否拖动
     */
    public void setMoveItem(boolean moveItem) {
        this.moveItem = moveItem;
    }

    /**
     * 各项的时间能否重叠；不能时拖动不越过相邻的项
     */
    public void setEnableRepeat(boolean enableRepeat) {
        this.enableRepeat = enableRepeat;
    }

    public void setIsAudio(boolean isAudio) {
        this.isAudio = isAudio;
        invalidate();
    }

    /**
     * 选中项正在添加(随播放变长)，此时不响应点击
     */
    public void setIsAdding(boolean adding) {
        this.adding = adding;
        invalidate();
    }

    public void setSubtitleThumbNailListener(ExportCallback listener) {
        this.listener = listener;
    }

    public void setSubList(List<SubInfo> list) {
        items.clear();
        // Copies the elements, so later changes to the caller's list are not seen; the selection
        // is cleared.
        items.addAll(list);
        current = null;
        invalidate();
    }

    /**
     * 添加一项，并选中它
     */
    public void addRect(int start, int end, String text, int id) {
        current = new SubInfo(start, end, id, text);
        items.add(current);
        invalidate();
    }

    public void updateRange(int id, long start, long end) {
        SubInfo info = findById(id);
        if (info != null) {
            info.setRange((int) start, (int) end);
            invalidate();
        }
    }

    public void replace(int id, String text) {
        SubInfo info = findById(id);
        if (info != null) {
            info.setText(text);
            invalidate();
        }
    }

    /**
     * @return {开始, 结束}，没有该项时为null
     */
    public int[] getItemTime(int id) {
        SubInfo info = findById(id);
        return info == null ? null : new int[]{info.getStart(), info.getEnd()};
    }

    public void removeById(int id) {
        SubInfo info = findById(id);
        if (info != null) {
            items.remove(info);
            if (current == info) {
                current = null;
            }
            invalidate();
        }
    }

    public void selectItem(int id) {
        current = findById(id);
        invalidate();
    }

    /**
     * 选中该时间上的项（后加的优先），没有时取消选中
     */
    public void selectAt(int time) {
        current = findAt(time);
        invalidate();
    }

    public void clearCurrent() {
        current = null;
        invalidate();
    }

    public void clearAll() {
        items.clear();
        current = null;
        invalidate();
    }

    public void refreshAll() {
        loadThumbs();
        invalidate();
    }

    /**
     * 丢弃缩略图，不再截取
     */
    public void clearThumbs() {
        thumbs.setVideo(null);
        invalidate();
    }

    /**
     * 释放缩略图
     *
     * @param clearItems 同时清除各项
     */
    public void recycle(boolean clearItems) {
        clearThumbs();
        if (clearItems) {
            clearAll();
        }
    }

    private SubInfo findById(int id) {
        // Returns the first match, so with duplicate ids only the earliest added item is reachable
        // by id.
        for (SubInfo info : items) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    private SubInfo findAt(int time) {
        for (int i = items.size() - 1; i >= 0; i--) {
            SubInfo info = items.get(i);
            // Both ends are inclusive; where items overlap, the last one added wins.
            if (info.getStart() <= time && time <= info.getEnd()) {
                return info;
            }
        }
        return null;
    }

    private float timeToX(int time) {
        // A zero duration or zero length maps everything to 0 instead of dividing by zero.
        return duration <= 0 ? 0 : (float) ((double) time * lineWidth / duration);
    }

    private int xToTime(float x) {
        return lineWidth <= 0 ? 0 : (int) ((double) x * duration / lineWidth);
    }

    private boolean isVisible(int index) {
        if (screenWidth <= 0) {
            return true;
        }
        int left = index * thumbWidth;
        // Keeps thumbnails that touch the band screenWidth to either side of the scroll offset;
        // with offset 1000 and screenWidth 400, those overlapping pixels 600..1400.
        return left + thumbWidth >= startThumb - screenWidth && left <= startThumb + screenWidth;
    }

    /**
     * 缩略图对应的时间：格子的中间
     */
    private int thumbTime(int index) {
        // Samples the middle of each cell, capped at duration for the partial last cell; with 50px
        // cells over 12500 ms and 625px, cell 0 samples 500 ms and cell 12 samples 12500 ms.
        return Math.min(duration, xToTime(index * thumbWidth + thumbWidth / 2f));
    }

    /**
     * 截取可见范围内还没有的缩略图
     */
    private void loadThumbs() {
        for (int i = 0; i < thumbCount; i++) {
            if (isVisible(i)) {
                thumbs.request(thumbTime(i));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The reported width adds the padding on both sides of the line.
        setMeasuredDimension(resolveSize(lineWidth + padding * 2, widthMeasureSpec),
                resolveSize(thumbHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        for (int i = 0; i < thumbCount; i++) {
            if (!isVisible(i)) {
                continue;
            }
            float left = padding + i * thumbWidth;
            // The last cell is cut off at lineWidth, and the whole snapshot is scaled into
            // whatever cell width remains.
            float right = padding + Math.min(lineWidth, (i + 1) * thumbWidth);
            Bitmap thumb = thumbs.get(thumbTime(i));
            if (thumb != null) {
                rect.set(left, 0, right, height);
                canvas.drawBitmap(thumb, null, rect, thumbPaint);
            } else {
                canvas.drawRect(left, 0, right, height, emptyPaint);
            }
        }
        for (SubInfo info : items) {
            rect.set(padding + timeToX(info.getStart()), 0, padding + timeToX(info.getEnd()), height);
            // Unselected items use the audio or item colour; the selected one uses the adding
            // colour while adding is on, else the current colour.
            Paint paint = info != current ? (isAudio ? audioPaint : itemPaint) : (adding ? addingPaint : currentPaint);
            canvas.drawRect(rect, paint);
            if (info.getText() != null && !info.getText().isEmpty()) {
                canvas.drawText(info.getText(), rect.left + 4, height / 2f, textPaint);
            }
            if (info == current) {
                canvas.drawRect(rect, framePaint);
                if (moveItem) {
                    // Handle boxes are centred on each edge and handleWidth wide, while the touch
                    // test in dragModeAt accepts twice that band.
                    canvas.drawRect(rect.left - handleWidth / 2f, 0, rect.left + handleWidth / 2f, height, framePaint);
                    canvas.drawRect(rect.right - handleWidth / 2f, 0, rect.right + handleWidth / 2f, height, framePaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false ignores the whole gesture while touch is off or an item is being added.
        if (!canTouch || adding) {
            return false;
        }
        // Shifted into line coordinates, the same frame timeToX and xToTime use.
        float x = event.getX() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Grabbing an edge or the inside of the current item takes priority over picking
                // another item under the finger.
                dragMode = dragModeAt(x);
                if (dragMode == DRAG_NONE) {
                    SubInfo hit = findAt(xToTime(x));
                    if (hit == null) {
                        return false;
                    }
                    // A tap on an item selects it and reports onResult at once; without moveItem
                    // the gesture goes no further than selection.
                    current = hit;
                    invalidate();
                    if (listener != null) {
                        listener.onResult(true, hit.getId());
                    }
                    if (!moveItem) {
                        return true;
                    }
                    dragMode = DRAG_WHOLE;
                }
                downX = x;
                downStart = current.getStart();
                downEnd = current.getEnd();
                dragged = false;
                // Stops ancestors, such as a scrolling container, from taking the moves away
                // during a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode != DRAG_NONE && current != null) {
                    // Delta in time between the down point and now; with 625px over 12500 ms, 30px
                    // to the right is 600 ms.
                    drag(xToTime(x) - xToTime(downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onComplete is sent only when at least one move changed the range.
                if (dragMode != DRAG_NONE && dragged && listener != null) {
                    listener.onComplete();
                }
                dragMode = DRAG_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private int dragModeAt(float x) {
        if (current == null || !moveItem) {
            return DRAG_NONE;
        }
        float start = timeToX(current.getStart());
        float end = timeToX(current.getEnd());
        // Start is tested first, so on an item narrower than the handle band a touch near both
        // edges moves the start.
        if (Math.abs(x - start) <= handleWidth) {
            return DRAG_START;
        }
        if (Math.abs(x - end) <= handleWidth) {
            return DRAG_END;
        }
        return start < x && x < end ? DRAG_WHOLE : DRAG_NONE;
    }

    /**
     * 按拖动的时长移动选中项的开始、结束或整体，限制在[0, 总时长]、最短时长与相邻项之间
     */
    private void drag(int delta) {
        int min = 0, max = duration;
        // Without overlap, the nearest neighbours wholly before and after the range at touch-down
        // bound the drag; items overlapping that range bound nothing.
        if (!enableRepeat) {
            for (SubInfo info : items) {
                if (info == current) {
                    continue;
                }
                if (info.getEnd() <= downStart) {
                    min = Math.max(min, info.getEnd());
                } else if (info.getStart() >= downEnd) {
                    max = Math.min(max, info.getStart());
                }
            }
        }
        int start = downStart, end = downEnd;
        if (dragMode == DRAG_START) {
            // An edge drag keeps at least MIN_ITEM_DURATION: for 2000–5000 with a neighbour ending
            // at 1500, moving the start by -1000 stops at 1500, and by +4000 stops at 4900.
            start = Math.max(min, Math.min(downStart + delta, downEnd - MIN_ITEM_DURATION));
        } else if (dragMode == DRAG_END) {
            end = Math.min(max, Math.max(downEnd + delta, downStart + MIN_ITEM_DURATION));
        } else {
            // The whole item shifts by the delta clamped so both ends stay within min and max; for
            // 2000–5000 between 1500 and 6000, +1500 becomes +1000, giving 3000–6000.
            int move = Math.max(min - downStart, Math.min(delta, max - downEnd));
            start = downStart + move;
            end = downEnd + move;
        }
        current.setRange(start, end);
        dragged = true;
        invalidate();
        if (listener != null) {
            listener.onProgress(current.getId(), start, end);
        }
    }
}
