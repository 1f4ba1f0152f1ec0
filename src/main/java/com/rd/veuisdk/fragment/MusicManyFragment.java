/*
 * Manages background music tracks placed on the video timeline. The user adds a track through a
 * picker activity, selects a track to move, resize, change volume or delete, and finally keeps or
 * discards all changes. sounds is the live list and originalSounds a copy taken at load;
 * hasNoChanges compares them to decide whether leaving needs a confirmation. Each commit writes
 * sounds into the shared EditorConfig, and ThumbNailLine draws each track as a range keyed by its
 * id. After the player is prepared, loadVideo posts loadSoundsTask, which fills both lists and
 * then signals the handler to refresh the list UI.
 */
package com.rd.veuisdk.fragment;

import com.rd.vecore.ae.MediaUtils;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.MoreMusicActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.SoundListAdapter;
import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.model.AudioMusicInfo;
import com.rd.veuisdk.model.CloudAuthorizationInfo;
import com.rd.veuisdk.model.SoundInfo;
import com.rd.veuisdk.manager.EditorSession;
import com.rd.veuisdk.ui.ExportCallback;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.lib.ui.VerticalSeekBar;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.veuisdk.videoeditor.widgets.TimelineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineViewTouchListener;

import app.device.DensityUtils;

import java.util.ArrayList;

/**
 * 多音乐
 * Many music
 */

public class MusicManyFragment extends BaseCollageFragment implements View.OnClickListener {

    private TextView tvTitle;
    /**
     * 添加音乐
     * Add music
     */
    private Button addButton;

    /**
     * 编辑音乐
     * Editing music
     */
    private Button editButton;
    /**
     * 删除音乐
     * Delete music
     */
    private View deleteButton;
    private Context context;
    /**
     * Filled by measureLine: index 0 is the line width and index 1 its height, both used in
     * layoutTimeline.
     */
    private int[] lineSizes;
    private View addLayout;
    private TextView addedCountText;
    private ImageView playStateIcon;

    private TimelineHorizontalScrollView timeline;

    private LinearLayout timelineContainer;

    private EditPlayer editor;
    private ThumbNailLine thumbLine;

    /**
     * Pixel size of the play button; it is subtracted from half the screen width when laying out
     * the timeline.
     */
    private int playStateSize = 0;
    /**
     * 多音乐列表
     * More audio list
     */
    private ArrayList<SoundInfo> sounds = new ArrayList<>();
    /**
     * Holds copies made at load time. resetEditor writes it back into EditorConfig on discard, and
     * hasNoChanges compares against it.
     */
    private ArrayList<SoundInfo> originalSounds = new ArrayList<>();
    /**
     * Stops onPlayerPrepared from loading the list a second time; it is cleared when the view or
     * fragment is destroyed and in resetEditor.
     */
    private boolean loaded = false;
    /**
     * Set when a range on the thumb line is dragged, so leaving asks for confirmation even if the
     * lists still compare equal.
     */
    private boolean changed = false;
    /**
     * Kept one above the largest loaded id so new tracks get unused ids; loaded ids 0 and 3 give
     * 4.
     */
    private int nextSoundId = 0;

    private ViewGroup listContainer;
    private TextView progressText;
    private RecyclerView soundList;
    private SoundListAdapter soundAdapter;
    /**
     * 当前编辑的音乐
     * Current editing audio
     */
    private SoundInfo selectedSound;
    /**
     * 当前编辑状态：1添加，2编辑，0没编辑
     * Current editing status: 1 add, 2 edit, 0 no edit
     */
    private int editMode = 0;
    /**
     * 视频时长
     * video length
     */
    private int audioDuration = 0;
    private VirtualVideoView previewView;

    private DisplayMetrics displayMetrics;

    /**
     * Starts at 1000 rather than 0 so it is not zero before onEditorReady replaces it, since
     * durationToPixels divides by it.
     */
    private int totalDuration = 1000;
    private int halfScreenWidth = 0;

