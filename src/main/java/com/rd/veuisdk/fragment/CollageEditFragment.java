/*
 * Edits picture-in-picture items over the preview. A picked image or video becomes a CollageInfo
 * that starts at the position captured when adding began. A CollageOverlay on the player container
 * holds its rect, and a timeline range is keyed by its id. Completing copies the timeline range
 * and the overlay rect into the item and adds it to the data source. Cancel refills the data
 * source with the copies taken when the view was created, and only one overlay exists at a time.
 */
package com.rd.veuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rd.vecore.exception.MediaException;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.SelectMediaActivity2;
import com.rd.veuisdk.model.CollageInfo;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.CollageOverlay;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.SpliceLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画：在当前时间加入图片或视频，在预览上拖动、缩放它的区域，在时间线上调它的区间；
 * 确定后留在编辑中，取消则回到打开时的画中画
 */
public class CollageEditFragment extends CollageFragment {
    /**
     * Request code for the full media picker, matched in onActivityResult.
     */
    private static final int REQUEST_PICK = 401;

    /**
     * The collages as they were when the panel opened.
     */
    private final List<CollageInfo> collagesBefore = new ArrayList<>();
    /**
     * Ids start at 1 and are raised above every existing id in onCreateView, so a new item never
     * reuses an id on the timeline.
     */
    private int nextId = 1;
    private int addAt;

    public static CollageEditFragment newInstance() {
        return new CollageEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fragmentContainer = editorHost.getPlayerContainer();
        collagesBefore.clear();
        // Each item is rebuilt with new CollageInfo(info) for the snapshot that onLeftClicked
        // restores.
        for (CollageInfo info : collageDataSource.getList()) {
            collagesBefore.add(new CollageInfo(info));
            nextId = Math.max(nextId, info.getId() + 1);
        }
        // Dragging or scaling the overlay updates the current media's rect at once. While no item
        // is current, the change is dropped.
        overlayHost = new CollageOverlay.Callback() {
            @Override
            public void onRectChanged(CollageOverlay overlay, RectF showRect) {
                if (currentCollage != null) {
                    currentCollage.getMediaObject().setShowRect(showRect);
                }
            }
        };
        return view;
    }

    /**
     * A picked medium is added at the time the add began; a null item opens the full picker.
     */
    private MediaPagerFragment.OnMediaSelectListener picker(final boolean video) {
        return new MediaPagerFragment.OnMediaSelectListener() {
            @Override
            public void onMediaClicked(MediaItem item) {
                if (item == null) {
                    SelectMediaActivity2.startForResult(getContext(), video, REQUEST_PICK);
                } else {
                    addCollage(item.media.getDataPath());
                }
            }
        };
    }

    @Override
    MediaPagerFragment.OnMediaSelectListener getMediaSource() {
        // The media source picks videos and the collage source picks pictures. Both lead into
        // addCollage.
        return picker(true);
    }

    @Override
    MediaPagerFragment.OnMediaSelectListener getCollageSource() {
        return picker(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // Only a successful pick under this request code adds an item, and its path comes from
            // the EXTRA_MEDIA extra.
            addCollage(data.getStringExtra(ExtPhotoActivity.EXTRA_MEDIA));
        }
    }

    /**
     * The new item shows from the add time for its own length (to the video's end at most), in the
     * middle of the frame, with its overlay ready to be moved.
     */
    private void addCollage(String path) {
        MediaObject media;
        try {
            media = new MediaObject(getContext(), path);
        } catch (MediaException e) {
            DialogToastUtils.showToast(getContext(), "", e.getMessage(), 0);
            return;
        }
        // The media length is seconds times 1000. Added at 2000 with 5.0 s of media on a 6000
        // timeline, the end is min(6000, 7000) = 6000.
        int end = Math.min(duration, addAt + Math.round(media.getDuration() * 1000));
        currentCollage = new CollageInfo(nextId++, media, addAt, end);
        showOverlay(currentCollage);
        // The overlay must exist first, because its initial rect becomes the media's rect.
        media.setShowRect(currentOverlay.getShowRect());
        // The timeline item has no text and carries the collage id, so later range lookups find
        // it.
        subtitleLine.addRect(addAt, end, "", currentCollage.getId());
        showCollageList();
        showCompleteState(addAt);
    }

