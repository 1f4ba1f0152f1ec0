/*
 * Lays out a scene's timeline as one or more segments side by side, each drawn from one-second
 * thumbnails cropped to the segment's source range. Before any split the single whole segment
 * stands for the timeline; splitAt replaces it with two entries in splits and keeps cutting, while
 * applySplitEdit removes a segment and repacks the times of the rest. Every change reruns
 * layoutSegments, which recomputes each segment's rectangle and thumbnail pieces, and the
 * ThumbnailCache fetches snapshots by the one-second key each piece names.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.PreviewData;
import com.rd.veuisdk.model.SplitSegment;
import com.rd.veuisdk.utils.LayoutSizes;

import java.util.ArrayList;

/**
 * 分割条：一个场景每秒一张缩略图；分割后各段之间留出一张缩略图宽的间隔，段可被删除(其后的段前移)。
 * 时间单位为毫秒；段的时间是删段后重新排列的时间，截取范围是在源媒体中的时间。
 */
public class VideoThumbNailView extends View {
    private static final int THUMB_INTERVAL = 1000;

    private final int thumbWidth;
    private final int thumbHeight = LayoutSizes.height;
    private final ThumbnailCache thumbs;
    private final Paint emptyPaint = new Paint();
    private final Paint editingPaint = new Paint();
    private final ArrayList<SplitSegment> splits = new ArrayList<>();
    /**
     * 未分割时的整段
     */
    private SplitSegment whole;
    private SplitSegment editing;

    public VideoThumbNailView(Context context) {
        this(context, null);
    }