    /**
     * Runs through the handler after loadVideo. It copies the configured tracks into both lists,
     * draws one range per track, then sends message 150 so the list UI is refreshed.
     */
    private Runnable loadSoundsTask = new Runnable() {
        @Override
        public void run() {
            final ArrayList<SoundInfo> _sounds = EditorConfig.getInstance().getMusicInfos();
            sounds.clear();
            originalSounds.clear();
            for (SoundInfo info : _sounds) {
                sounds.add(info);
                //复制一份数据
                originalSounds.add(new SoundInfo(info));
                if (info.getId() >= nextSoundId) {
                    nextSoundId = info.getId() + 1;
                }
                thumbLine.addRect(info.getStart(), info.getEnd(), "", info.getId());
                // Clearing the selection after each addRect leaves no range selected once loading
                // ends.
                thumbLine.clearCurrent();
            }
            Message msg = Message.obtain();
            msg.what = 150;
            handler.sendMessage(msg);
            thumbLine.setStartThumb(timeline.getScrollX());
            loaded = true;
        }
    };


    /**
     * Only set by bindFactorLayout, which must therefore run before any list item is clicked.
     */
    private VerticalSeekBar factorSeekBar;
    private LinearLayout factorLayout;
    /**
     * The last volume chosen on the seek bar; it is given to new tracks and applied again on
     * commit.
     */
    private int defaultVolume = 50;
    /**
     * Decides whether the volume layout is shown while a track is being edited.
     */
    private boolean showFactorPanel = false;

    /**
     * 当前编辑的音乐ID
     * Current editing audio ID
     */
    private int selectedSoundId = -1;
    private boolean cloudEnabled;
    private String cloudId, cloudName;

    /**
     * Keeps the thumb line and time label in step with the scroll. When isManual is true it only
     * updates the label; seeking during touch drags is done by the touch listener set in
     * onViewCreated.
     */
    private TimelineScrollListener scrollListener = new TimelineScrollListener() {
        @Override
        public void onScrollBegin(View view, int scrollX, int scrollY, boolean isManual) {
            thumbLine.setStartThumb(timeline.getScrollX());
            int seekTime = timeline.getProgress();
            if (!isManual && editor != null) {
                editor.seekTo(seekTime);
            }
            showTime(seekTime);
        }

        @Override
        public void onScrollProgress(View view, int scrollX, int scrollY, boolean isManual) {
            int seekTime = timeline.getProgress();
            thumbLine.setStartThumb(timeline.getScrollX());
            if (!isManual && editor != null) {
                editor.seekTo(seekTime);
            }
            showTime(seekTime);
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int scrollY, boolean isManual) {
            int seekTime = timeline.getProgress();
            thumbLine.setStartThumb(timeline.getScrollX());
            if (!isManual) {
                if (editor != null) {
                    editor.pause();
                    editor.seekTo(seekTime);
                }
                showTime(seekTime);
            }
        }

    };

    /**
     * Registered in onEditorReady and removed in resetEditor.
     */
    private EditPlayer.PlayerListener editorListener = new EditPlayer.PlayerListener() {
        @Override
        public void onPlayerCompletion() {
            resetAfterComplete();
            // A button reading "complete" means a track is still being edited, so finishing
            // playback commits it and rewinds to the start.
            if (addButton.getText().toString().equals(context.getString(R.string.complete))) {
                finishEditing();
                editor.seekTo(0);
                syncTimeline(0);
            }
        }

        @Override
        public void onPlayerPrepared() {
            if (!loaded) {
                loadVideo(editor.getVirtualVideo());
            }
        }

        @Override
        public void onPositionChanged(int seekPos, int realPos) {
            syncTimeline(seekPos);
            // Grows the selected track's range up to the play position. A track starting at 2000
            // with the position at 3500 gets the range 2000–3500.
            if (selectedSound != null && selectedSound.getStart() < seekPos) {
                thumbLine.updateRange(selectedSound.getId(), selectedSound.getStart(), seekPos);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbLine != null) {
            thumbLine.recycle(true);
        }
        // Removes a pending load so it cannot touch the views after the fragment is gone.
        handler.removeCallbacks(loadSoundsTask);
        rootView = null;
        loaded = false;
    }

    @Override
    public void onDestroyView() {
        // Detaches the timeline listeners and rewinds the timeline before the views are torn down.
        timeline.removeScrollListener(scrollListener);
        timeline.setViewTouchListener(null);
        syncTimeline(0);
        super.onDestroyView();
        loaded = false;
        if (factorLayout != null)
            factorLayout.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_item) {
            handleAddButton();
        } else if (id == R.id.btn_edit_item) {
        } else if (id == R.id.btn_del_item) {
            deleteSelected();
        } else if (id == R.id.ivPlayerState) {
            togglePlay();
        }
    }

