/*
 * Runs an editor screen where the user places, resizes, times and deletes rectangular erase
 * regions over a video, each held as an MOInfo whose player object is bound to the shared
 * VirtualVideo and view. Items load from EditorConfig into moInfoList, with clones kept in
 * backupList for discarding. The ThumbNailLine draws each item's time range keyed by its id, and
 * the TimelineHorizontalScrollView turns scroll offset into a play position for seeking. Adding
 * starts a new item at the pointer and shows a CropView over the player for its region; completing
 * fixes its end and puts it in the list. currentMoInfo, isAdding and isEditing are shared by the
 * click, scroll, drag and player callbacks, and leaving the page either stores the list in
 * EditorConfig or copies the backups back.
 */
package com.rd.veuisdk.fragment;

import com.rd.vecore.ae.MediaUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DensityUtils;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.DewatermarkObject;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.MOAdapter;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.crop.CropView;
import com.rd.veuisdk.data.loader.MaterialLoader;
import com.rd.veuisdk.demo.VideoEditAloneActivity;
import com.rd.veuisdk.fragment.y0.Refreshable;
import com.rd.veuisdk.model.MOInfo;
import com.rd.veuisdk.model.MaterialData;
import com.rd.veuisdk.ui.ExportCallback;
import com.rd.veuisdk.ui.SubInfo;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.ListUtils;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.veuisdk.videoeditor.widgets.TimelineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineViewTouchListener;

import java.util.ArrayList;

/**
 * The attached context must implement EditPlayer, because onAttach casts it, and onCreateView
 * needs that player to be ready when initPlayerView reads its video, view, container and duration.
 */
