/*
 * Runs a split editor for one scene on a scrolling thumbnail timeline. show stores the scene and
 * posts message 6, whose handler builds a VirtualVideo, generates thumbnails and sizes the strip
 * with side margins. show must run before buildSplitMediaList, which reads the scene's first media
 * object. Scroll offsets become times: the plain scroll progress, or a time within the segment
 * under the scroll point once splits exist. The split button cuts the current segment, a long
 * press lifts a segment into a DraggedView for drag-to-trash removal, and confirm passes trimmed
 * MediaObject clones to onSave.
 */
package com.rd.veuisdk;

import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.vecore.ae.MediaUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.model.PreviewData;
import com.rd.veuisdk.model.SplitSegment;
import com.rd.veuisdk.ui.AutoView;
import com.rd.veuisdk.ui.DraggedView;
import com.rd.veuisdk.ui.PriviewLayout;
import com.rd.veuisdk.ui.PriviewLinearLayout;
import com.rd.veuisdk.ui.VideoThumbNailView;
import com.rd.veuisdk.utils.DeviceUtils;
import com.rd.veuisdk.utils.LayoutSizes;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.veuisdk.videoeditor.widgets.TimelineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineViewTouchListener;

import app.device.DensityUtils;

import java.util.ArrayList;
import java.util.List;

class SplitTimelineController {
    private LinearLayout timelineContainer;
    private TimelineHorizontalScrollView scrollView;
    private VideoThumbNailView thumbnailView;
    private RelativeLayout splitScreenLayout;
    private FrameLayout draggedLayout;
    private DraggedView trashView;
    private PriviewLinearLayout previewContent;
    private PriviewLayout previewLayout;
    private View splitPanel;
    private TextView endTimeText;
    private TextView progressText;
    private AutoView firstDialogView;
    private View rootView;
    private Context context;
    /**
     * True between show and closePanel; the scroll listener converts positions and updates the
     * progress text only while it is set.
     */
    private boolean isActive = false;
    /**
     * Gates every callback sent from scroll events and from the touch-up handler; show turns it
     * on.
     */
    private boolean syncEnabled = false;
    /**
     * Whole-scene length in milliseconds from the built VirtualVideo, used by the unsplit split
     * button to keep 400 ms on each side of a cut.
     */
    private int duration;
    /**
     * Left and right margin of the thumbnail strip, half the screen width minus thumbMargin; set
     * on message 6, also given to the scroll view as its half parent width and reused by
     * updateTimelineLayout.
     */
    private int sideMargin = 0;
    private SplitCallback callback;
    private int thumbMargin = 0;
    private com.rd.vecore.models.Scene scene;
    private DisplayMetrics displayMetrics = DensityUtils.getDisplayMetrics();
    /**
     * Receives playback positions in milliseconds and the edited clip lists; onSegmentsUpdated
     * gets the rebuilt clips plus a cut time or the current position.
     */
    interface SplitCallback {
        void onSeek(int position);

        void onScrolling(int position);

        void onScrollEnd(int position);

        void onRelease();

        void onSave(ArrayList<com.rd.vecore.models.MediaObject> list);

        void onCancel();

        void onSegmentsUpdated(ArrayList<com.rd.vecore.models.MediaObject> list, int index);
    }