    @Override
    public void onLeftClicked() {
        // Asks for confirmation if a range was dragged or the list differs from the copy taken at
        // load.
        if (!changed && hasNoChanges()) {
            resetEditor(false);
        } else {
            confirmDiscard();
        }
    }

    @Override
    public void onRightClicked() {
        // With nothing being edited, leaves and keeps the data; otherwise it only commits the
        // current track and stays on this screen.
        if (editMode != 2 && editMode != 1) {
            resetEditor(true);
        } else {
            if (editor != null && editor.isPlaying()) {
                pausePlayback();
            }
            finishEditing();
        }
    }

    private void syncTimeline(int timeMs) {
        // Converts time to a scroll offset: with a thumb width of 3000 px and a duration of 10000
        // ms, 2500 ms maps to 750 px.
        int thumbPos = durationToPixels(timeMs);
        scrollTimelineTo(thumbPos);
        showTime(timeMs);
    }

    private void scrollTimelineTo(int thumbPos) {
        boolean smooth = true;
        timeline.scrollToPosition(thumbPos, smooth);
    }

    private void showTime(int timeMs) {
        progressText.setText(TimeFormatter.format(timeMs));
    }

    public void setShowFactorPanel(boolean showFactorPanel) {
        this.showFactorPanel = showFactorPanel;
    }