public class DewatermarkFragment extends BaseCollageFragment {
    private DisplayMetrics metrics;
    private LinearLayout subtitleMedia;
    private ThumbNailLine mThumbLine;
    private TimelineHorizontalScrollView mTimeLine;
    private VirtualVideoView videoView;
    private VirtualVideo mVirtualVideo;
    private ImageView playerStateIcon;
    private Refreshable finishListener;
    private ViewGroup mRecycleParent;
    private RecyclerView mRecyclerView;
    private View addLayout, osdMenuLayout;
    private RadioGroup mosaicRadio;
    private View deleteItem;
    private Button addItem, editItem;
    private TextView tvAddedCount, tvTitle;
    /**
     * Item being added, edited or selected, or null when none is. Most paths build it with new
     * MOInfo(listEntry) and bind it to the player; putItem later stores it back into moInfoList by
     * matching id.
     */
    private MOInfo currentMoInfo;
    /**
     * Maps the four radio buttons to materialList by fixed positions 0 to 3, the same order as
     * materialDrawableId, so materialList must hold at least four entries before any of them is
     * tapped.
     */
    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int id = view.getId();
            if (id == R.id.mosaic_square) {
                applyMaterial(materialList.get(0));
            } else if (id == R.id.mosaic_rect) {
                applyMaterial(materialList.get(1));
            } else if (id == R.id.osd_square) {
                applyMaterial(materialList.get(2));
            } else if (id == R.id.osd_rect) {
                applyMaterial(materialList.get(3));
            }
        }
    };
    private FrameLayout mPlayerLayout;
    private Context context;
    private View mHint;
    private MOAdapter moAdapter;
    private ArrayList<MOInfo> moInfoList = new ArrayList<>();
    // 进入页面时的备份，用于放弃修改时恢复
    private ArrayList<MOInfo> backupList = new ArrayList<>();
    /**
     * Deletes the selected item from the player, from moInfoList and from the thumb line, all by
     * its id, then clears the selection and returns the buttons to the idle add state.
     */
    private View.OnClickListener onDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //首先关闭播放
            pausePlayback();
            if (currentMoInfo != null) {
                currentMoInfo.getObject().removeFromPlayer();
                removItem(currentMoInfo.getIndex());
                currentMoInfo = null;
            }
            /**
             * update data to list
             */
            moAdapter.updateItems(moInfoList, tvAddedCount, -1);
            resetAddButton();
        }
    };
    private TextView tvProgress;
    private EditPlayer mEditPlayer;
    /**
     * Finger gestures on the timeline: down and move seek the player to the pointer, up only stops
     * the scroll and refreshes the time text.
     */
    private TimelineViewTouchListener mPriviewScrollListener = new TimelineViewTouchListener() {// 试图的点击手势

        @Override
        public void onActionUp() {// 手势松开
            mTimeLine.stopScroll();

            int position = mTimeLine.getProgress();
            updateTimeText(position);
            findInfoAt(position);
        }

        @Override
        public void onActionMove() {
            mEditPlayer.pause();
            // While a new item is being added, a finger move only pauses; seeking and the time
            // text are skipped.
            if (isAdding) {
                return;
            }
            // 获取当前时间轴的指示位置
            int position = mTimeLine.getProgress();
            mEditPlayer.seekTo(position);
            //显示时间轴位置信息
            updateTimeText(position);
            findInfoAt(position);
        }

        @Override
        public void onActionDown() {
            int position = mTimeLine.getProgress();
            mEditPlayer.seekTo(position);
            //显示时间轴位置信息
            updateTimeText(position);
            findInfoAt(position);
        }
    };
    /**
     * Receives drags of items on the thumb line. onProgress keeps the two values reported during
     * the drag, and onComplete converts them with MediaUtils.toSeconds and passes them to the
     * current item's setTimeline.
     */
    private ExportCallback subtitlePathListener = new ExportCallback() {
        private int mLeft;
        private int mTop;

        @Override
        public void onProgress(final int index, final int left, final int top) {
            // Records that an item was dragged, which makes onBackPressed show the confirm dialog
            // even when the list still equals the config.
            scrubbing = true;
            if (mEditPlayer != null) {
                mEditPlayer.pause();
            }
            mLeft = left;
            mTop = top;
        }

        @Override
        public void onResult(boolean isUniteXY, final int position) {
            //如果当前正在播放，则暂停
            if (mEditPlayer != null) {
                mEditPlayer.pause();
            }
            // The value reported here is an item id, so it is looked up against getIndex, not a
            // list position.
            int current = indexOfItem(position);
            // An unknown id (-1) returns early.
            if (current < 0 || current >= moInfoList.size()) {
                return;
            }
            MOInfo info = moInfoList.get(current);
            // A new MOInfo built from the list entry becomes the current item and is bound to the
            // player; the list entry itself stays in moInfoList.
            currentMoInfo = new MOInfo(info);
            try {
                currentMoInfo.getObject().bindPlayer(mVirtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // When the callback reports isUniteXY, the crop view is redrawn for the item at once,
            // keeping its saved rectangle.
            if (isUniteXY) {
                applyCurrentInfo(false);
            }
        }

        @Override
        public void onComplete() {
            if (mEditPlayer != null) {
                mEditPlayer.pause();
            }

            float x = MediaUtils.toSeconds(mLeft);
            float y = MediaUtils.toSeconds(mTop);
            if (currentMoInfo != null) {
                currentMoInfo.getObject().setTimeline(x, y, false);
            }
        }
    };
    /**
     * isHand separates finger scrolls from scrolls started in code; only the latter seek the
     * player here, since the touch listener already seeks on finger moves.
     */
    private TimelineScrollListener mTimelineScrollListener = new TimelineScrollListener() {

        @Override
        public void onScrollBegin(View v, int scrollX, int scrollY, boolean isHand) {
            // The thumb line is told the scroll offset on every event so its thumbnails stay
            // aligned with what is visible.
            mThumbLine.setStartThumb(mTimeLine.getScrollX());
            int position = mTimeLine.getProgress();
            if (!isHand) {
                if (mEditPlayer != null)
                    mEditPlayer.seekTo(position);
                updateTimeText(position);
            }
            findInfoAt(position);

        }

        @Override
        public void onScrollEnd(View v, int scrollX, int scrollY, boolean isHand) {

            int position = mTimeLine.getProgress();
            mThumbLine.setStartThumb(mTimeLine.getScrollX());
            // A scroll that ends without a finger, such as an animated scrollToPosition, leaves
            // the player paused at the final pointer position.
            if (!isHand) {
                if (mEditPlayer != null) {
                    mEditPlayer.pause();
                    mEditPlayer.seekTo(position);
                }
                updateTimeText(position);

                findInfoAt(position);
            }

        }

        @Override
        public void onScrollProgress(View v, int scrollX, int scrollY, boolean isHand) {

            //在时间轴滑动过程中，如果不是手势引起的，播放器需要移动
            int position = mTimeLine.getProgress();
            mThumbLine.setStartThumb(mTimeLine.getScrollX());
            if (!isHand) {
                if (mEditPlayer != null)
                    mEditPlayer.seekTo(position);
            }
            updateTimeText(position);
            findInfoAt(position);
        }
    };

    //当前正在添加状态
    private boolean isAdding = false;
    /**
     * True while the crop view and material menu are shown for currentMoInfo; onBackPressed and
     * onRightClicked branch on it first.
     */
    private boolean isEditing = false;
    /**
     * The add button's text is the mode switch: the add label starts a new item at the pointer,
     * the complete label ends the item being added at the current play position.
     */
    private View.OnClickListener onAddListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // All four materials must be loaded, since the radio buttons index materialList up to
            // position 3 and a new item takes position 0.
            if (materialList.size() < 4) {
                Log.e(tag, "onAddListener: recovering sub data ...");
                return;
            }
            //首先关闭播放
            if (mEditPlayer != null && mEditPlayer.isPlaying()) {
                pausePlayback();
            }
            String text = addItem.getText().toString();
            if (text.equals(context.getString(R.string.add))) {
                // A current item left open from before is committed first, so starting a new one
                // does not drop it.
                if (currentMoInfo != null) {
                    finishAdding();
                }
                int position = mTimeLine.getProgress();
                isAdding = true;
                currentMoInfo = new MOInfo();
                try {
                    currentMoInfo.getObject().bindPlayer(mVirtualVideo, videoView);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                // The random id is the key shared by the item and its thumb-line rectangle; every
                // later lookup, update and removal uses it.
                currentMoInfo.setIndex(ViewUtils.getRandomId());
                // The new item runs from the pointer to the end of the video, while its thumb
                // rectangle is only 10 long; onPositionChanged stretches that rectangle to the
                // play head during playback.
                currentMoInfo.setRange(position, MediaUtils.toMillis(videoView.getDuration()), false);
                mThumbLine.addRect(position, position + 10, "",
                        currentMoInfo.getIndex());
                //状态转换
                addItem.setText(R.string.complete);

                MaterialData material = materialList.get(0);
                // setLength stores the material id on the item; findMaterial and
                // checkMaterialRadio read it back through getLength.
                currentMoInfo.setLength(material.id);
                enterEditMode();
            } else if (text.equals(context.getString(R.string.complete)) && currentMoInfo != null) {
                // The video view reports its position in seconds; finishEditAt converts it to
                // milliseconds with toMillis.
                finishEditAt(videoView.getCurrentPosition());
            }
        }
    };
    // 与 materialList 顺序对应的单选按钮
    private int[] materialDrawableId = {R.id.mosaic_square, R.id.mosaic_rect, R.id.osd_square, R.id.osd_rect};

    /**
     * Arguments are left empty; the fragment takes its data from the attached EditPlayer and from
     * EditorConfig.
     */
    public static DewatermarkFragment newInstance() {
        DewatermarkFragment fragment = new DewatermarkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Acts as the cancel button while adding, since finishEdit relabels it: the current item is
     * removed by id from the list and thumb line, and the selection is cleared.
     */
    private View.OnClickListener onEditListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //首先关闭播放
            pausePlayback();
            if (currentMoInfo != null) {
                removItem(currentMoInfo.getIndex());
                currentMoInfo = null;
            }
            resetAddButton();
        }
    };
    /**
     * Pixel size of the play-state button, subtracted from half the screen width so the timeline's
     * center lines up beside the button.
     */
    private int padding = 0;
    /**
     * 播放状态按钮点击监听事件
     */
    private View.OnClickListener subtitlePlayStateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEditPlayer.isPlaying()) {
                pausePlayback();
            } else {
                long current = mEditPlayer.getCurrentPosition();
                // A position within 300 ms of the end restarts playback from 0; for example, with
                // a 10000 ms video and the pointer at 9800, play seeks to 0 first.
                if (Math.abs(current - mEditPlayer.getDuration()) < 300) {
                    mEditPlayer.seekTo(0);
                }
                // An item selected for editing is committed before playing; a new item being added
                // stays open, because playback is what stretches its range.
                if (currentMoInfo != null && !isAdding) {
                    // 完成编辑并添加到缩略条
                    finishAdding();
                }
                applyAndPlay();
            }
        }
    };
    /**
     * The crop rectangle the selected item had when it was shown; finishAdding compares the crop
     * view against it and stores the view's rectangle only if it moved.
     */
    private RectF cropRect = null;
    private ArrayList<MaterialData> materialList = new ArrayList<>();
    private CropView cropView;
    /**
     * Carries the delayed playerTask that fills the thumb line once the video is ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    private void finishAdding() {
        // The thumb line keys items by id; a null range means the thumb line has no such
        // item, so the add is rolled back.
        int[] times = mThumbLine.getItemTime(currentMoInfo.getIndex());
        if (null != times) {
            // Only a crop rectangle that differs from the one captured at selection time is
            // written to the item, so an untouched selection keeps its stored rectangle.
            RectF mCropF = cropView.getCropF();
            if (mCropF != null && cropRect != null && !mCropF
                    .equals(cropRect)) {
                currentMoInfo.setShowRect(new RectF(mCropF));
            }
            cropRect = null;
            // The item is committed with the end time the thumb line holds for it, converted with
            // toSeconds because seekAndFinish takes seconds.
            float rectF = MediaUtils.toSeconds(times[1]);
            seekAndFinish(rectF);
        } else {
            isAdding = false;
            /**
             * 当前编辑事件流程出错
             * 恢复状态
             */
            resetAddButton();
            mThumbLine.clearCurrent();
            currentMoInfo = null;
        }
    }

    private int halfScreenWidth = 0;
    /**
     * Result of measureLine: index 0 is the thumb strip width and index 1 its height, both in
     * pixels.
     */
    private int[] dimen;

    /**
     * Sizes the thumb strip from the duration and pads it with margins equal to half the visible
     * width, so both time 0 and the end can scroll under the center pointer. For example, a 1080
     * px wide screen gives halfScreenWidth 540, and with a padding of 40 the timeline's half width
     * is 500.
     */
    private void initializeTimeLine() {
        halfScreenWidth = metrics.widthPixels / 2;
        mTimeLine.setHalfParentWidth(halfScreenWidth - padding);
        dimen = mThumbLine.measureLine(duration, mTimeLine.getHalfParentWidth());
        //设置每一小段的宽度
        mTimeLine.setLineWidth(dimen[0]);
        //时间轴的总长度
        mTimeLine.setDuration(duration);

        //设置缩略条的宽度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                dimen[0] + mThumbLine.getpadding() * 2, dimen[1]);
        //设置缩略条特有位置
        layoutParams.setMargins(mTimeLine.getHalfParentWidth() - mThumbLine.getpadding(), 0,
                halfScreenWidth - mThumbLine.getpadding(), 0);
        mThumbLine.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin, layoutParams.height);
        layoutParams2.setMargins(0, 0, 0, 0);
        subtitleMedia.setLayoutParams(layoutParams2);
        mHint.setVisibility(View.GONE);
    }

    /**
     * Cancels the current edit: an item already in moInfoList gets its thumb rectangle back
     * through replace, a new item has its rectangle removed, and its effect is refreshed with
     * false before the selection is cleared.
     */
    private void resetAdd() {
        if (currentMoInfo != null) {
            if (containsItem(currentMoInfo.getIndex())) {
                mThumbLine.replace(currentMoInfo.getIndex(), "");
            } else {
                mThumbLine.removeById(currentMoInfo.getIndex());
            }
            currentMoInfo.getObject().refresh(false);
            currentMoInfo = null;
        }
        showAddMenu();
        // Runs the touch-up handling again to sync the time text with the pointer after the menus
        // change.
        mPriviewScrollListener.onActionUp();
        //隐藏裁剪区域
        hideCropView();
    }

    private void showAddMenu() {
        if (osdMenuLayout.getVisibility() == View.VISIBLE) {
            osdMenuLayout.setVisibility(View.GONE);
        }
        if (addLayout.getVisibility() != View.VISIBLE) {
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    // 缩略条上的元素被拖动过
    private boolean scrubbing = false;

    /**
     * Puts the pointer at the end after playback completes: scrolling by the full thumb width
     * reaches the last position, and the time text shows the duration.
     */
    private void resetTimeLine() {

        scrollTo((int) mThumbLine.getThumbWidth());

        updateTimeText(duration);

        playerStateIcon.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Returns -1 when it only left edit mode, 1 when nothing changed and the page may close, and 0
     * when the confirm dialog was shown; onLeftClicked refreshes the host only on 1.
     */
    @Override
    public int onBackPressed() {
        if (isEditing) {
            /**
             * 如果当前处于编辑状态
             * 则需要改变图标状态
             */
            resetAdd();
            isEditing = false;
            moAdapter.updateItems(moInfoList, tvAddedCount, -1);
            resetAddButton();
            updateListVisibility();
            /**
             * 获取当前指针指向的MoInfo
             */
            MOInfo info = findInfoAt(mTimeLine.getProgress());
            if (null != info) {
                info.getObject().bindVirtualVideo(mVirtualVideo);
            }

            /**
             * 改变当前状态
             */
            isAdding = false;
            return -1;
        } else {
            // Leaves without asking only when the list equals the config's list and no thumb item
            // was dragged.
            if (ListUtils.isEquals(moInfoList, EditorConfig.getInstance().getMOInfos())
                    && !scrubbing) {
                togglePlayback(false);
                return 1;
            } else {
                showExitDialog();
                return 0;
            }
        }
    }

    @Override
    void onLeftClicked() {
        if (onBackPressed() == 1) {
            finishListener.refresh();
        }
    }

    /**
     * The confirm action depends on state: in edit mode it finishes the edit behind a progress
     * dialog, with an open item outside edit mode it commits that item, and otherwise it saves
     * everything and leaves.
     */
    @Override
    void onRightClicked() {
        if (isEditing) {
            // Passing the video length in milliseconds as the suggestion makes applyEditRange set
            // the item's timeline with it, and false keeps the thumb rectangle at 10 from the
            // start.
            showLoadingAndFinish(MediaUtils.toMillis(videoView.getDuration()), false);
            if (isAdding) {
                mThumbLine.selectItem(currentMoInfo.getIndex());
                long start = currentMoInfo.getStart();
                // A new item gets a 5-long thumb rectangle and playback starts, so
                // onPositionChanged grows the rectangle as the video plays.
                mThumbLine.updateRange(currentMoInfo.getIndex(), start, 5L + start);
                startPlayback();
            } else {
                currentMoInfo = null;
                resetAddButton();
                updateListVisibility();
                moAdapter.updateItems(moInfoList, tvAddedCount, -1);
            }
        } else if (currentMoInfo != null) {
            finishAdding();
        } else {
            saveAndExit();
            finishListener.refresh();
        }
    }

    private void showExitDialog() {
        // Cancel only closes the dialog; sure discards every change made on this page.
        DialogToastUtils.createConfirmDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                },
                context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Reloads from EditorConfig without replacing the backups, so
                        // togglePlayback(false) copies the entry-time backups over the reloaded
                        // items.
                        loadItems(false);
                        if (null != editListener)
                            editListener.onEdit(1);
                        togglePlayback(false);
                        dialog.dismiss();
                        finishListener.refresh();
                    }
                }, false, null).show();
    }

    /**
     * initializeView must run before initPlayerView, which uses the views it finds, such as the
     * hint, the menus and the thumb line.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_osd_layout, container, false);
        initializeView();
        initPlayerView();
        return rootView;
    }

    /**
     * Click, scroll and touch listeners are attached here, after both init steps have created the
     * views and player state they use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateListVisibility();
        moAdapter.updateItems(moInfoList, tvAddedCount, -1);
        findView(R.id.mosaic_square).setOnClickListener(radioClickListener);
        findView(R.id.mosaic_rect).setOnClickListener(radioClickListener);
        findView(R.id.osd_square).setOnClickListener(radioClickListener);
        findView(R.id.osd_rect).setOnClickListener(radioClickListener);
        playerStateIcon.setOnClickListener(subtitlePlayStateListener);
        mTimeLine.addScrollListener(mTimelineScrollListener);
        mTimeLine.setViewTouchListener(mPriviewScrollListener);
    }

    /**
     * Switches to the crop menu for currentMoInfo: the player is paused, the radio for its
     * material is checked and the crop view is drawn from its saved rectangle.
     */
    private void enterEditMode() {
        isEditing = true;
        //停止预览
        if (null != mEditPlayer) {
            mEditPlayer.pause();
        }
        addLayout.setVisibility(View.GONE);
        checkMaterialRadio(currentMoInfo.getLength());
        osdMenuLayout.setVisibility(View.VISIBLE);
        applyCurrentInfo(false);
        updateListVisibility();
    }

    /**
     * togglePlayback(true) commits the current item into moInfoList before that list is written to
     * EditorConfig.
     */
    public void saveAndExit() {
        togglePlayback(true);
        EditorConfig.getInstance().setMOInfos(moInfoList);
    }

    private void showSelectedItem() {
        //1、停止预览播放
        if (null != mEditPlayer) {
            mEditPlayer.pause();
        }
        //2、取出当前MO所使用的裁剪矩形
        cropRect = currentMoInfo.getShowRect();
        //3、显示裁剪区域
        applyCurrentInfo(false);
        /**
         *4、
         *更新列表的显示状态
         */
        updateListVisibility();
    }

    /**
     * finishEdit runs at once and dismisses the progress dialog itself at its end.
     */
    private void showLoadingAndFinish(final int suggestion, final boolean allowAlter) {
        DialogToastUtils.showProgressDialogById(context, R.string.isloading);
        finishEdit(suggestion, allowAlter);
    }

    private void pausePlayback() {
        mEditPlayer.pause();
        setPlayIcon(R.drawable.edit_music_play);
    }

    /**
     * The crop view's rectangle is written to the current item and its effect refreshed, so
     * playback shows the region as drawn.
     */
    private void applyAndPlay() {
        if (currentMoInfo != null) {
            RectF mCropF = cropView.getCropF();
            currentMoInfo.setShowRect(mCropF);
            currentMoInfo.getObject().refresh(true);
        }
        startPlayback();

    }

    private void startPlayback() {
        mEditPlayer.start();
        setPlayIcon(R.drawable.edit_music_pause);
    }

    private void resetAddButton() {
        addItem.setText(R.string.add);
        editItem.setVisibility(View.GONE);
        deleteItem.setVisibility(View.GONE);
    }

    private void hideCropView() {
        cropView.setVisibility(View.GONE);
    }

    /**
     * The item list shows only when items exist and no edit is in progress; otherwise the title
     * takes its place.
     */
    private void updateListVisibility() {
        if (moInfoList.size() > 0 && !isEditing) {
            tvTitle.setVisibility(View.GONE);
            mRecycleParent.setVisibility(View.VISIBLE);
        } else {
            mRecycleParent.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Player container size in pixels, read in initPlayerView; scaleRect multiplies normalized
     * rectangles by these and the crop view is bounded by them.
     */
    private int baseWidth = 1024, baseHeight = 1024;

    /**
     * 视频播放组件初始化结束之后需要做的
     */
    private void initPlayerView() {
        // The video, view, container and duration all come from the host player, so it must be
        // ready before this runs.
        mVirtualVideo = mEditPlayer.getVirtualVideo();
        mPlayerLayout = mEditPlayer.getPlayerContainer();
        videoView = mEditPlayer.getVideoView();
        duration = mEditPlayer.getDuration();
        isAdding = false;

        baseWidth = mPlayerLayout.getWidth();
        baseHeight = mPlayerLayout.getHeight();

        // The crop view is added on top of the player container and stays hidden until an item is
        // selected or added.
        cropView = new CropView(context);
        cropView.setOverlayShadowColor(0);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        mPlayerLayout.addView(cropView);
        mHint.setVisibility(View.VISIBLE);
        osdMenuLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);

        // Backups are taken only here, at page entry, so discarding restores the state the page
        // started from.
        loadItems(true);
        //初始化时间轴
        initializeTimeLine();
        setPlayIcon(R.drawable.edit_music_play);
        addItem.setText(R.string.add);
        if (null != mEditPlayer) {
            mEditPlayer.addPlayerListener(mPlayerListener);
            mEditPlayer.setAutoRepeat(false);
        }
        //时间轴的可编辑转换
        mThumbLine.setCantouch(true);
        //缩略条上一个元素是否可以移动
        mThumbLine.setMoveItem(true);
        // Fills materialList, which the radio buttons, the add button and the icon lookup all
        // index.
        materialAdapter.load(getContext(), materialList);
    }

    private MaterialLoader materialAdapter;

    /**
     * 初始化控件
     */
    private void initializeView() {
        mosaicRadio = (RadioGroup) findView(R.id.rgMosaic);
        tvTitle = (TextView) findView(R.id.tvTitle);
        mRecycleParent = (ViewGroup) findView(R.id.recycleParent);
        tvAddedCount = (TextView) findView(R.id.tvAdded);
        mRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        //设置适配器显示效果
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        //设置标题
        tvTitle.setText(R.string.dewatermark);
        //设置适配器动画效果
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //初始化适配器
        moAdapter = new MOAdapter(getContext());
        //设置适配器监听事件
        moAdapter.setOnItemClickListener(new OnItemClickListener<MOInfo>() {
            // Selecting a list item pauses playback, moves the player and the pointer to the
            // item's start, selects its thumb rectangle, shows the delete button and opens it for
            // editing.
            @Override
            public void onItemClick(int position, MOInfo info) {
                /**
                 * 1、如果正在播放，则停止
                 */
                if (mEditPlayer.isPlaying()) {
                    mEditPlayer.pause();
                }
                /**
                 * 2、指针指向所选取的开始位置
                 */
                mEditPlayer.seekTo((int) info.getStart());
                seekTimeLine((int) info.getStart());
                /**
                 * 3、Deep Clone一个子对象
                 */
                currentMoInfo = new MOInfo(info);
                mThumbLine.selectItem(currentMoInfo.getIndex());
                deleteItem.setVisibility(View.VISIBLE);
                resumeInfo(currentMoInfo);
            }
        });
        moAdapter.setListener(new MOAdapter.PositionCallback() {
            @Override
            public int getIconRes(int materialId) {
                return getIconResource(materialId);
            }
        });
        //将适配器绑定到列表中
        mRecyclerView.setAdapter(moAdapter);
        // The add and edit buttons change text with the mode, and their click handlers read that
        // text back to decide what to do.
        addItem = (Button) findView(R.id.btn_add_item);
        editItem = (Button) findView(R.id.btn_edit_item);
        deleteItem = findView(R.id.btn_del_item);
        tvProgress = (TextView) findView(R.id.tvAddProgress);
        addLayout = findView(R.id.add_layout);
        osdMenuLayout = findView(R.id.osd_menu_layout);
        playerStateIcon = (ImageView) findView(R.id.ivPlayerState);
        padding = context.getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
        addItem.setOnClickListener(onAddListener);
        editItem.setOnClickListener(onEditListener);
        //初始化时间轴
        mTimeLine = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        mTimeLine.setScrollEnabled(true);
        /**
         * 缩略条的整体区域
         */
        subtitleMedia = (LinearLayout) findView(R.id.subtitleline_media);
        mThumbLine = (ThumbNailLine) findView(R.id.subline_view);
        // Item drags on the thumb line are reported to subtitlePathListener.
        mThumbLine.setEnableRepeat(true);
        mThumbLine.setSubtitleThumbNailListener(subtitlePathListener);
        mHint = findView(R.id.word_hint_view);
        deleteItem.setOnClickListener(onDeleteListener);
        metrics = DensityUtils.getDisplayMetrics();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "OSDFragment";
        tag = getString(R.string.dewatermark);
        // The loader is created here so initPlayerView, which runs later from onCreateView, can
        // fill materialList with it.
        materialAdapter = new MaterialLoader();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host context doubles as the EditPlayer; a context that does not implement it throws
        // ClassCastException here.
        mEditPlayer = (EditPlayer) context;
    }

    public void setFinishListener(Refreshable finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * 从配置中加载已有的MoInfo
     *
     * @param initializeHistory 是否同时记录备份
     */
    private void loadItems(final boolean initializeHistory) {
        // Items are the config's own objects, marked unchanged in place; only the backup holds clones.
        moInfoList.clear();
        if (initializeHistory) {
            backupList.clear();
        }
        ArrayList<MOInfo> items = EditorConfig.getInstance().getMOInfos();
        moInfoList.clear();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            MOInfo info = items.get(i);
            info.clearChanged();
            moInfoList.add(info);
            if (initializeHistory) {
                // Backups are clones, while moInfoList holds the config's own objects, so a
                // discard copies the clones back into those objects.
                backupList.add(info.clone());
            }
        }
    }

    /**
     * The parameter is an item id, matched against getIndex.
     */
    private void removItem(final int thumbPosition) {
        MOInfo info = null;
        int i = 0, size = moInfoList.size();
        for (; i < size; i++) {
            // Items are matched by id, which serves as their key on the thumb line; the
            // first match is removed.
            if (moInfoList.get(i).getIndex() == thumbPosition) {
                info = moInfoList.remove(i);
                break;
            }
        }
        if (null != info) {
            mThumbLine.removeById(info.getIndex());
            info.getObject().removeFromPlayer();
            // The view is refreshed so the removed effect disappears from the current frame.
            videoView.refresh();
        }
        /**
         * update add layout
         */
        updateListVisibility();
        hideCropView();
    }

    /**
     * get item in item list used id key
     *
     * @param startTime
     * @return
     */
    private int indexOfItem(final int startTime) {
        int index = -1;
        for (int i = 0; i < moInfoList.size(); i++) {
            if (startTime == moInfoList.get(i).getIndex()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Position of the material with the given id in materialList, or -1; checkMaterialRadio maps
     * that position to a radio button.
     */
    private int indexOfMaterial(final int mid) {
        int index = -1;
        for (int i = 0, size = materialList.size(); i < size; i++) {
            if (mid == materialList.get(i).id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * First material with the given id, or null when none has it.
     */
    private MaterialData findMaterial(final int mid) {
        MaterialData material = null;
        for (MaterialData entry : materialList) {
            if (entry.id == mid) {
                material = entry;
                break;
            }
        }
        return material;
    }

    /**
     * Chooses the icon by erase mode and shape, counting a material as square only when x divided
     * by y is exactly 1. For example, x 2 and y 1 give 2, so a mosaic material gets the rectangle
     * icon; an unknown id falls back to the mosaic square icon.
     */
    private int getIconResource(final int materialID) {
        MaterialData material = findMaterial(materialID);
        int resId;
        if (material != null) {
            if (material.getEraseMode() == DewatermarkObject.EraseMode.mosaic) {
                if (material.x / material.y == 1.0f) {
                    resId = R.drawable.mosaic_square_n;
                } else {
                    resId = R.drawable.mosaic_rectangle_n;
                }
            } else {
                if (material.x / material.y == 1.0f) {
                    resId = R.drawable.osd_square_n;
                } else {
                    resId = R.drawable.osd_rectangle_n;
                }
            }
        } else {
            resId = R.drawable.mosaic_square_n;
        }
        return resId;
    }

    /**
     * Scrolls the timeline so the pointer sits at the given time in milliseconds and shows that
     * time.
     */
    private void seekTimeLine(final int pos) {
        int x = timeToPixel(pos);
        scrollTo(x);
        updateTimeText(pos);
    }

    private void scrollTo(final int x) {
        mTimeLine.scrollToPosition(x, true);
    }

    /**
     * Checks the radio button for a material only when it is one of the first four entries of
     * materialList.
     */
    private void checkMaterialRadio(final int mid) {
        int index = indexOfMaterial(mid);
        if (index >= 0) {
            if (index < materialDrawableId.length) {
                mosaicRadio.check(materialDrawableId[index]);
            }
        }
    }

    private void updateTimeText(final int progress) {
        tvProgress.setText(TimeFormatter.format(progress));
    }

    /**
     * Icon changes are skipped while the fragment is not attached.
     */
    public void setPlayIcon(final int p) {
        if (!attached) {
            return;
        }
        if (playerStateIcon != null) {
            playerStateIcon.setImageResource(p);
        }
    }

    /**
     * 结束编辑事件阶段
     *
     * @param suggestion
     */
    private void finishEdit(final int suggestion, final boolean isholdpen) {
        // The drawn rectangle is saved before either branch, so both keep the region the user set.
        currentMoInfo.setShowRect(cropView.getCropF());
        if (isAdding) {
            hideCropView();
            int startTime = (int) currentMoInfo.getStart();
            applyEditRange(suggestion, isholdpen);
            videoView.refresh();
            //主动seek
            mEditPlayer.seekTo(startTime);
            addItem.setText(R.string.complete);
            editItem.setText(R.string.cancel);
            editItem.setVisibility(View.VISIBLE);
        } else {
            //结束编辑模式，进入缩略图模式
            mThumbLine.clearCurrent();
            refreshSubtitleLine(false);

            videoView.refresh();
        }
        //当前编辑事件结束，显示添加面板
        showAddMenu();
        isEditing = false;
        DialogToastUtils.dismissProgressDialog();
    }

    /**
     * 应用当前子事件编辑页面
     *
     * @param isFromApply
     */
    private void applyCurrentInfo(final boolean isFromApply) {
        showCropFor(currentMoInfo, isFromApply);
    }

    /**
     * The list entry is bound and then removed from the player, and a new MOInfo built from it is
     * bound in its place, so only the item being edited is applied while the list still holds the
     * entry until putItem replaces it.
     */
    private void resumeInfo(final MOInfo info) {
        if (info != null) {
            isAdding = false;
            try {
                info.getObject().bindPlayer(mVirtualVideo,
                        videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            info.getObject().removeFromPlayer();

            videoView.refresh();
            currentMoInfo = new MOInfo(info);
            try {
                currentMoInfo.getObject().bindPlayer(mVirtualVideo,
                        videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            showSelectedItem();
        }
    }

    /**
     * With refreshPlayer true the player is restarted and every thumb rectangle redrawn; with
     * false only the current item is refreshed and stored.
     */
    private void refreshSubtitleLine(final boolean refreshPlayer) {
        hideCropView();
        refreshMoInfo(refreshPlayer);
        if (refreshPlayer)
            mThumbLine.refreshAll();
    }

    /**
     * Refreshes the current item's effect and stores it in moInfoList by id; stop then start makes
     * the player pick up the change.
     */
    private void refreshMoInfo(final boolean refreshPlayer) {
        if (currentMoInfo != null) {
            currentMoInfo.getObject().refresh(true);
            hideCropView();
            if (refreshPlayer && mEditPlayer != null) {
                mEditPlayer.stop();
                mEditPlayer.start();
            }
            /**
             * put to manager
             */
            putItem(currentMoInfo);
        }
    }

    /**
     * Takes a play position in seconds and converts it to milliseconds. If after setTimelineTo the
     * start is no longer before the end, for example when complete is pressed without the play
     * head moving past the start, the thumb rectangle is removed and the item is not added.
     */
    private void finishEditAt(final float pos) {
        if (null != currentMoInfo) {
            //停止当前的播放
            pausePlayback();
            currentMoInfo.setTimelineTo((long) MediaUtils.toMillis(pos));
            if (currentMoInfo.getStart() < currentMoInfo.getEnd()) {
                mThumbLine.updateRange(currentMoInfo.getIndex(),
                        currentMoInfo.getStart(), currentMoInfo.getEnd());
                mThumbLine.clearCurrent();
                putItem(currentMoInfo);
            } else {
                mThumbLine.removeById(currentMoInfo.getIndex());
            }
            updateListVisibility();
            moAdapter.updateItems(moInfoList, tvAddedCount, -1);
            currentMoInfo = null;
        }
        isAdding = false;
        resetAddButton();
    }

    /**
     * Like finishEditAt, but without the start-before-end check, and it stores the item through
     * refreshMoInfo, which also refreshes its effect.
     */
    private void seekAndFinish(final float pos) {
        if (null != currentMoInfo) {
            pausePlayback();
            currentMoInfo.setTimelineTo(MediaUtils.toMillis(pos), false);
            mThumbLine.updateRange(currentMoInfo.getIndex(),
                    currentMoInfo.getStart(), currentMoInfo.getEnd());
            mThumbLine.clearCurrent();
            refreshMoInfo(false);
            updateListVisibility();
            moAdapter.updateItems(moInfoList, tvAddedCount, -1);
            currentMoInfo = null;
        }
        isAdding = false;
        resetAddButton();
    }

    /**
     * True when any item has the given id.
     */
    private boolean containsItem(final int startTime) {
        boolean contains = false;
        for (int i = 0; i < moInfoList.size(); i++) {
            if (moInfoList.get(i).getIndex() == startTime) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 已存在则替换，否则添加
     *
     * @param info
     */
    private void putItem(final MOInfo info) {
        // Items are matched by id, so a new MOInfo built from a list entry replaces that entry at
        // the same position.
        int index = indexOfItem(info.getIndex());
        if (index > -1) {
            moInfoList.set(index, info);
        } else {
            moInfoList.add(info);
        }
    }

    /**
     * 完成编辑的流程
     *
     * @param suggestion
     * @param isholdpen
     */
    private void applyEditRange(final int suggestion, final boolean isholdpen) {
        if (null == currentMoInfo) {
            return;
        }
        mThumbLine.setIsAdding(isAdding);
        pausePlayback();
        if (-1 == suggestion) {
            int[] times = mThumbLine.getItemTime(
                    currentMoInfo.getIndex());
            if (null != times) {
                currentMoInfo.setRange(times[0], times[1], false);
            }
        } else {
            currentMoInfo.setTimelineTo(suggestion < 0 ? mEditPlayer
                    .getCurrentPosition() : suggestion, false);
        }
        refreshSubtitleLine(false);
        int start = (int) currentMoInfo.getStart();
        mThumbLine.updateRange(currentMoInfo.getIndex(),
                start, isholdpen ? (int) currentMoInfo.getEnd() : (start + 10));
        // An item already in the list keeps its thumb rectangle through replace; a new one has it
        // removed.
        if (containsItem(currentMoInfo.getIndex())) {
            //事件在列表中已经展现
            mThumbLine.replace(currentMoInfo.getIndex(), "");
        } else {
            mThumbLine.removeById(currentMoInfo.getIndex());
        }
    }

    /**
     * Converts milliseconds to pixels along the thumb strip; the local duration is the strip
     * width. For example, a 3000 px strip over a 10000 ms video puts 2500 ms at 750 px.
     */
    private int timeToPixel(final long time) {
        float duration = mThumbLine.getThumbWidth();
        return (int) (time * (duration / (float) this.duration));
    }

    private void showCropFor(final MOInfo info, final boolean isFromApplyBtn) {

        // getLength carries the material id, which selects the erase mode and default rectangle.
        showCrop(findMaterial(info.getLength()), info, isFromApplyBtn);
    }

    /**
     * An empty saved rectangle starts from the material's default rectangle and sets the type with
     * it. With a saved rectangle, the apply-button path resets to the default, while other paths
     * keep the saved rectangle, re-fitted around its center to at least 75 dp and to the
     * material's shape.
     */
    private void showCrop(final MaterialData material, final MOInfo info, final boolean isFromApplyBtn) {
        RectF cropF;
        if (info.getShowRect().isEmpty()) {
            cropF = new RectF(material.defaultRect);
            try {
                info.getObject().setType(material.getEraseMode(), material.defaultRect);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            scaleRect(cropF);
        } else {
            try {
                info.getObject().setType(material.getEraseMode());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            RectF defaultF = info.getShowRect();
            if (isFromApplyBtn) {
                cropF = new RectF(material.defaultRect);
                scaleRect(cropF);
            } else {
                cropF = new RectF(defaultF);
                scaleRect(cropF);
                int dmin = DensityUtils.dpToPx(75f);
                if (material.square) {
                    float wrf = Math.max(dmin,
                            Math.min(cropF.width(), cropF.height()));
                    float cx0 = cropF.centerX();
                    float cy0 = cropF.centerY();
                    float x0 = cx0 - wrf / 2;
                    float y0 = cy0 - wrf / 2;
                    RectF cropped = new RectF(x0, y0, x0 + wrf, y0 + wrf);
                    cropF = new RectF(cropped);
                } else {
                    float wrf = Math.max(dmin, cropF.width());
                    // Other materials keep the width, at least dmin, and derive the height from a
                    // 144 to 84 ratio; for example, a width of 300 gives a height of 175.
                    float hrf = wrf / (144f / 84f);
                    float cx0 = cropF.centerX();
                    float cy0 = cropF.centerY();
                    float x0 = cx0 - wrf / 2;
                    float y0 = cy0 - hrf / 2;
                    RectF cropped = new RectF(x0, y0, x0 + wrf, y0 + hrf);
                    cropF = new RectF(cropped);
                }
            }
        }
        // The crop view is limited to the whole player container.
        cropView.initialize(cropF, new RectF(0, 0,
                baseWidth, baseHeight), 0);
        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a rectangle of fractions into pixels of the player container; for example, with
     * baseWidth 1000, a left of 0.25 becomes 250.
     */
    private void scaleRect(final RectF rect) {
        rect.left *= baseWidth;
        rect.top *= baseHeight;
        rect.right *= baseWidth;
        rect.bottom *= baseHeight;
    }

    /**
     * The rectangle already drawn is kept when switching material, so the new shape is fitted
     * around the same place; an empty crop view keeps the item's stored rectangle.
     */
    private void applyMaterial(MaterialData item) {
        if (currentMoInfo == null || item == null) {
            return;
        }
        currentMoInfo.setLength(item.id);
        RectF cropF = cropView.getCropF();
        if (!cropF.isEmpty()) {
            currentMoInfo.setShowRect(cropF);
        }
        showCropFor(currentMoInfo, false);
    }

    /**
     * When set, togglePlayback only commits or backs out through the player and returns before its
     * cleanup.
     */
    private VideoEditAloneActivity.OnEditListener editListener;
    /**
     * Video length in milliseconds; 1000 is replaced by the player's duration in initPlayerView.
     */
    private int duration = 1000;
    /**
     * Makes onPlayerPrepared fill the thumb line only once; togglePlayback and onDestroy clear it.
     */
    private boolean loaded = false;
    private boolean moveAlter = false;
    /**
     * Gives the thumb line one SubInfo per item, holding start, end and id, then aligns its
     * thumbnails with the current scroll offset.
     */
    private Runnable playerTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<SubInfo> list = new ArrayList<>();
            for (int i = 0, size = moInfoList.size(); i < size; i++) {
                list.add(new SubInfo((int) moInfoList.get(i).getStart(), (int) moInfoList.get(i).getEnd(), moInfoList.get(i).getIndex()));
            }
            mThumbLine.setSubList(list);
            findInfoAt(0);
            mThumbLine.setStartThumb(mTimeLine.getScrollX());
            loaded = true;
        }
    };

    /**
     * The first item whose range holds the position (ms), or null.
     */
    private MOInfo findInfoAt(final int position) {
        for (MOInfo info : moInfoList) {
            if (info.getStart() <= position && position < info.getEnd()) {
                return info;
            }
        }
        return null;
    }

    /**
     * Hands the snapshot video to the thumb line, moves the pointer to 0 and posts playerTask
     * after 100 ms.
     */
    private void onVideoReady(final VirtualVideo video) {
        mThumbLine.setVirtualVideo(video);
        mThumbLine.setScreenWidth(halfScreenWidth + mTimeLine.getHalfParentWidth());
        int position = 0;
        seekTimeLine(position);
        handler.postDelayed(playerTask, 100);
    }

    public void setEditListener(VideoEditAloneActivity.OnEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * 退出页面：保存或放弃修改
     */
    private void togglePlayback(final boolean restoreLayout) {
        if (editListener != null) {
            if (restoreLayout) {
                refreshSubtitleLine(true);
                if (currentMoInfo != null) {
                    currentMoInfo.getObject().refresh(true);
                }

                mEditPlayer.onSure();
            } else {
                mEditPlayer.onBack();
            }
            return;
        }
        scrubbing = false;
        if (restoreLayout) {
            refreshSubtitleLine(true);
            if (currentMoInfo != null) {
                currentMoInfo.getObject().refresh(true);
            }

            mEditPlayer.onSure();
        } else {
            hideCropView();
            if (currentMoInfo != null) {
                currentMoInfo.getObject().refresh(false);
            }
            for (int i = 0, size = moInfoList.size(); i < size; i++) {
                moInfoList.get(i).copyFrom(backupList.get(i));
            }
            mEditPlayer.onBack();
        }
        addLayout.setVisibility(View.GONE);
        if (mThumbLine != null)
            mThumbLine.clearAll();
        scrollTo(0);
        updateTimeText(0);
        mEditPlayer.removePlayerListener(mPlayerListener);
        mThumbLine.clearThumbs();
        loaded = false;
    }

    /**
     * Keeps the timeline in step with playback and finishes a pending add when the video ends.
     */
    private EditPlayer.PlayerListener mPlayerListener = new EditPlayer.PlayerListener() {
        @Override
        public void onPlayerCompletion() {
            //结束后让时间轴指针归位
            resetTimeLine();
            //正在添加状态
            if (addItem.getText().toString().equals(context.getString(R.string.complete))) {
                //停止当前正在添加的事件 时间轴置0
                finishEditAt(videoView.getDuration());
                mEditPlayer.seekTo(0);
                seekTimeLine(0);
            }
        }

        @Override
        public void onPlayerPrepared() {
            if (null != mEditPlayer) {
                mEditPlayer.onPrepared();
            }
            // Only the first prepare after the page opens or after a reset fills the thumb line.
            if (!loaded) {
                onVideoReady(mEditPlayer.getSnapshotVideo());
            }
        }

        @Override
        public void onPositionChanged(int current, int duration) {
            // The pointer follows playback, and the current item's thumb rectangle grows to the
            // play head while the head is past its start.
            seekTimeLine(current);
            if (currentMoInfo != null) {
                if (currentMoInfo.getStart() < current) {
                    mThumbLine.updateRange(currentMoInfo.getIndex(),
                            currentMoInfo.getStart(), current);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        loaded = false;
        // A playerTask still pending from onVideoReady is dropped so it does not run after
        // destroy.
        handler.removeCallbacks(playerTask);
        if (mThumbLine != null) {
            mThumbLine.recycle(true);
        }
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        // Timeline listeners are detached before the view goes away, and the pointer returns to 0.
        mTimeLine.removeScrollListener(mTimelineScrollListener);
        mTimeLine.setViewTouchListener(null);
        seekTimeLine(0);
        super.onDestroyView();
    }
}