    public SplitTimelineController(Context context, View root, SplitCallback callback) {
        isActive = false;
        rootView = root;
        this.context = context;
        this.callback = callback;
        timelineContainer = (LinearLayout) ViewUtils.findViewById(root, R.id.timeline_media);
        scrollView = (TimelineHorizontalScrollView) ViewUtils.findViewById(rootView, R.id.priview_edit_split);
        scrollView.setScrollEnabled(true);
        scrollView.setFadingEdgeLength(0);
        thumbMargin = this.context.getResources().getDimensionPixelSize(R.dimen.split_thumb_margin);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        thumbnailView = (VideoThumbNailView) ViewUtils.findViewById(rootView, R.id.split_videoview);
        splitScreenLayout = (RelativeLayout) ViewUtils.findViewById(rootView, R.id.rlSplitScreen);
        draggedLayout = (FrameLayout) ViewUtils.findViewById(rootView, R.id.thelinearDraggedLayout);
        trashView = (DraggedView) ViewUtils.findViewById(rootView, R.id.dragged_info_trash_View);
        previewContent = (PriviewLinearLayout) ViewUtils.findViewById(rootView, R.id.the_priview_layout_content);
        previewLayout = (PriviewLayout) ViewUtils.findViewById(rootView, R.id.mroot_priview_layout);
        splitPanel = ViewUtils.findViewById(rootView, R.id.split_layout);
        endTimeText = (TextView) ViewUtils.findViewById(rootView, R.id.tvEnd);
        progressText = (TextView) ViewUtils.findViewById(rootView, R.id.split_item_progress);
        firstDialogView = (AutoView) ViewUtils.findViewById(rootView, R.id.split_first_dialog);
        ViewUtils.findViewById(rootView, R.id.prepare_split).setOnClickListener(splitClickListener);
        ((TextView) ViewUtils.findViewById(rootView, R.id.tvBottomTitle)).setText(R.string.preview_spilt);
        ViewUtils.findViewById(rootView, R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list, meaning no split segments, is reported as a cancel instead of a
                // save; the panel closes in both cases.
                ArrayList<MediaObject> mediaObjects = buildSplitMediaList();
                if (mediaObjects != null && mediaObjects.size() >= 1) {
                    callback.onSave(mediaObjects);
                } else {
                    callback.onCancel();
                }
                closePanel();
            }
        });
        ViewUtils.findViewById(rootView, R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        scrollView.addScrollListener(scrollListener);
        scrollView.setViewTouchListener(new TimelineViewTouchListener() {
            @Override
            public void onActionDown() {
                // Touch-down refreshes the text from the current offset before resetting the
                // scroll view's progress.
                updateProgressText(scrollView.getScrollX());
                scrollView.resetProgress();
            }

            @Override
            public void onActionUp() {
                // Release reaches the host only when sync is enabled, while moves report positions
                // unconditionally.
                if (syncEnabled) {
                    callback.onRelease();
                    updateProgressText(scrollView.getScrollX());
                }
            }

            @Override
            public void onActionMove() {
                int scrollX = scrollView.getScrollX();
                updateProgressText(scrollX);
                int position = getPositionForScroll(scrollX);
                callback.onScrolling(position);
            }
        });


        scrollView.setLongListener(new TimelineHorizontalScrollView.LongPressListener() {
            @Override
            public void onLongPress(int x, int y) {
                // Removal by drag needs a split timeline with at least two segments; with only
                // one, a toast says the last segment cannot be removed.
                if (!hasSplits()) {
                    return;
                }
                trashView.setTrashListener(trashListener);
                int segmentCount = thumbnailView.getSplits().size();
                if (segmentCount <= 1) {
                    DialogToastUtils.showToastById(scrollView.getContext(), 0, R.string.last_split_cannt_del, 0);
                    return;
                }
                callback.onSeek(scrollView.getProgress());
                previewContent.setEnableTouch(false);
                previewLayout.setForceToTarget(true);

                SplitSegment target = null;
                // Segments are matched against the touch x shifted left by the half parent width,
                // with each segment rect moved into view coordinates by the scroll offset.
                int leftBound = x - scrollView.getHalfParentWidth();
                int rightBound = x - scrollView.getHalfParentWidth();

                for (int i = 0; i < segmentCount; i++) {
                    SplitSegment seg = (SplitSegment) thumbnailView.getSplits().get(i);
                    Rect segRect = seg.getRect();
                    int segLeft = segRect.left - scrollView.getScrollX();
                    int segRight = segRect.right - scrollView.getScrollX();
                    if (segLeft < leftBound && rightBound < segRight) {
                        target = seg;
                        break;
                    }
                }

                if (target != null) {
                    draggedLayout.setVisibility(View.VISIBLE);
                    // expectedRect is the visible window in timeline coordinates, widened 2 px on
                    // each side and 5 px above and below the segment.
                    final int posLeft = -scrollView.getHalfParentWidth() + scrollView.getScrollX();
                    Rect firstRect = target.getRect();
                    Rect expectedRect = new Rect(posLeft - 2,
                            firstRect.top - 5,
                            DensityUtils.getDisplayMetrics().widthPixels + posLeft + 2,
                            firstRect.bottom + 5);

                    // rightDistance is the timeline x from which the drag bitmap is drawn. A
                    // segment wider than two thirds of the screen gets a window of that width. A
                    // touch on the right half ends the window at the touch point or the segment's
                    // right edge. Any other touch starts it half a window before the touch, kept
                    // inside the segment. On a 1080 px screen (720 px window), with scrollX 1000,
                    // touch x 300 and segment 800 to 2000: max(800, 940) = 940, then min(940,
                    // 1280) = 940.
                    int segmentIndexStart = thumbnailView.computeSegmentPosition(target.getStartTime(), target);
                    int rightDistance = segmentIndexStart;
                    final int maxWidth = displayMetrics.widthPixels / 3 * 2;
                    if (target.getRect().width() > maxWidth) {
                        int half = displayMetrics.widthPixels / 2;
                        int absX = scrollView.getScrollX() + x;
                        if (x > half) {
                            int rightX = Math.min(absX, target.getRect().right);
                            rightDistance = rightX - maxWidth;
                        } else {
                            int leftX = Math.max(target.getRect().left, absX - maxWidth / 2);
                            leftX = Math.min(leftX, target.getRect().right - maxWidth);
                            rightDistance = leftX;
                        }
                    }

                    final Bitmap bitmap = renderSegmentBitmap(rightDistance, target);
                    final int left;
                    // A segment lying inside the visible window is placed at its own on-screen x;
                    // otherwise the bitmap starts at the touch x minus rightDistance, floored at
                    // 0.
                    if (expectedRect.left < firstRect.left && firstRect.right < expectedRect.right) {
                        left = firstRect.left - scrollView.getScrollX() + scrollView.getHalfParentWidth();
                    } else {
                        int diff = x - rightDistance;
                        left = diff >= 0 ? diff : 0;
                    }

                    int[] tlLoc = new int[2];
                    scrollView.getLocationOnScreen(tlLoc);
                    int[] trLoc = new int[2];
                    View rl = ViewUtils.findViewById(rootView, R.id.rlPreview);
                    rl.getLocationOnScreen(trLoc);
                    // Vertical offset of the timeline relative to the preview container, used as
                    // the drag bitmap's top.
                    final int top = tlLoc[1] - trLoc[1];
                    thumbnailView.setIsEditing(target);
                    final int halfHeight = rl.getHeight() / 2;
                    // The drag starts 200 ms later, with the trash area set to half the preview
                    // height.
                    trashView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            trashView.setTrash(true);
                            trashView.setTrashHeight(halfHeight);
                            trashView.startDrag(bitmap, left, top,
                                    left + bitmap.getWidth(),
                                    top + bitmap.getHeight());
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Re-sizes the strip after the segments change: the widest rect's right edge becomes the line
     * width, and the container is widened by both side margins.
     */
    private void updateTimelineLayout() {
        Rect rect = thumbnailView.getMaxRect();
        scrollView.setLineWidth(rect.right);
        scrollView.setDuration(thumbnailView.getDuration());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rect.right, LayoutSizes.height);
        layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        thumbnailView.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin, layoutParams.height);
        lp.setMargins(0, 3, 0, 0);
        timelineContainer.setLayoutParams(lp);
    }

    private View.OnClickListener splitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callback.onSeek(-1);
            if (hasSplits()) {
                int currentScroll = scrollView.getScrollX();
                SplitSegment currentSegment = thumbnailView.findSegmentAt(currentScroll);
                if (currentSegment != null) {
                    int relativePos = getPositionForScroll(currentScroll);
                    // minDuration is the time already passed in the segment; the cut is allowed
                    // only if both it and the remainder exceed 400 ms, otherwise the 0.4 s warning
                    // is shown.
                    int minDuration = relativePos - currentSegment.getStartTime();
                    if (minDuration < 0) {
                        minDuration = 0;
                    }
                    if (minDuration > 400 && currentSegment.getEndTime() - currentSegment.getStartTime() - minDuration > 400) {
                        // The cut time is proportional to the scroll position inside the segment
                        // rect: start 2000, duration 3000, left 500, width 600 and scrollX 700
                        // give 2000 + 200/600 * 3000 = 3000.
                        int splitTime = (int) (currentSegment.getStartTime() + (currentScroll - currentSegment.getRect().left + 0D) / currentSegment.getRect().width() * currentSegment.getDuration());
                        thumbnailView.splitAt(splitTime);
                        // After the cut, the view scrolls by one split-thumb width, the host gets
                        // the rebuilt clips with the cut time, and the strip is laid out again.
                        scrollView.scrollByOffset(thumbnailView.getSplitThumbWidth(), true);
                        callback.onSegmentsUpdated(buildSplitMediaList(), splitTime);
                        setProgressText(0);
                        updateTimelineLayout();
                        return;
                    }
                    showMinDurationWarning();
                }
            } else {
                long progress = scrollView.getProgress();
                // Without splits the scroll progress itself is the cut time; a cut under 400 ms
                // from either end of the scene is refused.
                if (progress < 400 || ((duration - progress) < 400L)) {
                    showMinDurationWarning();
                    return;
                }
                int splitTime = (int) progress;
                thumbnailView.splitAt(splitTime);
                scrollView.scrollByOffset(thumbnailView.getSplitThumbWidth(), true);
                callback.onSegmentsUpdated(buildSplitMediaList(), splitTime);
                setProgressText(0);
                updateTimelineLayout();
            }
        }
    };

    private DraggedView.TrashListener trashListener = new DraggedView.TrashListener() {
        @Override
        public void onCancel() {
            if (draggedLayout.getVisibility() == View.VISIBLE) {
                draggedLayout.setVisibility(View.GONE);
            }
            thumbnailView.setIsEditing(null);
            previewLayout.setForceToTarget(false);
            previewContent.setEnableTouch(true);
        }

        @Override
        public void onRelease() {
            // Applies the pending edit to the segment marked by the long press, then restores
            // touch and refreshes the end time and layout.
            SplitSegment editSegment = thumbnailView.getIsEditing();
            if (editSegment != null) {
                thumbnailView.applySplitEdit(editSegment);
            }
            endTimeText.setText(TimeFormatter.format(thumbnailView.getDuration(), true, true));

            if (draggedLayout.getVisibility() == View.VISIBLE) {
                draggedLayout.setVisibility(View.GONE);
            }
            previewLayout.setForceToTarget(false);
            previewContent.setEnableTouch(true);
            if (thumbnailView.getSplits().size() < 0) {
                dismiss();
            } else {
                updateTimelineLayout();
                // The host hears about the new clip list 200 ms after the relayout, with the
                // position read from the scroll offset at that moment.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int scrollX = scrollView.getScrollX();
                        int position = getPositionForScroll(scrollX);
                        callback.onSegmentsUpdated(buildSplitMediaList(), position);
                        updateProgressText(scrollView.getScrollX());
                    }
                }, 200);
            }
        }

    };

    private void showMinDurationWarning() {
        // The 0.4 passed here matches the 400 ms limit the split button checks.
        String message = context.getString(R.string.split_duration_less_than, Float.valueOf(0.4f));
        DialogToastUtils.showToast(context, "", message, 0);
    }

    /**
     * Frees the thumbnails, hides the panel and rewinds the strip; clearing isActive stops scroll
     * events from updating the text.
     */
    private void closePanel() {
        thumbnailView.release();
        splitPanel.setVisibility(View.GONE);
        previewContent.setEnableTouch(true);
        scrollView.scrollToPosition(0, true);
        isActive = false;
        System.gc();
        System.runFinalization();
    }

    private TimelineScrollListener scrollListener = new TimelineScrollListener() {
        @Override
        public void onScrollProgress(View view, int scrollX, int x, boolean fromUser) {
            int[] location = new int[2];
            firstDialogView.getTextView().getLocationOnScreen(location);
            // The first-use hint follows the strip leftwards while its text is still on screen and
            // snaps back when the scroll returns to 0.
            if (location[0] > 0) {
                firstDialogView.setTranslationX(-scrollX);
            }
            if (scrollX == 0) {
                firstDialogView.setTranslationX(0);
            }
            // Events flagged fromUser stop here; user drags reach the host through the touch
            // listener instead.
            if (fromUser) return;
            if (isActive) {
                int scrollPos = getPositionForScroll(scrollX);
                updateProgressText(scrollX);
                if (syncEnabled) {
                    callback.onScrolling(scrollPos);
                }
            }
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int x, boolean fromUser) {
            if (fromUser) return;
            if (isActive) {
                int pos = getPositionForScroll(scrollX);
                updateProgressText(scrollX);
                if (syncEnabled) {
                    callback.onScrollEnd(pos);
                }
            }
        }

        @Override
        public void onScrollBegin(View view, int scrollX, int distance, boolean fromUser) {
            if (fromUser) return;
            if (isActive) {
                int pos = getPositionForScroll(scrollX);
                updateProgressText(scrollX);
                if (syncEnabled) {
                    callback.onSeek(pos);
                }
            }
        }
    };

    /**
     * With splits, returns the segment start plus the time into the segment under scrollX, or 0
     * when no segment is there; without splits, returns the scroll view's own progress.
     */
    private int getPositionForScroll(int scrollX) {
        if (hasSplits()) {
            SplitSegment segment = thumbnailView.findSegmentAt(scrollX);
            if (segment != null) {
                return computeAbsolutePosition(segment, scrollX);
            }
            return 0;
        }
        return scrollView.getProgress();
    }

    private void setProgressText(int time) {
        // Progress is always shown with a leading plus sign.
        progressText.setText("+" + TimeFormatter.format(time));
    }

    private void updateProgressText(int scrollX) {
        int time;
        if (hasSplits()) {
            SplitSegment segment = thumbnailView.findSegmentAt(scrollX);
            time = segment != null ? computeSegmentOffset(segment, scrollX) : 0;
        } else {
            time = scrollView.getProgress();
        }
        setProgressText(time);
    }

    private boolean hasSplits() {
        return thumbnailView.getSplits().size() >= 1;
    }

    // Draws the segment's thumbnails into a bitmap at most two thirds of the screen wide
    private Bitmap renderSegmentBitmap(int offsetX, SplitSegment segment) {

        // Height is the shared layout height; width is the segment width capped at two thirds of
        // the screen, so 720 px on a 1080 px screen.
        int h = LayoutSizes.height;
        ArrayList<PreviewData> previewItems = segment.getPreviewItems();
        int segWidth = segment.getRect().width();
        int maxWidth = displayMetrics.widthPixels / 3 * 2;
        int finalWidth = Math.min(maxWidth, segWidth);
        Bitmap result = Bitmap.createBitmap(finalWidth, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect dest = new Rect();
        int count = previewItems.size();
        for (int i = 0; i < count; i++) {
            PreviewData item = previewItems.get(i);
            Bitmap thumb = thumbnailView.getThumbBitmap(Integer.valueOf(item.thumbKey));
            if (thumb != null && !thumb.isRecycled()) {
                Rect layoutRect = item.dstRect;
                // Each thumbnail's layout rect is shifted left by offsetX, and items that start
                // past the right edge are skipped.
                dest.set(layoutRect.left - offsetX, layoutRect.top, layoutRect.right - offsetX, layoutRect.bottom);
                if (dest.left >= finalWidth) continue;
                int spill = 0;
                // A thumbnail crossing the right edge loses the same pixel count from the right of
                // its source rect as from its destination.
                if (dest.right > finalWidth) {
                    spill = dest.right - finalWidth;
                    dest.set(dest.left, dest.top, dest.right - spill, dest.bottom);
                    Rect srcRect = new Rect(item.srcRect.left, item.srcRect.top, item.srcRect.right - spill, item.srcRect.bottom);
                    canvas.drawBitmap(thumb, srcRect, dest, null);
                    continue;
                }
                canvas.drawBitmap(thumb, item.srcRect, dest, null);
            }
        }
        canvas.save();
        return result;
    }

    /**
     * Always returns true after closing the panel.
     */
    public boolean dismiss() {
        previewContent.setEnableTouch(true);
        closePanel();
        return true;
    }

    private int computeSegmentOffset(SplitSegment segment, int scrollX) {
        // Maps the scroll offset to milliseconds within the segment: left 500, width 600, duration
        // 3000 and scrollX 800 give 300/600 * 3000 = 1500.
        int offset = (int) ((scrollX - segment.getRect().left + 0D) / (segment.getRect().width()) * segment.getDuration());
        int bounded = Math.max(offset, Math.min(offset, segment.getDuration()));
        return bounded;
    }

    public void resetProgress() {
        scrollView.scrollToPosition(0, true);
        setProgressText(0);
    }

    public boolean isEditing() {
        return isActive;
    }

    private int computeAbsolutePosition(SplitSegment segment, int scrollX) {
        int segOffset = computeSegmentOffset(segment, scrollX);
        int absolute = segOffset + segment.getStartTime();
        return Math.max(absolute, Math.min(absolute, segment.getEndTime()));
    }

    /**
     * Builds one clip per split segment. Each clip is a clone of the scene's first media object at
     * that object's speed, trimmed to the segment's clip range, with its user data cleared. Only
     * the first effect is carried over, re-timed to span the whole clip, and only if its filter id
     * is not -1; otherwise the clip's effects are set to null. With no segments the list is empty.
     */
    public ArrayList<com.rd.vecore.models.MediaObject> buildSplitMediaList() {
        ArrayList<com.rd.vecore.models.MediaObject> result = new ArrayList<>();
        int count = thumbnailView.getSplits().size();
        List<com.rd.vecore.models.MediaObject> sceneMedias = scene.getMediaObjects();
        com.rd.vecore.models.MediaObject base = sceneMedias.get(0);
        ArrayList<com.rd.vecore.models.EffectInfo> filters = base.getEffects();
        com.rd.vecore.models.EffectInfo effect = null;
        if (filters != null && filters.size() != 0) {
            effect = filters.get(0);
        }
        for (int i = 0; i < count; i++) {
            com.rd.vecore.models.MediaObject clip = base.clone();
            SplitSegment seg = (SplitSegment) thumbnailView.getSplits().get(i);

            clip.setSpeed(base.getSpeed());
            clip.setTrim(seg.getClipStart(), seg.getClipEnd());
            clip.setUserData((Object) null);

            if (effect != null && effect.getFilterId() != -1) {
                com.rd.vecore.models.EffectInfo ef = effect.clone();
                ef.setTime(0.0f, clip.getDuration());
                ArrayList<com.rd.vecore.models.EffectInfo> effects = new ArrayList<>();
                effects.add(ef);
                clip.setEffects(effects);
            } else {
                clip.setEffects((ArrayList) null);
            }

            result.add(clip);
        }
        return result;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /**
     * Opens the panel for the scene, turns on sync and auto scroll, and defers thumbnail setup to
     * message 6 on initHandler.
     */
    public void show(com.rd.vecore.models.Scene scene) {
        splitPanel.setVisibility(View.VISIBLE);
        this.scene = scene;
        endTimeText.setText(TimeFormatter.format(MediaUtils.toMillis(scene.computeDuration()), true, true));
        setSyncEnabled(true);
        isActive = true;
        scrollView.setAutoScroll(true);
        setProgressText(0);
        initHandler.obtainMessage(6).sendToTarget();
    }

    public void setProgress(int time) {
        // With splits, the time is located in its segment: the text shows time minus segment
        // start, at least 0, and the strip scrolls to the same fraction of the segment rect. Start
        // 2000, duration 3000, time 3500, left 500 and width 600 give ratio 0.5 and offset 800.
        if (thumbnailView.getSplits().size() > 0) {
            SplitSegment segment = thumbnailView.findSegmentByTime(time);
            if (segment != null) {
                int delta = Math.max(time - segment.getStartTime(), 0);
                setProgressText(delta);
                double ratio = (time - segment.getStartTime() + 0D) / segment.getDuration();
                int offset = (int) (segment.getRect().width() * ratio);
                offset = segment.getRect().left + offset;
                scrollView.scrollToPosition(offset, true);
            }
        } else {
            scrollView.setProgress(time);
            setProgressText(time);
        }
    }

    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6 /* INIT_THUMBNAIL_VIEW */:
                    int halfWidth = DensityUtils.getDisplayMetrics().widthPixels / 2;
                    sideMargin = halfWidth - thumbMargin;
                    scrollView.setHalfParentWidth(sideMargin);
                    VirtualVideo workspace = new VirtualVideo();
                    workspace.addScene(scene);
                    // A build failure is only printed; duration and thumbnails are still taken
                    // from the workspace.
                    try {
                        workspace.build(context);
                    } catch (com.rd.vecore.exception.VecoreException e) {
                        e.printStackTrace();
                    }
                    duration = MediaUtils.toMillis(workspace.getDuration());
                    // generateThumbnails returns the strip width and height, used for the line
                    // width and layout; the container adds both side margins and a 10 px top
                    // margin.
                    int[] dims = thumbnailView.generateThumbnails(workspace, scene);
                    scrollView.setLineWidth(dims[0]);
                    scrollView.setDuration(duration);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dims[0], dims[1]);
                    layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
                    thumbnailView.setLayoutParams(layoutParams);
                    FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin, layoutParams.height);
                    mediaParams.setMargins(0, 10, 0, 0);
                    timelineContainer.setLayoutParams(mediaParams);
                    thumbnailView.refreshThumbnails();
                    // The split hint shows only while DeviceUtils reports it is still needed, and
                    // is marked shown first; a tap on the overlay hides the overlay and the hint
                    // view.
                    if (DeviceUtils.needsSplitHint(context)) {
                        DeviceUtils.markSplitHintShown(context);
                        firstDialogView.setAutoViewMargin(0);
                        firstDialogView.showHint(false, Gravity.BOTTOM, R.string.drag_for_split, true, 0.5);
                        splitScreenLayout.setVisibility(View.VISIBLE);
                        splitScreenLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                splitScreenLayout.setVisibility(View.GONE);
                                firstDialogView.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }
                    break;
            }
        }
    };
}