    /**
     * Compares the lists in order using SoundInfo.equals, so a reordering also counts as a change.
     */
    private boolean hasNoChanges() {
        if (sounds.size() != originalSounds.size()) {
            return false;
        }
        for (int i = 0, size = sounds.size(); i < size; i++) {
            if (!sounds.get(i).equals(originalSounds.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 多音乐
     */
    public static MusicManyFragment newInstance() {
        Bundle args = new Bundle();
        MusicManyFragment fragment = new MusicManyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置播放状态
     */
    public void setPlayIcon(int resid) {
        // Does nothing until the fragment is attached and its views exist.
        if (attached && playStateIcon != null) {
            playStateIcon.setImageResource(resid);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        editor = (EditPlayer) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagName = "MusicManyFragment";
        tag = getString(R.string.music_many);
    }

    /**
     * With keepData false, the copies taken at load are written back into EditorConfig. Both lists
     * and the thumb line are then cleared, and loaded is reset so the next prepare reloads the
     * list.
     */
    private void resetEditor(boolean keepData) {
        changed = false;
        if (!keepData) {
            EditorConfig.getInstance().setMusicInfos(originalSounds);
        }
        sounds.clear();
        originalSounds.clear();
        selectedSound = null;
        addLayout.setVisibility(View.GONE);
        if (thumbLine != null)
            thumbLine.clearAll();

        scrollTimelineTo(0);
        showTime(0);

        editor.reload(true);
        editor.removePlayerListener(editorListener);
        thumbLine.clearThumbs();
        editor.onBack();
        loaded = false;
    }


    /**
     * The cancel button closes the dialog without doing anything; the sure button discards every
     * change.
     */
    private void confirmDiscard() {
        DialogToastUtils.createConfirmDialog(context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetEditor(false);
                        dialog.dismiss();
                    }
                }, false, null).show();
    }

    private void togglePlay() {
        if (editor.isPlaying()) {
            pausePlayback();
        } else {
            // 播放完成后应该从头开始播放
            boolean restart = Math.abs(editor.getCurrentPosition() - editor.getDuration()) < 300;
            if (restart) {
                editor.seekTo(0);
            }
            // Commits any track still being edited before playback resumes.
            if (editMode != 0) {
                finishEditing();
            }
            seekAndPlay(restart ? 0 : timeline.getProgress(), true, true);
        }
    }

    private void pausePlayback() {
        editor.pause();
        setPlayIcon(R.drawable.edit_music_play);
    }

    private void resetButtons() {
        addButton.setText(context.getString(R.string.add));
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        if (showFactorPanel)
            factorLayout.setVisibility(View.GONE);
    }

    /**
     * The add button's text also holds its state. "add" opens the music picker with request code
     * 1002, and "complete" commits the current edit.
     */
    private void handleAddButton() {
        if (editor != null && editor.isPlaying()) {
            pausePlayback();
        }
        String action = addButton.getText().toString();
        if (action.equals(context.getString(R.string.add))) {
            editMode = 1;
            EditorSession.getInstance().init(context);
            MoreMusicActivity.launch(getActivity(), cloudEnabled, cloudId, cloudName, cloudAuth, 1002);
        } else if (action.equals(context.getString(R.string.complete))) {
            finishEditing();
        }
    }


    /**
     * Removes the selected track from sounds and the thumb line by id, then writes the remaining
     * list into EditorConfig.
     */
    private void deleteSelected() {
        pausePlayback();
        if (selectedSound != null) {
            for (int i = 0; i < sounds.size(); i++) {
                SoundInfo info = sounds.get(i);
                if (info.getId() == selectedSound.getId()) {
                    sounds.remove(i);
                    thumbLine.removeById(selectedSound.getId());
                    break;
                }
            }
            selectedSound = null;
        }
        selectedSoundId = -1;
        editMode = 0;
        EditorConfig.getInstance().setMusicInfos(sounds);
        resetButtons();

        updateListVisibility();
        soundAdapter.setData(sounds, addedCountText, -1);
    }

    /**
     * Sizes the timeline so that its content is padded by half a screen on each side. With a 1080
     * px screen and a 100 px play button, the half width is 540 and the left half is 440.
     */
    private void layoutTimeline() {

        halfScreenWidth = displayMetrics.widthPixels / 2;
        timeline.setHalfParentWidth(halfScreenWidth - playStateSize);
        lineSizes = thumbLine.measureLine(totalDuration, timeline.getHalfParentWidth());

        timeline.setLineWidth(lineSizes[0]);
        timeline.setDuration(totalDuration);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(lineSizes[0] + (thumbLine.getpadding() * 2), lineSizes[1]);
        // The margins are reduced by the line's padding, so padding plus margin still adds up to
        // the half widths.
        lineParams.setMargins(timeline.getHalfParentWidth() - thumbLine.getpadding(), 0, halfScreenWidth - thumbLine.getpadding(), 0);
        thumbLine.setLayoutParams(lineParams);

        // The container spans the line plus both margins, so the whole line can be scrolled.
        FrameLayout.LayoutParams stickerContainerParam = new FrameLayout.LayoutParams(lineParams.width + lineParams.leftMargin + lineParams.rightMargin, lineParams.height);
        stickerContainerParam.setMargins(0, 0, 0, 0);
        timelineContainer.setLayoutParams(stickerContainerParam);

    }

    /**
     * 编辑完成,添加或修改完成
     * Editing is complete, add or modify complete
     */
    private void finishEditing() {
        // Commits the track if one is being added or edited, clears the selection, refreshes the
        // list and reloads the player.
        if (editMode == 1 || editMode == 2) {
            commitSelectedSound();
        }
        thumbLine.clearCurrent();
        selectedSound = null;

        resetButtons();

        updateListVisibility();
        soundAdapter.setData(sounds, addedCountText, -1);

        editMode = 0;
        selectedSoundId = -1;
        editor.reload(true);
    }

    private void resetAfterComplete() {
        // Scrolling to the full thumb width puts the timeline at its end once playback is
        // complete.
        scrollTimelineTo((int) thumbLine.getThumbWidth());
        showTime(totalDuration);
        playStateIcon.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * 添加,修改完成数据写入
     * Add, modify the completed data to write
     */
    private void commitSelectedSound() {
        // Copies the range drawn on the thumb line back into the track and limits the trim to the
        // audio that is left. A 2000–8000 range needs 6000 ms: with a 10000 ms file and trimStart
        // 1000, trimEnd becomes 7000; with a 5000 ms file, 6000 exceeds the 4000 ms left, so
        // trimEnd becomes 5000.
        if (selectedSound == null)
            return;
        selectedSound.setMixFactor(defaultVolume);
        int[] lineTime = thumbLine.getItemTime(selectedSound.getId());
        if (lineTime != null) {
            int targetTime = lineTime[1] - lineTime[0];
            int audioDuration = MediaUtils.toMillis(selectedSound.getMusic().getIntrinsicDuration());
            if (targetTime > audioDuration - selectedSound.getTrimStart()) {
                selectedSound.setTrimEnd(audioDuration);
            } else {
                selectedSound.setTrimEnd(selectedSound.getTrimStart() + targetTime);
            }
            selectedSound.setStart(lineTime[0]);
            selectedSound.setEnd(lineTime[1]);
            // 保存到集合中
            for (int i = 0; i < sounds.size(); i++) {
                SoundInfo info = sounds.get(i);
                if (info.getId() == selectedSound.getId()) {
                    sounds.set(i, selectedSound);
                    break;
                }
            }
        }
        // sounds is written to EditorConfig even when the thumb line has no range for the track.
        EditorConfig.getInstance().setMusicInfos(sounds);
    }

    private void updateListVisibility() {
        if (sounds.size() > 0) {
            tvTitle.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 编辑状态
     * editing state
     */
    private void showEditState() {
        addButton.setText(R.string.complete);
        deleteButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        if (showFactorPanel)
            factorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onCreateView after initViews. It reads both durations, lays out the timeline,
     * registers the player listener and rewinds to 0.
     */
    private void onEditorReady() {
        previewView = editor.getVideoView();
        audioDuration = MediaUtils.toMillis(previewView.getDuration());
        totalDuration = editor.getDuration();
        addLayout.setVisibility(View.VISIBLE);
        layoutTimeline();
        setPlayIcon(R.drawable.edit_music_play);
        if (editor != null) {
            editor.addPlayerListener(editorListener);
            editor.reload(false);
            editor.seekTo(0);
        }
        thumbLine.setCantouch(true);
        thumbLine.setMoveItem(true);
        syncTimeline(0);
        updateListVisibility();
        soundAdapter.setData(sounds, addedCountText, -1);
    }

    private void initViews() {
        tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.music_many);
        listContainer = (ViewGroup) getView(R.id.recycleParent);
        addedCountText = (TextView) getView(R.id.tvAdded);

        soundList = (RecyclerView) getView(R.id.recyclerView);
        soundList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        soundList.setItemAnimator(new DefaultItemAnimator());
        soundAdapter = new SoundListAdapter();
        // Clicking a list item pauses, seeks to the track's start, selects its range, shows its
        // volume, and opens a copy of it for editing.
        soundAdapter.setOnItemClickListener(new OnItemClickListener<SoundInfo>() {
            @Override
            public void onItemClick(int index, SoundInfo item) {
                if (editor.isPlaying()) {
                    editor.pause();
                }
                editor.seekTo(item.getStart());
                syncTimeline(item.getStart());
                thumbLine.selectItem(item.getId());
                factorSeekBar.setProgress(item.getMixFactor());
                selectedSoundId = item.getId();
                editSound(item);
            }
        });
        soundList.setAdapter(soundAdapter);

        addButton = (Button) rootView.findViewById(R.id.btn_add_item);
        editButton = (Button) rootView.findViewById(R.id.btn_edit_item);
        deleteButton = (Button) rootView.findViewById(R.id.btn_del_item);
        progressText = (TextView) rootView.findViewById(R.id.tvAddProgress);

        addLayout = rootView.findViewById(R.id.add_layout);
        playStateIcon = (ImageView) rootView.findViewById(R.id.ivPlayerState);
        playStateSize = context.getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
        timeline = (TimelineHorizontalScrollView) rootView.findViewById(R.id.priview_subtitle_line);
        timeline.setScrollEnabled(true);
        timelineContainer = (LinearLayout) rootView.findViewById(R.id.subtitleline_media);
        thumbLine = (ThumbNailLine) rootView.findViewById(R.id.subline_view);
        thumbLine.setEnableRepeat(true);
        // Any drag of a range pauses playback; onProgress also sets changed so that leaving asks
        // for confirmation.
        thumbLine.setSubtitleThumbNailListener(new ExportCallback() {
            private int startPos, endPos;

            @Override
            public void onResult(boolean success, int wavFormHash) {
                if (editor != null) {
                    editor.pause();
                }
            }

            @Override
            public void onProgress(int progress, int startTime, int endTime) {
                changed = true;
                if (editor != null) {
                    editor.pause();
                }
                this.startPos = startTime;
                this.endPos = endTime;
            }

            @Override
            public void onComplete() {
                if (editor != null) {
                    editor.pause();
                }
                MediaUtils.toMillis(startPos);
                MediaUtils.toMillis(endPos);

            }
        });
        displayMetrics = DensityUtils.getDisplayMetrics();
    }

    /**
     * 创建管理页和编辑页布局
     * Create management page and edit page layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before onEditorReady, which uses the timeline, thumb line and
        // adapter.
        rootView = inflater.inflate(R.layout.fragment_music_many_layout, container, false);
        initViews();
        onEditorReady();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here, once every view field has been set by onCreateView.
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        playStateIcon.setOnClickListener(this);
        timeline.addScrollListener(scrollListener);
        timeline.setViewTouchListener(new TimelineViewTouchListener() {
            @Override
            public void onActionDown() {
                // Stops any ongoing scroll so a touch takes control of the timeline at once.
                timeline.stopScroll();
                int seekTime = timeline.getProgress();
                showTime(seekTime);
            }

            @Override
            public void onActionMove() {
                editor.pause();
                int seekTime = timeline.getProgress();
                editor.seekTo(seekTime);
                showTime(seekTime);
            }

            @Override
            public void onActionUp() {
                int seekTime = timeline.getProgress();
                editor.seekTo(seekTime);
                showTime(seekTime);
            }
        });
    }

    /**
     * Starts the track load 100 ms later through the handler, after the thumb line has the video
     * and its width.
     */
    private void loadVideo(final VirtualVideo virtualvideo) {
        thumbLine.setVirtualVideo(virtualvideo);
        thumbLine.setScreenWidth(timeline.getHalfParentWidth() + halfScreenWidth);
        syncTimeline(0);
        handler.postDelayed(loadSoundsTask, 100);
    }

    /**
     * 时间转坐标
     * time to coordinates
     */
    private int durationToPixels(long time) {
        // Scales time by pixels per millisecond of the full thumb width.
        return (int) (time * (thumbLine.getThumbWidth() / totalDuration));
    }

    /**
     * 根据SoundInfo对音乐进行初始化
     * Initialize the music according to the SoundInfo
     */
    private void editSound(SoundInfo sound) {
        // Edits a copy, so the list entry changes only when commitSelectedSound replaces it.
        if (sound != null) {
            editMode = 2;
            if (editor != null) {
                editor.pause();
            }
            selectedSound = new SoundInfo(sound);
            updateListVisibility();
            showEditState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1002 comes from handleAddButton. The new track starts at the current
        // timeline position and gets the preview length as its end, while the picker supplies its
        // trim.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                AudioMusicInfo info = data.getParcelableExtra(MoreMusicActivity.EXTRA_MUSIC_INFO);
                String path = info.getPath();
                float fromTime = timeline.getProgress();
                selectedSound = new SoundInfo();
                selectedSound.setPath(path);
                selectedSound.setStart((int) fromTime);
                selectedSound.setEnd(audioDuration);
                selectedSound.setTrimStart(info.getStart());
                selectedSound.setTrimEnd(info.getEnd());
                // The post-increment gives this track the current id and moves the counter on for
                // the next track.
                selectedSound.setId(nextSoundId++);
                selectedSound.setName(info.getName());
                selectedSound.setMixFactor(defaultVolume);
                // The range starts 10 ms wide and grows through onPositionChanged while playback
                // runs.
                thumbLine.addRect(selectedSound.getStart(), selectedSound.getStart() + 10, "", selectedSound.getId());
                deleteButton.setVisibility(View.VISIBLE);
                sounds.add(selectedSound);
                soundAdapter.setData(sounds, addedCountText, -1);
                EditorConfig.getInstance().setMusicInfos(sounds);
                showEditState();
                updateListVisibility();
                seekAndPlay((int) fromTime, false, true);
                selectedSoundId = selectedSound.getId();
                // editMode is set only after the track is stored, so a later commit finds the
                // track in the list.
                editMode = 1;
            } else {

                // When the picker is cancelled, playback restarts from 0 and no track is left
                // being edited.
                editor.reload(false);
                editor.seekTo(0);
                editor.start();
                editMode = 0;
            }
        }

    }

    /**
     * mIsProtectedComplete is handed to reload as it is, and play decides whether playback starts
     * and the pause icon is shown.
     */
    private void seekAndPlay(int timeMs, boolean mIsProtectedComplete, boolean play) {
        editor.setEditing(true);
        editor.reload(mIsProtectedComplete);
        editor.seekTo(timeMs);
        if (play) {
            editor.start();
            setPlayIcon(R.drawable.edit_music_pause);
        }
    }

    /**
     * 绑定音量布局
     * bind the volume layout
     */
    public void bindFactorLayout(LinearLayout factorLayout) {
        // Must be called before list items are clicked, because item clicks set this bar's
        // progress.
        this.factorLayout = factorLayout;
        factorSeekBar = (VerticalSeekBar) factorLayout.findViewById(R.id.vsbAudioFactor);
        factorSeekBar.updateProgress(50);
        factorSeekBar.setOnProgressListener(new VerticalSeekBar.OnProgressListener() {
            // Found on touch start, so a volume drag changes the list entry with selectedSoundId
            // directly.
            SoundInfo target;

            @Override
            public void onProgressChanged(int volume) {
                defaultVolume = volume;
                // defaultVolume always follows the bar, but a track changes only while one is
                // selected and was found on touch start.
                if (selectedSoundId != -1 && target != null) {
                    target.setMixFactor(volume);
                }
            }

            @Override
            public void onTouchEnd() {
                target = null;
            }

            @Override
            public void onTouchStart() {
                if (selectedSoundId == -1)
                    return;
                // 寻找编辑的目标
                for (SoundInfo sound : sounds) {
                    if (sound.getId() == selectedSoundId) {
                        target = sound;
                        break;
                    }
                }
            }
        });
    }

    private CloudAuthorizationInfo cloudAuth = null;

    public void setCloudParams(String cloudId, String cloudName, boolean cloudEnabled, CloudAuthorizationInfo info) {
        // Null or empty cloud values are stored as empty strings.
        this.cloudName = TextUtils.isEmpty(cloudName) ? "" : cloudName;
        this.cloudId = TextUtils.isEmpty(cloudId) ? "" : cloudId;
        this.cloudEnabled = cloudEnabled;
        this.cloudAuth = info;
    }

    /**
     * Only message 150, sent by loadSoundsTask, is handled: it refreshes the adapter, the list
     * visibility and the buttons.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 150:
                    soundAdapter.setData(sounds, addedCountText, -1);
                    updateListVisibility();
                    resetButtons();
                    break;

                default:
                    break;
            }

        }
    };

}
