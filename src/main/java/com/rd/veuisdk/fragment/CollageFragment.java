/*
 * Abstract fragment that runs a collage editing panel. The panel has a scrollable timeline holding
 * a thumbnail line of collage time ranges, a horizontal list of added collages, and a media picker
 * shown while adding. The host activity must implement EditPlayer. onCreateView registers a player
 * listener; onViewCreated then reads the player duration, sizes the timeline, loads the video and
 * binds listeners, in that order, because layout needs the duration and binding needs every view
 * and the adapter. Timeline scrolls drive player seeks and the progress label, and player position
 * callbacks scroll the timeline back. The add/complete button dispatches on its own label, and the
 * abstract methods supply what adding, selecting, completing and playing do.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.VirtualVideo;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.CollageAdapter;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.data.source.CollageDataSource;
import com.rd.veuisdk.model.CollageInfo;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.CollageOverlay;
import com.rd.veuisdk.ui.ExportCallback;
import com.rd.veuisdk.ui.ScrollLayout;
import com.rd.veuisdk.ui.SubInfo;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.veuisdk.videoeditor.widgets.TimelineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineViewTouchListener;

import app.device.DensityUtils;

import java.util.ArrayList;

public abstract class CollageFragment extends BaseCollageFragment {
    protected ScrollLayout scrollLayout;
    /**
     * Player time restored by a later onPlayerPrepared when no collage is current; discardCollage
     * resets it to 0.
     */
    protected int currentPosition = 0;
    /**
     * Overlay of the collage being edited; discardCollage removes it from fragmentContainer and
     * recycles it, and onDestroy recycles it too.
     */
    protected CollageOverlay currentOverlay;
    protected EditPlayer editorHost;
    /**
     * Collage being edited; while subtitleSelected is set, updatePosition stretches its range end
     * to the playback time, and a drag on the thumbnail line writes new times to it on completion.
     */
    protected CollageInfo currentCollage;
    //DisplayMetrics
    private DisplayMetrics displayMetrics;
    //点播放，是不是需要自动添加
    protected boolean playPending = false;
    protected CollageOverlay.Callback overlayHost;

    private View mediaTypeView;
    private View recycleParentView;
    private RadioGroup mediaFormatGroup;
    private RadioButton videoRadio;
    private RadioButton photoRadio;
    private MediaPagerFragment mediaFragment;

    protected CollageDataSource collageDataSource;

    protected CollageAdapter collageAdapter;

    protected ThumbNailLine subtitleLine;

    private TextView titleView;
    private TextView progressText, addedText;
    private ImageView playStateView;
    private TimelineHorizontalScrollView timelineView;
    private Button addButton;
    private View editButton, deleteButton;
    private RecyclerView recyclerView;
    private int halfParentWidth = 0;
    /**
     * Falls back to 1000 until the host reports a duration; timeToPixels divides by it.
     */
    protected int duration = 1000;
    /**
     * False until the first onPlayerPrepared, which only sets it; each later prepare re-syncs the
     * timeline. Reset in onCreateView.
     */
    private boolean firstLoaded = false;
    private LinearLayout subtitleMediaLayout;
    /**
     * Result of subtitleLine.measureLine: index 0 is the line width and index 1 its height, both
     * used by layoutTimeline.
     */
    private int[] lineWidths;
    /**
     * Pixel size of the play button, subtracted from half the screen width to get the timeline's
     * half width.
     */
    private int playButtonSize;
    /**
     * True while a collage range is being extended by playback; see updatePosition and
     * onPlayerCompletion.
     */
    protected boolean subtitleSelected = false;
    protected ViewGroup collageContainer;
    /**
     * Panel height in pixels, turned into a fraction of the outer container in onCreateView, so
     * setDefaultHeight only takes effect if called before the view is created.
     */
    private int defaultHeight = 500;

    protected FrameLayout fragmentContainer;
    protected ViewGroup addLayout;
    private View hintView;

    /**
     * Keeps the thumbnail line aligned with the timeline's scroll offset on every scroll event.
     * Player seeks and label updates happen only when byManual is false, except that the end event
     * updates the label in every case.
     */
    private TimelineScrollListener timelineScrollListener = new TimelineScrollListener() {

        @Override
        public void onScrollEnd(View sc, int scrollX, int scrollY, boolean byManual) {
            int time = timelineView.getProgress();
            subtitleLine.setStartThumb(timelineView.getScrollX());
            if (!byManual) {
                editorHost.seekTo(time);
            }
            showProgress(time);
        }

        @Override
        public void onScrollProgress(View sc, int scrollX, int scrollY, boolean bByManual) {
            subtitleLine.setStartThumb(timelineView.getScrollX());
            if (!bByManual) {
                int time = timelineView.getProgress();
                editorHost.seekTo(time);
                showProgress(time);
            }
        }

        @Override
        public void onScrollBegin(View sc, int scrollX, int scrollY, boolean bByManual) {
            subtitleLine.setStartThumb(timelineView.getScrollX());
            if (!bByManual) {
                int time = timelineView.getProgress();
                // Pauses the player and resets the play icon before the seeks that follow in
                // onScrollProgress.
                pausePlayback();
                showProgress(time);
            }
        }
    };
    /**
     * Posted 100 ms after loadVideo, so the initial scroll to 0 and the subtitle refresh run after
     * onViewCreated returns; onDestroy removes it.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            seekToStart();
        }
    };
    /**
     * Only used to post updateRunnable; it handles no message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mediaFragment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed before seekTo(0) scrolls the timeline, so that final scroll cannot
        // reach timelineScrollListener or seek the player.
        editorHost.removePlayerListener(playerListener);
        handler.removeCallbacks(updateRunnable);
        timelineView.removeScrollListener(timelineScrollListener);
        subtitleLine.setSubtitleThumbNailListener(null);
        seekTo(0);
        mediaFragment = null;
        if (fragmentContainer != null) {
            fragmentContainer.removeAllViewsInLayout();
        }
        if (currentOverlay != null) {
            currentOverlay.recycle();
            currentOverlay = null;
        }
    }

    private EditPlayer.PlayerListener playerListener = new EditPlayer.PlayerListener() {

        @Override
        public void onPositionChanged(final int what, int arg1) {
            // The first argument is treated as the playback time and mirrored onto the timeline
            // and the label.
            updatePosition(what);
        }

        @Override
        public void onPlayerPrepared() {
            // Refreshed on every prepare so timeToPixels uses the newly prepared length;
            // layoutTimeline is not re-run here.
            duration = editorHost.getDuration();
            // The first prepare only sets the flag. Later prepares restore the timeline to the
            // current collage's start time, or to currentPosition when none is selected.
            if (!firstLoaded) {
                firstLoaded = true;
            } else {
                if (null != currentCollage) {
                    updatePosition(currentCollage.getSubInfo().getStart());
                } else
                    updatePosition(currentPosition);
            }
        }

        @Override
        public void onPlayerCompletion() {
            // When playback runs to the end with a range selected, the range is closed at the full
            // duration, then the timeline returns to 0.
            if (subtitleSelected) {
                playPending = true;
                startAdding(true, duration);
            }
            resetPlayback();
        }
    };

    private void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtitleSelected = false;
                pausePlayback();
                if (!selectOverlay(currentOverlay))
                    return;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The button's label is its state: showCompleteState sets it to complete, and the
                // reset and add-state helpers set it back to add. Any other text does nothing.
                String str = addButton.getText().toString();
                pausePlayback();
                if (str.equals(getString(R.string.add))) {
                    startAdding(true, 0);
                    showMediaPicker();
                } else if (str.equals(getString(R.string.complete))) {
                    onCompleteClick();
                }
            }
        });
        subtitleLine.setSubtitleThumbNailListener(new ExportCallback() {
            // Keeps the range from the last progress callback so onComplete can write it to
            // currentCollage, which must be non-null at that point.
            int start, end;

            @Override
            public void onProgress(int progress, int start, int end) {
                this.start = start;
                this.end = end;
            }

            @Override
            public void onComplete() {
                currentCollage.updateTime(this.start, this.end);
            }

            @Override
            public void onResult(boolean bSuccess, int nErrorValue) {

            }
        });

        collageAdapter.setOnItemClickListener(new OnItemClickListener<CollageInfo>() {
            @Override
            public void onItemClick(int position, CollageInfo item) {
                onItemSelected(item.getId());
            }
        });
        playStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to selectOverlay with the current overlay; unlike the edit button, it
                // neither clears subtitleSelected nor pauses.
                selectOverlay(currentOverlay);
            }
        });
        //时间线
        timelineView.addScrollListener(timelineScrollListener);
        timelineView.setViewTouchListener(new TimelineViewTouchListener() {
            @Override
            public void onActionMove() {

            }

            @Override
            public void onActionUp() {
                // On finger release the fling is stopped and the label shows the time at the
                // resting position.
                timelineView.stopScroll();
                int time = timelineView.getProgress();
                showProgress(time);

            }

            @Override
            public void onActionDown() {

            }

        });
    }

    /**
     * Swaps the add layout for the picker container, hides the list and title, and shows the
     * video/photo switch. The picker fragment is kept across calls until onDestroyView clears it,
     * and its listeners are set again each time. Video picks go to getMediaSource and photo picks
     * to getCollageSource. Tab switches inside the picker keep the radio group in step.
     */
    private void showMediaPicker() {
        addLayout.setVisibility(View.GONE);
        collageContainer.setVisibility(View.VISIBLE);
        videoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mediaFragment) {
                    mediaFragment.selectVideoTab();
                }
            }
        });
        photoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mediaFragment) {
                    mediaFragment.selectPhotoTab();
                }
            }
        });
        if (null == mediaFragment) {
            mediaFragment = MediaPagerFragment.newInstance();
        }
        // The picker opens on the tab matching the checked radio button.
        mediaFragment.setVideoFirst(mediaFormatGroup
                .getCheckedRadioButtonId() == R.id.rbVideo);
        mediaFragment
                .setChangeSizeListener(new MediaPagerFragment.OnChangeSizeListener() {

                    @Override
                    public void onChangeSizeClicked() {
                        // Toggles the panel between full-parent and default height.
                        scrollLayout.setEnableFullParent(!scrollLayout.isFullParent());

                    }
                });
        mediaFragment
                .setMediaActionListener(new MediaPagerFragment.OnMediaActionListener() {
                    @Override
                    public void onVideoSelected(MediaItem info) {
                        getMediaSource().onMediaClicked(info);

                    }

                    @Override
                    public void onPhotoSelected(MediaItem info) {
                        getCollageSource().onMediaClicked(info);

                    }

                    @Override
                    public void onTabSwitched(boolean isVideo) {
                        mediaFormatGroup.check(isVideo ? R.id.rbVideo
                                : R.id.rbPhoto);
                    }
                });
        addFragment(R.id.fragmentParent, mediaFragment);
        recycleParentView.setVisibility(View.GONE);
        mediaTypeView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    abstract MediaPagerFragment.OnMediaSelectListener getMediaSource();

    abstract MediaPagerFragment.OnMediaSelectListener getCollageSource();


    /**
     * Places the line so its start sits one timeline half width from the left, with half the
     * screen as right margin. Example: a 1080 px screen gives halfParentWidth 540, and a 40 px
     * play button makes the half width 500. If measureLine returns width 2000 and padding is 10,
     * the line is 2020 px wide with margins 490 and 530, and its frame is 3040 px.
     */
    private void layoutTimeline() {
        halfParentWidth = displayMetrics.widthPixels / 2;
        timelineView.setHalfParentWidth(halfParentWidth - playButtonSize);
        timelineView.setLineWidth(
                (lineWidths = subtitleLine.measureLine(duration, timelineView.getHalfParentWidth()))[0]);
        timelineView.setDuration(duration);
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(
                lineWidths[0] + subtitleLine.getpadding() * 2, lineWidths[1]);
        linearLayout
                .setMargins(timelineView.getHalfParentWidth() - subtitleLine.getpadding(), 0,
                        halfParentWidth - subtitleLine.getpadding(), 0);
        subtitleLine.setLayoutParams(linearLayout);
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(
                linearLayout.width + linearLayout.leftMargin
                        + linearLayout.rightMargin, linearLayout.height);
        frameLayout.setMargins(0, 0, 0, 0);
        subtitleMediaLayout.setLayoutParams(frameLayout);
        hintView.setVisibility(View.GONE);
    }

    private void resetPlayback() {
        seekTo(0);
        showProgress(0);
        playStateView.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Runs once from updateRunnable after loadVideo: scrolls to 0, aligns the thumbnail line, and
     * loads all collage ranges into the line and the list.
     */
    private void seekToStart() {
        updatePosition(0);
        subtitleLine.setStartThumb(timelineView.getScrollX());
        refreshSubtitles();
    }

    /**
     * Takes a pixel offset, not a time; updatePosition converts with timeToPixels first, and 0 is
     * the start either way.
     */
    private void seekTo(int time) {
        timelineView.scrollToPosition(time, true);
    }

    private void showProgress(int progress) {
        progressText.setText(TimeFormatter.format(progress));
    }

    /***************************************************
     * 抽象方法
     *******************************************/

    abstract void startAdding(boolean isAdd, int time);

    abstract boolean selectOverlay(CollageOverlay ovl);

    abstract void onItemSelected(int index);

    abstract void onCompleteClick();

    abstract void onPlayClicked();

    /***************************************************
     * 其他
     *******************************************/
    void resetAddState() {
        // Unlike hideEditControls and resetEditState, this also clears the selected range on the
        // thumbnail line.
        subtitleLine.clearCurrent();
        addButton.setText(R.string.add);
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    void hideEditControls() {
        deleteButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        addButton.setText(R.string.add);
    }

    void resetEditState() {
        editButton.setVisibility(View.GONE);
        addButton.setText(R.string.add);
        deleteButton.setVisibility(View.GONE);
    }


    void pausePlayback() {
        editorHost.pause();
        playStateView.setImageResource(R.drawable.edit_music_play);
    }

    void startPlayback() {
        editorHost.start();
        playStateView.setImageResource(R.drawable.edit_music_pause);
    }

    void showCollageList() {
        scrollLayout.setEnableFullParent(false);
        removeFragment(mediaFragment);
        updateListVisibility();
        mediaTypeView.setVisibility(View.GONE);
        collageContainer.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);

    }


    /**
     * Rebuilds the thumbnail line from the data source's current list, one SubInfo per collage in
     * list order, and reloads the adapter from the same list.
     */
    public void refreshSubtitles() {
        ArrayList<SubInfo> liSubInfo = new ArrayList<>();
        int size = collageDataSource.getList().size();
        for (int i = 0; i < size; i++) {
            liSubInfo.add(collageDataSource.getList().get(i).getSubInfo());
        }
        subtitleLine.setSubList(liSubInfo);
        collageAdapter
                .addAll(collageDataSource.getList(), -1);
    }

    /**
     * Selects the range at the given time and shows delete, with the button labelled add.
     */
    void showAddState(int time) {
        subtitleLine.selectAt(time);
        deleteButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.add);
    }

    /**
     * Selects the range at the given time and relabels the button complete, so its next click goes
     * to onCompleteClick.
     */
    void showCompleteState(int time) {
        subtitleLine.selectAt(time);
        deleteButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.complete);
    }


    /**
     * While a range is selected, first extends it to end at the given time, keeping its start.
     * Then scrolls the timeline to the matching pixel offset and updates the label.
     */
    public void updatePosition(int time) {
        if (subtitleSelected) {
            if (null != currentCollage) {
                SubInfo subInfo = currentCollage.getSubInfo();
                subtitleLine.updateRange(subInfo.getId(),
                        subInfo.getStart(), time);
            }
        }
        seekTo(timeToPixels(time));
        showProgress(time);
    }

    /**
     * Hook called by discardCollage with false; does nothing here.
     */
    public void onSelectionChanged(boolean selected) {

    }


    public void setDefaultHeight(int height) {
        this.defaultHeight = height;
    }


    /**
     * Shows the list when the adapter has any item, otherwise shows the title in its place.
     */
    void updateListVisibility() {
        if (collageAdapter.getCount() > 0) {
            recycleParentView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            recycleParentView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only while the picker container exists and is visible, which is between showMediaPicker
     * and showCollageList.
     */
    boolean isPanelVisible() {
        return null != collageContainer
                && collageContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Drops the collage being edited: removes and recycles its overlay, removes the collage from
     * the data source and its range from the line, resets position to 0, hides the edit controls
     * and returns to the list. Each part is skipped when its object is null.
     */
    void discardCollage() {
        if (null != currentOverlay) {
            fragmentContainer.removeView(currentOverlay);
            currentOverlay.recycle();
            currentOverlay = null;
        }
        if (null != currentCollage) {
            collageDataSource.remove(
                    currentCollage);
            subtitleLine.removeById(currentCollage.getSubInfo().getId());
            currentCollage = null;
        }
        subtitleLine.clearCurrent();
        currentPosition = 0;
        onSelectionChanged(false);
        currentOverlay = null;
        hideEditControls();
        showCollageList();
    }

    /***************************************************
     * 虚拟方法
     *******************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditPlayer; otherwise this cast throws
        // ClassCastException.
        editorHost = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wraps the collage infos held by the EditorConfig singleton; the adapter below is given
        // the same list.
        collageDataSource = new CollageDataSource(EditorConfig.getInstance().getCollageInfos());
        rootView = inflater.inflate(
                R.layout.fragment_collage_layout, container, false);
        scrollLayout = findView(R.id.collageScrollLayout);
        Rect rect = new Rect();
        container.getGlobalVisibleRect(rect);
        Rect rect1 = new Rect();
        //外层
        ((ViewGroup) container.getParent()).getGlobalVisibleRect(rect1);
        // Converts defaultHeight to a fraction of the outer parent's visible height, for example
        // 500 px over 1000 px gives 0.5. The container must be non-null and have a ViewGroup
        // parent.
        scrollLayout.setDefaultHeight(defaultHeight / (rect1.height() + 0f));
        addedText = findView(R.id.tvAdded);
        addedText.setVisibility(View.GONE);
        addLayout = findView(R.id.add_layout);
        collageContainer = findView(R.id.fragmentParent);
        collageContainer.setVisibility(View.GONE);
        firstLoaded = false;
        displayMetrics = DensityUtils.getDisplayMetrics();
        playButtonSize = getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
        hintView = findView(R.id.word_hint_view);
        progressText = findView(R.id.tvAddProgress);
        playStateView = findView(R.id.ivPlayerState);
        timelineView = findView(R.id.priview_subtitle_line);
        subtitleMediaLayout = findView(R.id.subtitleline_media);
        subtitleLine = findView(R.id.subline_view);
        // 拖动当前时间段循环播放
        subtitleLine.setEnableRepeat(true);
        addButton = findView(R.id.btn_add_item);
        editButton = findView(R.id.btn_edit_item);
        deleteButton = findView(R.id.btn_del_item);
        titleView = findView(R.id.tvTitle);

        // Removed in onDestroy, not onDestroyView.
        editorHost.addPlayerListener(playerListener);

        addButton.setText(R.string.add);

        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        collageAdapter = new CollageAdapter(
                addedText, collageDataSource.getList());
        collageAdapter
                .setTitleView(titleView);
        recyclerView.setAdapter(collageAdapter);
        mediaTypeView = findView(R.id.mediaTypeLayout);
        recycleParentView = findView(R.id.recycleParent);
        mediaFormatGroup = findView(R.id.rgFormat);
        videoRadio = findView(R.id.rbVideo);
        photoRadio = findView(R.id.rbPhoto);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Duration must be known before layoutTimeline, which measures the line from it.
        duration = editorHost.getDuration();
        timelineView.setScrollEnabled(true);
        subtitleLine.setCantouch(true);
        subtitleLine.setMoveItem(true);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.collage);
        layoutTimeline();
        //加载视频
        loadVideo(editorHost.getVirtualVideo());
        // Bound last, after every view and the adapter exist.
        bindListeners();
    }

    /**
     * 加载视频
     */
    private void loadVideo(VirtualVideo mVirtualVideo) {
        //-- 时间线
        subtitleLine.setVirtualVideo(mVirtualVideo);
        // Gives the line the width of both halves: the timeline half width plus half the screen.
        subtitleLine.setScreenWidth(timelineView.getHalfParentWidth() + halfParentWidth);
        handler.postDelayed(updateRunnable, 100);
    }

    /**
     * Maps a time to a pixel offset by multiplying it by thumb width divided by duration. For
     * example, with a ratio of 0.1, t = 2500 gives 250. The int cast drops any fraction.
     */
    private int timeToPixels(long t) {
        return (int) (t * (subtitleLine.getThumbWidth() / duration));
    }


}