    private void showOverlay(CollageInfo info) {
        // Any earlier overlay is removed and recycled first, which keeps a single overlay on the
        // container.
        removeOverlay();
        currentOverlay = new CollageOverlay(getContext());
        // A media without a rect yet keeps the overlay's own default rect.
        if (info.getMediaObject().getShowRect() != null) {
            currentOverlay.setShowRect(info.getMediaObject().getShowRect());
        }
        currentOverlay.setPicture(SpliceLayout.thumbnail(getContext(), info.getMediaObject()));
        currentOverlay.setCallback(overlayHost);
        fragmentContainer.addView(currentOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeOverlay() {
        if (currentOverlay != null) {
            fragmentContainer.removeView(currentOverlay);
            currentOverlay.recycle();
            currentOverlay = null;
        }
    }

    /**
     * Adding starts at the preview's position; an add running when playback ends closes there.
     */
    @Override
    void startAdding(boolean isAdd, int time) {
        // A positive time with an item in progress moves that item's end to the time and keeps its
        // start, on the model and on the timeline alike.
        if (time > 0 && currentCollage != null) {
            currentCollage.updateTime(currentCollage.getSubInfo().getStart(), time);
            subtitleLine.updateRange(currentCollage.getId(), currentCollage.getSubInfo().getStart(), time);
        } else if (isAdd) {
            addAt = editorHost.getCurrentPosition();
        }
    }

    /**
     * The overlay of an item being added is brought back for moving; a finished item selected on
     * the timeline is deleted.
     */
    @Override
    boolean selectOverlay(CollageOverlay ovl) {
        if (ovl == null || currentCollage == null) {
            return false;
        }
        // Being in the data source marks a finished item. After discarding it, the preview reloads
        // and the timeline is rebuilt, and false is returned so the overlay is not brought
        // forward.
        if (collageDataSource.getList().contains(currentCollage)) {
            discardCollage();
            editorHost.reload(false);
            refreshSubtitles();
            return false;
        }
        ovl.bringToFront();
        return true;
    }

    @Override
    void onItemSelected(int index) {
        // The index is looked up as an id, not as a list position.
        CollageInfo info = collageDataSource.getById(index);
        if (info != null) {
            currentCollage = info;
            showOverlay(info);
            subtitleLine.selectItem(info.getId());
            showAddState(info.getSubInfo().getStart());
        }
    }

    /**
     * The item goes into the edit at its overlay's place and its timeline range.
     */
    @Override
    void onCompleteClick() {
        if (currentCollage == null) {
            return;
        }
        // The timeline range may have been dragged, so it replaces the item's stored times. A null
        // range keeps them.
        int[] range = subtitleLine.getItemTime(currentCollage.getId());
        if (range != null) {
            currentCollage.updateTime(range[0], range[1]);
        }
        currentCollage.getMediaObject().setShowRect(currentOverlay.getShowRect());
        collageDataSource.add(currentCollage);
        // Once committed, the item is no longer current, so the overlay callback ignores further
        // rect changes.
        currentCollage = null;
        removeOverlay();
        resetAddState();
        refreshSubtitles();
        updateListVisibility();
        editorHost.reload(false);
    }

    @Override
    void onPlayClicked() {
        if (editorHost.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Cancel: the collages go back to what they were when the panel opened.
     */
    @Override
    void onLeftClicked() {
        removeOverlay();
        // The list is refilled in place, so holders of the data source's list see the restored
        // items.
        collageDataSource.getList().clear();
        collageDataSource.getList().addAll(collagesBefore);
        editorHost.reload(false);
        editorHost.onBack();
    }

    /**
     * The back key cancels, as the left button does.
     */
    @Override
    public int onBackPressed() {
        onLeftClicked();
        return 1;
    }

    @Override
    void onRightClicked() {
        // An item still being added is committed first, so confirming does not lose it.
        if (currentCollage != null && !collageDataSource.getList().contains(currentCollage)) {
            onCompleteClick();
        }
        removeOverlay();
        editorHost.onSure();
    }
}