    public VideoThumbNailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.thumbnail_line_thumb_width);
        thumbs = new ThumbnailCache(this, thumbWidth, thumbHeight);
        emptyPaint.setColor(getResources().getColor(R.color.thumbnail_line_empty));
        editingPaint.setColor(getResources().getColor(R.color.thumbnail_line_adding));
    }

    /**
     * 按场景的时长排好缩略图(从workspace截取)
     *
     * @return {宽, 高}
     */
    public int[] generateThumbnails(VirtualVideo workspace, Scene scene) {
        int duration = MediaUtils.toMillis(workspace.getDuration());
        splits.clear();
        editing = null;
        whole = new SplitSegment(0, duration, 0, MediaUtils.toSeconds(duration));
        layoutSegments();
        // setVideo comes after layout and only clears the cache; no snapshot is fetched until
        // refreshThumbnails runs.
        thumbs.setVideo(workspace);
        return new int[]{whole.getRect().width(), thumbHeight};
    }

    /**
     * 截取各段用到的缩略图
     */
    public void refreshThumbnails() {
        for (SplitSegment segment : segments()) {
            for (PreviewData item : segment.getPreviewItems()) {
                thumbs.request(item.thumbKey);
            }
        }
        invalidate();
    }

    public Bitmap getThumbBitmap(Integer thumbKey) {
        return thumbs.get(thumbKey);
    }

    /**
     * 分割后的各段，未分割时为空
     */
    public ArrayList<SplitSegment> getSplits() {
        // Returns the live list, not a copy.
        return splits;
    }

    /**
     * 一个分割间隔的宽
     */
    public int getSplitThumbWidth() {
        return thumbWidth;
    }

    /**
     * 剩下各段的总时长
     */
    public int getDuration() {
        ArrayList<SplitSegment> list = segments();
        // Segments are packed from time 0 with no gaps, so the end of the last one is the total.
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getEndTime();
    }

    /**
     * 整条的区域
     */
    public Rect getMaxRect() {
        ArrayList<SplitSegment> list = segments();
        int right = list.isEmpty() ? 0 : list.get(list.size() - 1).getRect().right;
        return new Rect(0, 0, right, thumbHeight);
    }

    /**
     * 在该时间处把所在的段分为两段
     */
    public void splitAt(int time) {
        SplitSegment segment = splits.isEmpty() ? whole : findSegmentByTime(time);
        // The time must lie strictly inside the segment; a cut at either end, or at a time no
        // segment covers, does nothing.
        if (segment == null || time <= segment.getStartTime() || time >= segment.getEndTime()) {
            return;
        }
        // Source position of the cut: the segment's clip start plus the time elapsed into it,
        // converted with toSeconds.
        float clipSplit = segment.getClipStart() + MediaUtils.toSeconds(time - segment.getStartTime());
        SplitSegment first = new SplitSegment(segment.getStartTime(), time, segment.getClipStart(), clipSplit);
        SplitSegment second = new SplitSegment(time, segment.getEndTime(), clipSplit, segment.getClipEnd());
        int index = splits.indexOf(segment);
        // The whole segment is not in splits, so the first cut gets -1 here and appends both
        // halves.
        if (index < 0) {
            splits.add(first);
            splits.add(second);
        } else {
            splits.set(index, first);
            splits.add(index + 1, second);
        }
        layoutSegments();
        refreshThumbnails();
    }

    public SplitSegment findSegmentAt(int x) {
        for (SplitSegment segment : splits) {
            // Matches pixel rects with both edges inclusive, so the gaps between segments match
            // nothing; findSegmentByTime below uses an exclusive end instead.
            if (segment.getRect().left <= x && x <= segment.getRect().right) {
                return segment;
            }
        }
        return null;
    }

    public SplitSegment findSegmentByTime(int time) {
        for (SplitSegment segment : splits) {
            if (segment.getStartTime() <= time && time < segment.getEndTime()) {
                return segment;
            }
        }
        return null;
    }

    /**
     * @return 该段中某时间在条上的位置
     */
    public int computeSegmentPosition(int time, SplitSegment segment) {
        Rect rect = segment.getRect();
        // Scales the offset into the rect; long keeps the product from overflowing and max(1)
        // stops a zero duration dividing by zero. With a rect at 175..300 for a 2500 ms segment,
        // 1000 ms in gives 175 + 1000*125/2500 = 225.
        return rect.left + (int) ((long) (time - segment.getStartTime()) * rect.width() / Math.max(1, segment.getDuration()));
    }

    /**
     * 正在拖动(准备删除)的段，null为没有
     */
    public void setIsEditing(SplitSegment segment) {
        editing = segment;
        invalidate();
    }

    public SplitSegment getIsEditing() {
        return editing;
    }

    /**
     * 删除拖走的段，其后的段前移
     */
    public void applySplitEdit(SplitSegment segment) {
        if (splits.remove(segment)) {
            // Removing the last segment drops whole too, so segments() is empty and nothing is
            // drawn.
            if (splits.isEmpty()) {
                whole = null;
            }
            int time = 0;
            // Keeps each duration and source range but repacks the timeline: 0–3000, 3000–5000,
            // 5000–9000 without the middle become 0–3000 and 3000–7000.
            for (SplitSegment rest : splits) {
                int duration = rest.getDuration();
                rest.setTime(time, time + duration);
                time += duration;
            }
            layoutSegments();
        }
        editing = null;
        invalidate();
    }

    public void release() {
        thumbs.setVideo(null);
        splits.clear();
        editing = null;
    }

    private ArrayList<SplitSegment> segments() {
        // A temporary one-item list stands for the unsplit timeline; changing it does not change
        // splits.
        if (!splits.isEmpty() || whole == null) {
            return splits;
        }
        ArrayList<SplitSegment> list = new ArrayList<>();
        list.add(whole);
        return list;
    }

    /**
     * 各段依次排开(段宽按时长，每秒一张缩略图宽)，段间留一张缩略图宽；每段的格子取源媒体中对应秒的缩略图
     */
    private void layoutSegments() {
        int left = 0;
        for (SplitSegment segment : segments()) {
            // Segment width rounds up at one thumbWidth per second, and a gap of one thumbWidth
            // follows each segment.
            int width = (int) Math.ceil((double) segment.getDuration() * thumbWidth / THUMB_INTERVAL);
            segment.getRect().set(left, 0, left + width, thumbHeight);
            segment.getPreviewItems().clear();
            int clipStart = MediaUtils.toMillis(segment.getClipStart());
            int clipEnd = MediaUtils.toMillis(segment.getClipEnd());
            // Walks the whole seconds of source time the clip overlaps and crops each thumbnail to
            // the overlapping part. With thumbWidth 50 and a clip of 1200–3700 ms at left L: key
            // 1000 gives src 10..50 at L, key 2000 gives 0..50 at L+40, key 3000 gives 0..35 at
            // L+90, filling 125px.
            for (int key = clipStart / THUMB_INTERVAL * THUMB_INTERVAL; key < clipEnd; key += THUMB_INTERVAL) {
                int from = Math.max(key, clipStart), to = Math.min(key + THUMB_INTERVAL, clipEnd);
                Rect src = new Rect((from - key) * thumbWidth / THUMB_INTERVAL, 0, (to - key) * thumbWidth / THUMB_INTERVAL, thumbHeight);
                int dstLeft = left + (from - clipStart) * thumbWidth / THUMB_INTERVAL;
                Rect dst = new Rect(dstLeft, 0, dstLeft + src.width(), thumbHeight);
                segment.getPreviewItems().add(new PreviewData(key, src, dst));
            }
            left += width + thumbWidth;
        }
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SplitSegment segment : segments()) {
            for (PreviewData item : segment.getPreviewItems()) {
                Bitmap thumb = thumbs.get(item.thumbKey);
                if (thumb != null) {
                    canvas.drawBitmap(thumb, item.srcRect, item.dstRect, null);
                } else {
                    // Pieces whose snapshot has not arrived yet are filled with the empty colour.
                    canvas.drawRect(item.dstRect, emptyPaint);
                }
            }
            if (segment == editing) {
                canvas.drawRect(segment.getRect(), editingPaint);
            }
        }
    }
}
