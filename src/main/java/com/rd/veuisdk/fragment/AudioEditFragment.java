/*
 * Lets the user record voice-over clips onto a video's timeline, pick a recorded clip to delete it
 * or set its mix volume, and commit the clip list to the shared EditorConfig. The host activity,
 * as EditPlayer, supplies playback. A player listener registered in onCreate keeps the timeline
 * scrolled to the playhead. Scroll and touch events on the timeline seek the player back.
 * findAudioAt decides whether the playhead sits on a clip and switches the UI between record and
 * delete modes. Recording runs through startRecording, beginRecording and then
 * finishRecording/stopRecording, which measures the file and keeps or drops the clip.
 * setFactorLayout must be called before any clip is selected or recorded, since the volume slider
 * and panel come from it.
 */
package com.rd.veuisdk.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.DensityUtils;
import com.rd.lib.ui.ExtButton;
import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.ae.AeFragmentRecorder;
import com.rd.vecore.models.MediaProperties;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.AudioInfo;
import com.rd.veuisdk.ui.ExportCallback;
import com.rd.veuisdk.ui.SubInfo;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.lib.ui.VerticalSeekBar;
import com.rd.veuisdk.utils.DeviceUtils;
import com.rd.veuisdk.utils.FileNameUtils;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.veuisdk.videoeditor.widgets.TimelineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineViewTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioEditFragment extends BaseFragment {
    /**
     * Shared by every instance of this fragment because it is static. It is incremented once per
     * recording and used both as the new AudioInfo id and as the thumbnail-line rectangle id.
     * Starting at -1 makes the first id 0, and ids keep growing across fragment instances in the
     * same process.
     */
    private static int recordIndex = -1;
    private EditPlayer player;
    private ThumbNailLine thumbLine;
    private TimelineHorizontalScrollView timelineView;
    private LinearLayout subtitleContainer;
    private TextView currentTimeText;
    private TextView tipText;
    private TextView recordLabel;
    private ImageView recordIcon;
    private ImageView playStateView;
    private ExtButton editButton;
    private ExtButton deleteButton;
    private ExtButton addButton;
    private VerticalSeekBar volumeSeekBar;
    private LinearLayout factorLayout;
    private AudioManager audioManager;
    private boolean muted;
    private int duration;
    private int halfWidthOffset;
    private boolean recording;
    private int recordStartPosition;
    private File recordFile;
    private AeFragmentRecorder recorder = null;
    /**
     * audioList is the working list of clips being edited. originalAudioList is the snapshot taken
     * when the timeline is built, used by isAudioChanged, revertChanges and restoreAudioList.
     */
    private ArrayList<AudioInfo> audioList = new ArrayList();
    private ArrayList<AudioInfo> originalAudioList = new ArrayList();
    private AudioInfo currentAudio = null;
    private int[] lineSize;
    private EditPlayer.PlayerListener progressListener;
    private boolean timelineReady;
    private boolean factorVisible;
    private boolean needResumePlay;
    /**
     * Holds the id of the selected clip, not its position in audioList, or -1 when none;
     * findIndexByAudioId turns it into a list position.
     */
    private int selectedIndex = -1;
    /**
     * True from onResume until onDestroyView or a revert/restore; getMusicList uses it to choose
     * between the working list and the list stored in EditorConfig.
     */
    private boolean usingEditedList;
    private ArrayList<Music> musicList = new ArrayList();
    /**
     * Only onResult does work. It runs both when the thumbnail line reports a tapped clip and when
     * findAudioAt finds a clip under the playhead.
     */
    private final ExportCallback thumbListener = new ExportCallback() {
        @Override
        public void onProgress(int max, int current, int index) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onResult(boolean success, int subInfoIndex) {
            // While recording, currentAudio is the clip being recorded and stopRecording adds it
            // to the list, so switching selection now would make the wrong clip get saved.
            if (recording) {
                return;
            }
            selectedIndex = subInfoIndex;
            // An id missing from audioList gives index -1, so get throws and is caught here;
            // currentAudio then keeps whatever value it already had.
            try {
                currentAudio = audioList.get(findIndexByAudioId(selectedIndex));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentAudio != null) {
                // Depends on volumeSeekBar, which exists only after setFactorLayout has been
                // called.
                volumeSeekBar.updateProgress(currentAudio.getMixFactor());
                if (thumbLine != null) {
                    thumbLine.selectItem(selectedIndex);
                }
                // false puts the record control into delete mode for the selected clip.
                updateRecordUi(false);
            } else {
                selectedIndex = -1;
            }
        }
    };
    /**
     * Scrolls reported with isTouch false seek the player here. Finger drags are seeked by the
     * touch listener set in setupTimeline, so they are skipped here.
     */
    private final TimelineScrollListener scrollListener = new TimelineScrollListener() {
        @Override
        public void onScrollBegin(View view, int scrollX, int halfWidth, boolean isTouch) {
            if (!isTouch && player != null && !recording) {
                // While recording, the playhead must advance with playback from
                // recordStartPosition, so scroll events must not seek.
                player.seekTo(pixelToTime(scrollX));
            }
            if (thumbLine != null) {
                thumbLine.setStartThumb(timelineView.getScrollX());
            }
            updateTimeDisplay();
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int halfWidth, boolean isTouch) {
            if (!isTouch && player != null && !recording) {
                player.seekTo(pixelToTime(scrollX));
            }
            if (thumbLine != null) {
                thumbLine.setStartThumb(timelineView.getScrollX());
            }
            updateTimeDisplay();
        }

        @Override
        public void onScrollProgress(View view, int scrollX, int halfWidth, boolean isTouch) {
            // Progress events only move the thumbnail window and the time label; they never seek.
            if (thumbLine != null && !recording) {
                thumbLine.setStartThumb(timelineView.getScrollX());
            }
            updateTimeDisplay();
        }
    };

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static AudioEditFragment newInstance() {
        Bundle args = new Bundle();
        AudioEditFragment fragment = new AudioEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after rootView is inflated. It finds the views, wires every button and registers
     * the timeline and thumbnail-line listeners.
     */
    private void initViews() {
        tipText = (TextView) findView(R.id.tv_audio_tip);
        editButton = (ExtButton) findView(R.id.btn_edit_item);
        deleteButton = (ExtButton) findView(R.id.btn_del_item);
        recordIcon = (ImageView) findView(R.id.iv_audio_record);
        recordLabel = (TextView) findView(R.id.tv_audio_record);
        currentTimeText = (TextView) findView(R.id.tv_audio_current_time);
        currentTimeText.setText("00:00.0");
        if (DensityUtils.needsPermissionCheck()) {
            // Place the tip centered horizontally, just above the record button
            recordIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location1 = new int[2];
                    int[] location2 = new int[2];
                    recordIcon.getLocationOnScreen(location1);
                    rootView.getLocationOnScreen(location2);
                    DisplayMetrics metrics = DensityUtils.getDisplayMetrics();
                    int centerX = metrics.widthPixels / 2;
                    int left = centerX - tipText.getMeasuredWidth() / 2;
                    int top = (int) (location1[1] - location2[1] - tipText.getMeasuredHeight() - 5 * metrics.density);
                    ViewGroup.MarginLayoutParams newMarginLayout = new ViewGroup.MarginLayoutParams((ViewGroup.LayoutParams) tipText.getLayoutParams());
                    newMarginLayout.setMargins(left, top, left + newMarginLayout.width, top + newMarginLayout.height);
                    RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(newMarginLayout);
                    tipText.setLayoutParams(newLayout);
                }
            }, 200);
        } else {
            tipText.setVisibility(View.INVISIBLE);
        }
        // The edit button is reused as a reset control and the delete button as an audition
        // control; their listeners below match these labels.
        editButton.setText(R.string.audio_reset);
        deleteButton.setText(R.string.audio_audition);
        ((TextView) findView(R.id.tvBottomTitle)).setText(title);
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a new recording runs with nothing selected, confirm ends the recording.
                // Otherwise it hides the volume panel and hands off to player.onSure.
                if (selectedIndex == -1 && recording) {
                    finishRecording(player.getCurrentPosition());
                } else {
                    setFactorVisible(false);
                    factorLayout.setVisibility(View.GONE);
                    player.onSure();
                }
            }
        });
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.onBack();
            }
        });
        addButton = (ExtButton) findView(R.id.btn_add_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What a tap does depends on the button's current label. The add or delete label
                // calls startRecording, which either deletes the clip under the playhead or starts
                // a recording. Any other label, such as the complete text set by beginRecording,
                // ends the current recording.
                String text = addButton.getText().toString();
                if (text.equals(getString(R.string.add)) || text.equals(getString(R.string.del))) {
                    editButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    startRecording();
                } else {
                    if (selectedIndex == -1 && recording) {
                        finishRecording(player.getCurrentPosition());
                    }
                }
            }
        });
        playStateView = (ImageView) findView(R.id.ivPlayerState);
        playStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    // Pausing during a recording also ends it at the current position.
                    if ((selectedIndex == -1) && recording) {
                        finishRecording(player.getCurrentPosition());
                    }
                    pausePlayback();
                } else {
                    resumePlayback();
                }
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the working clips and their rectangles, reloads the player and
                // rewinds. EditorConfig is untouched until saveAudioList or revertChanges writes
                // it.
                if (musicList != null) {
                    musicList.clear();
                }
                if (thumbLine != null) {
                    thumbLine.clearAll();
                }
                audioList.clear();
                player.reload(true);
                player.seekTo(0);
                playStateView.setImageResource(R.drawable.edit_music_play);
                scrollToTime(0);
                updateButtons();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the working list into EditorConfig, then plays it from the start so the
                // user hears the new mix.
                saveAudioList();
                resumePlayback();
            }
        });
        recordIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                // Press-and-hold recording. ACTION_DOWN returns startRecording's result. When no
                // recording started, because a clip was deleted or the position was rejected, the
                // touch is not consumed and no UP follows. UP or CANCEL ends a running recording.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return startRecording();
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (selectedIndex == -1 && recording) {
                            finishRecording(player.getCurrentPosition());
                            return true;
                        }
                        return false;
                }
                return false;
            }
        });
        // The timeline view is scroll-enabled here and only disabled while recording.
        timelineView = (TimelineHorizontalScrollView) findView(R.id.audio_horizontal_scrollview);
        timelineView.setScrollEnabled(true);
        timelineView.addScrollListener(scrollListener);
        subtitleContainer = (LinearLayout) findView(R.id.audio_subtitleline_media);
        thumbLine = (ThumbNailLine) findView(R.id.audio_subline_view);
        thumbLine.setSubtitleThumbNailListener(thumbListener);
        thumbLine.setMoveItem(false);
        thumbLine.setIsAudio(true);
    }

    private void resumePlayback() {
        // After playback completes, needResumePlay is set so the next play starts from 0 instead
        // of the end.
        if (needResumePlay) {
            needResumePlay = false;
            player.seekTo(0);
        }
        player.start();
        playStateView.setImageResource(R.drawable.edit_music_pause);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement EditPlayer, or this cast throws ClassCastException.
        player = (EditPlayer) activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private void createRecordFile() {
        // Each recording gets a fresh temporary mp3 path and a new recorder.
        recordFile = new File(FileNameUtils.getTempFilePath("recording", "mp3"));
        recorder = new AeFragmentRecorder(recordFile);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_audio, null);
        initViews();
        // Cleared so refreshDuration builds the timeline for this newly inflated view. If the
        // player's duration is still 1 or less, setup waits for onPlayerPrepared.
        timelineReady = false;
        refreshDuration();
        return rootView;
    }

    /**
     * Sizes the timeline from the video duration. measureLine returns {width, height}. The margins
     * place time 0 under the centre playhead and let the end scroll to it. Example: screen 1080
     * and offset 60 give half width 480; with padding 10 and line width 2000, the strip is 2020
     * wide with margins 470 and 530, and the container is 3020 wide.
     */
    private void setupTimeline() {
        int screenWidth = DensityUtils.getDisplayMetrics().widthPixels;
        timelineView.setHalfParentWidth(screenWidth / 2 - halfWidthOffset);
        lineSize = thumbLine.measureLine(duration, timelineView.getHalfParentWidth());
        timelineView.setLineWidth(lineSize[0]);
        timelineView.setDuration(duration);
        timelineView.setViewTouchListener(new TimelineViewTouchListener() {
            boolean wasPlaying = false;

            @Override
            public void onActionUp() {
                int scrollX = timelineView.getScrollX();
                thumbLine.setStartThumb(scrollX);
                player.seekTo(pixelToTime(scrollX));
                updateTimeDisplay();
                if (wasPlaying) {
                    wasPlaying = false;
                }
                timelineView.stopScroll();
            }

            // Touching the timeline pauses playback, so the drag seeks a paused player;
            // onActionMove seeks on every move.
            @Override
            public void onActionDown() {
                wasPlaying = player.isPlaying();
                pausePlayback();
                player.seekTo(pixelToTime(timelineView.getScrollX()));
            }

            @Override
            public void onActionMove() {
                int scrollX = timelineView.getScrollX();
                thumbLine.setStartThumb(scrollX);
                player.seekTo(pixelToTime(scrollX));
                updateTimeDisplay();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(lineSize[0] + thumbLine.getpadding() * 2, lineSize[1]);
        layoutParams.setMargins(timelineView.getHalfParentWidth() - thumbLine.getpadding(), 0, screenWidth / 2 - thumbLine.getpadding(), 0);
        thumbLine.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin, layoutParams.height);
        containerLayoutParams.setMargins(0, 0, 0, 0);
        subtitleContainer.setLayoutParams(containerLayoutParams);
        thumbLine.setScreenWidth(timelineView.getHalfParentWidth() + screenWidth / 2);
        thumbLine.setStartThumb(timelineView.getScrollX());
        thumbLine.setCantouch(true);
        // The clip lists are loaded only here, so both the working list and the snapshot reflect
        // EditorConfig as it was when the timeline was first built for this view.
        loadAudioList();
        updateButtons();
        ArrayList<SubInfo> subInfoList = new ArrayList();
        for (int i = 0, size = audioList.size(); i < size; i++) {
            AudioInfo audio = audioList.get(i);
            subInfoList.add(new SubInfo(audio.getStart(), audio.getEnd(), audio.getId()));
        }
        thumbLine.setSubList(subInfoList);
        thumbLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    if (audioList.size() > 0) {
                        player.seekTo(30);
                        scrollToTime(30);
                    } else {
                        player.seekTo(0);
                        scrollToTime(0);
                    }
                }
            }
        }, 150);
        // The thumbnail line draws its frames from the player's snapshot video.
        thumbLine.setVirtualVideo(player.getSnapshotVideo());
        thumbLine.setStartThumb(timelineView.getScrollX());
    }

    /**
     * With no clips, reset and audition are hidden and the add button reads add. Otherwise both
     * are shown and the add button's label is left as it is.
     */
    private void updateButtons() {
        if (audioList.size() == 0) {
            deleteButton.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            addButton.setText(R.string.add);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The recorded clip was never added to audioList, so removing its placeholder rectangle and
     * unmuting undoes everything beginRecording did to the UI.
     */
    private void cancelRecording() {
        setMute(false);
        thumbLine.removeById(recordIndex);
    }

    /**
     * When not recording, findAudioAt with false rescans clip ranges. A hit selects that clip
     * through thumbListener and shows delete mode; a miss shows record mode.
     */
    private void updateTimeDisplay() {
        if (player != null) {
            int currentPosition = player.getCurrentPosition();
            currentTimeText.setText(formatTime(currentPosition));
            if (!recording) {
                if (findAudioAt(player.getCurrentPosition(), false)) {
                    updateRecordUi(false);
                } else {
                    updateRecordUi(true);
                }
            }
        }
    }

    /**
     * Returns true only when a recording actually began. On API 23+ with the check enabled, a
     * missing RECORD_AUDIO permission is requested with request code 1 and marks the attempt
     * pending. The position checks below still run and may show a toast, but no recording starts
     * on this press.
     */
    private boolean startRecording() {
        boolean permissionPending = false;
        if (Build.VERSION.SDK_INT >= 23 && DensityUtils.needsPermissionCheck()) {
            int hasPermission = getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> permissionList = new ArrayList();
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!permissionList.isEmpty()) {
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                requestPermissions(permissions, 1);
                permissionPending = true;
            }
        }
        int currentPosition = player.getCurrentPosition();
        // Pressing on an existing clip deletes it instead of recording
        if (findAudioAt(currentPosition, true)) {
            deleteSelectedAudio();
            return false;
        }
        int minRecordMargin = EditorConfig.getInstance().getRecordHeadMargin();
        if (currentPosition < minRecordMargin) {
            showToast(getString(R.string.addaudio_video_head_failed));
            return false;
        }
        int endMargin = EditorConfig.getInstance().getRecordEndMargin();
        if (currentPosition > duration - endMargin) {
            showToast(getString(R.string.addaudio_video_end_failed));
            return false;
        }
        // Recording is also refused in the last part of the allowed window, a length of
        // min(recordable/20, 500). Example: duration 60000, head 1000 and end 1000 give recordable
        // 58000, so positions above 1000 + 57500 = 58500 are refused. For duration 6000 with
        // margins 500 and 500, the limit is 5250.
        int recordableDuration = duration - minRecordMargin - endMargin;
        if (currentPosition > minRecordMargin + (recordableDuration - Math.min(recordableDuration / 20, 500))) {
            showToast(getString(R.string.addaudio_video_between_failed));
            return false;
        }
        // Checked a second time because the first check may have cleared the selection; recording
        // only begins when no clip covers the position and no permission request is pending.
        if (!findAudioAt(currentPosition, true) && !permissionPending) {
            beginRecording();
            return true;
        }
        return false;
    }

    /**
     * Removes the selected clip from the strip and the list, then reloads the player so the clip
     * stops sounding. Afterwards the previous position and play state are restored.
     */
    private void deleteSelectedAudio() {
        if (selectedIndex == -1) {
            return;
        }
        thumbLine.removeById(selectedIndex);
        int index = findIndexByAudioId(selectedIndex);
        if (index != -1) {
            audioList.remove(index);
        }
        updateButtons();
        selectedIndex = -1;
        int currentPosition = player.getCurrentPosition();
        boolean isPlaying = player.isPlaying();
        player.reload(true);
        // resumePlayback may rewind to 0 when needResumePlay is set, so the seek afterwards puts
        // the playhead back where it was.
        if (isPlaying) {
            resumePlayback();
        }
        player.seekTo(currentPosition);
        updateRecordUi(true);
    }

    /**
     * Each config entry is wrapped in two new AudioInfo objects, so the working list and the
     * snapshot hold separate instances that isAudioChanged compares with equals.
     */
    private void loadAudioList() {
        originalAudioList.clear();
        audioList.clear();
        ArrayList<AudioInfo> configAudioList = EditorConfig.getInstance().getAudioInfos();
        int size = configAudioList.size();
        for (int i = 0; i < size; i++) {
            AudioInfo source = configAudioList.get(i);
            audioList.add(new AudioInfo(source));
            originalAudioList.add(new AudioInfo(source));
        }
    }

    /**
     * Scrolling is disabled and the view pinned at its current x so the playhead only moves with
     * playback. The player is seeked to match the pinned position. The music stream stays muted
     * until stopRecording, cancelRecording or onDestroy unmutes it.
     */
    private void beginRecording() {
        timelineView.setScrollEnabled(false);
        int scrollX = timelineView.getScrollX();
        timelineView.scrollTo(scrollX, 0);
        player.seekTo(pixelToTime(scrollX));
        setMute(true);
        selectedIndex = -1;
        try {
            createRecordFile();
            if (recorder != null) {
                // If the recorder fails to start, scrolling and sound are restored and nothing is
                // added; recording stays false.
                recorder.start();
                recording = true;
                System.currentTimeMillis();
            }
        } catch (Exception e) {
            showToastRes(R.string.error_record_audio_retry);
            timelineView.setScrollEnabled(true);
            setMute(false);
            return;
        }
        // The start is read after the recorder has started and the player has been seeked.
        recordStartPosition = player.getCurrentPosition();
        if (!player.isPlaying()) {
            resumePlayback();
        }
        // A start within 100 ms of the end is treated as 0. For example, with duration 30000, a
        // start of 29950 becomes 0.
        if (Math.abs(recordStartPosition - duration) < 100) {
            recordStartPosition = 0;
        }
        recordIndex++;
        currentAudio = new AudioInfo(recordIndex, recordFile.getAbsolutePath());
        currentAudio.setStart(recordStartPosition);
        // The 10 ms rectangle is a placeholder that onPositionChanged widens with updateRange as
        // playback advances.
        thumbLine.addRect(recordStartPosition, recordStartPosition + 10, "", recordIndex);
        // With the label set to complete, the next tap on this button ends the recording instead
        // of starting one.
        addButton.setText(R.string.complete);
    }

    /**
     * Called from onCreateView and from onPlayerPrepared. The timeline is built at most once per
     * view, and only once the duration exceeds 1.
     */
    private void refreshDuration() {
        duration = player.getDuration();
        if (duration > 1 && !timelineReady) {
            timelineReady = true;
            setupTimeline();
        }
    }

    private void pausePlayback() {
        player.pause();
        playStateView.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Maps time to pixels as time * width / duration, using long arithmetic. Example: width 2000
     * and duration 10000 map 2500 ms to 500 px. Needs setupTimeline to have run so lineSize and a
     * positive duration exist.
     */
    private int timeToPixel(long timeMs) {
        return (int) (timeMs * lineSize[0] / duration);
    }

    @Override
    public void onDestroy() {
        // The player listener is unregistered, a recording still running is stopped with errors
        // ignored, and the stream is unmuted so the device is not left silent.
        if (player != null && progressListener != null) {
            player.removePlayerListener(progressListener);
            progressListener = null;
        }
        if (thumbLine != null) {
            thumbLine.recycle(false);
        }
        if (recording && recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            recorder = null;
            recording = false;
        }
        setMute(false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        timelineView.removeScrollListener(scrollListener);
        timelineView.setViewTouchListener(null);
        timelineView.setLongListener(null);
        super.onDestroyView();
        factorVisible = false;
        if (factorLayout != null) {
            factorLayout.setVisibility(View.GONE);
        }
        // From here on, getMusicList reads the clip list stored in EditorConfig.
        usingEditedList = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        usingEditedList = true;
    }

    /**
     * Refills the same musicList object in place, skipping null entries, so callers holding the
     * returned list see its new contents.
     */
    private void fillMusicList(ArrayList<AudioInfo> audioInfoList) {
        if (musicList != null) {
            musicList.clear();
            for (int i = 0, size = audioInfoList.size(); i < size; i++) {
                AudioInfo audioInfo = audioInfoList.get(i);
                if (audioInfo != null) {
                    musicList.add(audioInfo.getMusic());
                }
            }
        }
    }

    /**
     * The recorded length comes from VirtualVideo.getMediaInfo. A missing file keeps 0. A value of
     * 0.1 or less counts as too short: the placeholder is removed and the file deleted. Otherwise
     * the clip is added ending at position.
     */
    private void stopRecording(int position) {
        timelineView.setScrollEnabled(true);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }

            if (recordFile != null) {
                float duration = 0.0F;
                if (recordFile.exists()) {
                    duration = VirtualVideo.getMediaInfo(recordFile.getAbsolutePath(), (MediaProperties) null);
                }
                if (duration <= 0.1F) {
                    showToastRes(R.string.record_audio_too_short_retry);
                    cancelRecording();
                    recordFile.delete();
                } else {
                    addRecordedAudio(currentAudio, position);
                }
            }

            recorder = null;
            recording = false;
        }
        setMute(false);
    }

    private void addRecordedAudio(AudioInfo audioInfo, int position) {
        if (audioInfo != null) {
            audioInfo.setMixFactor(volumeSeekBar.getProgress());
            audioList.add(audioInfo);
            // The end is the stop position plus 25, capped at the duration. Examples: a stop at
            // 12000 gives 12025; a stop at 29990 with duration 30000 gives 30000. The timeline and
            // player move to that same point.
            int seekTime = Math.min(duration, position + 25);
            scrollToTime(seekTime);
            player.seekTo(seekTime);
            audioInfo.setEnd(seekTime);
            // The clip's mix factor was taken from the slider, and its rectangle is resized to the
            // rounded final range.
            thumbLine.updateRange(recordIndex, Math.round(audioInfo.getStart()), Math.round(audioInfo.getEnd()));
            updateButtons();
        }
    }

    /**
     * Compares sizes and then pairs in order with equals, so the same clips in a different order
     * count as changed.
     */
    public boolean isAudioChanged() {
        int currentSize = audioList.size();
        int originalSize = originalAudioList.size();
        if (currentSize != originalSize) {
            return true;
        }
        for (int i = 0; i < currentSize; i++) {
            if (!audioList.get(i).equals(originalAudioList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the snapshot list object back into EditorConfig, then clears the working list and strip
     * and reloads the player.
     */
    public void revertChanges() {
        usingEditedList = false;
        EditorConfig.getInstance().setAudioInfos(originalAudioList);
        if (thumbLine != null) {
            thumbLine.clearAll();
        }
        audioList.clear();
        player.reload(true);
        selectedIndex = -1;
    }

    public void saveAudioList() {
        // A new list holding the same AudioInfo objects is stored. The player is reloaded with
        // false and rewound.
        ArrayList<AudioInfo> list = new ArrayList();
        list.addAll(audioList);
        EditorConfig.getInstance().setAudioInfos(list);
        player.reload(false);
        player.seekTo(0);
    }

    /**
     * true shows record mode. false shows delete mode and reveals the volume panel only if
     * setFactorVisible(true) was called. Both branches need factorLayout to be set.
     */
    private void updateRecordUi(boolean showRecordTip) {
        if (showRecordTip) {
            tipText.setText(R.string.audio_tip);
            recordIcon.setImageResource(R.drawable.audio_record_record);
            factorLayout.setVisibility(View.INVISIBLE);
            recordLabel.setText(R.string.audio_press);
            if (addButton != null) {
                addButton.setText(R.string.add);
            }
        } else {
            tipText.setText(R.string.audio_remove_tip);
            recordLabel.setText(R.string.del);
            addButton.setText(R.string.del);
            recordIcon.setImageResource(R.drawable.audio_record_delete);
            if (factorVisible) {
                factorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear search from clip id to list position; returns -1 when no clip has that id.
     */
    private int findIndexByAudioId(int audioId) {
        for (int i = 0, size = audioList.size(); i < size; i++) {
            if (audioList.get(i).getId() == audioId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inverse of timeToPixel. The cast to long before multiplying keeps pixel * duration from
     * overflowing int. Example: 500 px with width 2000 and duration 10000 gives 2500 ms.
     */
    private int pixelToTime(int pixel) {
        return (int) ((long) pixel * duration / lineSize[0]);
    }

    private void scrollToTime(int timeMs) {
        scrollToPosition(timeToPixel(timeMs));
    }

    private void scrollToPosition(int x) {
        timelineView.scrollToPosition(x, true);
    }

    /**
     * The tip is hidden, the label reset and playback paused before the recorder is stopped at the
     * given position.
     */
    private void finishRecording(int position) {
        DensityUtils.defaultAutoGain();
        tipText.setVisibility(View.INVISIBLE);
        addButton.setText(R.string.add);
        pausePlayback();
        stopRecording(position);
    }

    /**
     * The muted flag keeps AudioManager calls paired, one mute followed by one unmute, however
     * many times this is called with the same value.
     */
    public synchronized void setMute(boolean mute) {
        if (muted != mute) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            muted = mute;
        }
    }

    public String formatTime(int timeMs) {
        return TimeFormatter.format(timeMs, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.audio);
        // The offset is subtracted from half the screen width in setupTimeline. player is already
        // set by onAttach, so the listener can be registered here.
        halfWidthOffset = getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
        setupPlayerListener();
    }

    private void setupPlayerListener() {
        progressListener = new EditPlayer.PlayerListener() {
            @Override
            public void onPositionChanged(int currentTime, int totalDuration) {
                // A recording is ended once playback passes duration minus the end margin.
                // Example: duration 30000 and margin 1000 end it after 29000. The timeline follows
                // the playhead and the recording rectangle grows to currentTime.
                if (currentTime > totalDuration - EditorConfig.getInstance().getRecordEndMargin() && recording) {
                    finishRecording(currentTime);
                }
                scrollToTime(currentTime);
                if (recording && thumbLine != null) {
                    thumbLine.setStartThumb(timelineView.getScrollX());
                    thumbLine.updateRange(recordIndex, recordStartPosition, currentTime);
                }
                String timeText = formatTime(currentTime);
                currentTimeText.setText(timeText);
            }

            @Override
            public void onPlayerPrepared() {
                refreshDuration();
            }

            @Override
            public void onPlayerCompletion() {
                // If playback reaches the end while recording, the rectangle is stretched to the
                // full duration before finishing. needResumePlay makes the next play start from 0.
                if (recording) {
                    if (thumbLine != null) {
                        thumbLine.updateRange(recordIndex, recordStartPosition, duration);
                    }
                    finishRecording(duration);
                }
                playStateView.setImageResource(R.drawable.edit_music_play);
                needResumePlay = true;
            }
        };
        player.addPlayerListener(progressListener);
        duration = player.getDuration();
    }

    /**
     * Only stores the flag; it takes effect the next time updateRecordUi(false) runs.
     */
    public void setFactorVisible(boolean visible) {
        factorVisible = visible;
    }

    /**
     * With isSelected true, an existing selected clip counts as a hit straight away. Otherwise the
     * selection is cleared and clips are scanned from last to first with inclusive bounds, so the
     * most recently added clip wins an overlap. Example: clips [1000,3000] and [2500,4000] at 2800
     * select the second. An empty list returns false and leaves the selection unchanged.
     */
    private boolean findAudioAt(int position, boolean isSelected) {
        if (audioList.size() > 0) {
            if (selectedIndex >= 0 && isSelected) {
                if (-1 != findIndexByAudioId(selectedIndex)) {
                    return true;
                }
            }
            selectedIndex = -1;
            thumbLine.clearCurrent();
            for (int i = audioList.size() - 1; i >= 0; i--) {
                AudioInfo audioInfo = audioList.get(i);
                if (audioInfo != null && position >= audioInfo.getStart() && position <= audioInfo.getEnd()) {
                    if (thumbListener != null) {
                        // Selection happens through the same callback a tap uses; while recording,
                        // onResult returns early, so nothing is selected.
                        thumbListener.onResult(true, audioInfo.getId());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the shared musicList, rebuilt from the working list while the view is active or from
     * EditorConfig otherwise.
     */
    public List<Music> getMusicList() {
        if (usingEditedList) {
            fillMusicList(audioList);
        } else {
            fillMusicList(EditorConfig.getInstance().getAudioInfos());
        }
        return musicList;
    }

    /**
     * Rebuilds musicList from the snapshot and restarts playback from 0. It changes neither
     * audioList nor EditorConfig.
     */
    public void restoreAudioList() {
        usingEditedList = false;
        fillMusicList(originalAudioList);
        if (player != null) {
            player.reload(true);
            resumePlayback();
            player.seekTo(0);
        }
    }

    public void setFactorLayout(LinearLayout factorLayout) {
        this.factorLayout = factorLayout;
        volumeSeekBar = (VerticalSeekBar) ViewUtils.findViewById(factorLayout, R.id.vsbAudioFactor);
        // The slider starts at 50, and addRecordedAudio gives each new recording the slider's
        // current value as its mix factor.
        volumeSeekBar.updateProgress(50);
        volumeSeekBar.setOnProgressListener(new VerticalSeekBar.OnProgressListener() {
            // The clip is captured when a touch starts, so a drag changes only that clip. It is
            // dropped on touch end, so progress changes outside a touch are ignored.
            AudioInfo audioInfo;

            @Override
            public void onTouchStart() {
                int index = findIndexByAudioId(selectedIndex);
                if (-1 != index) {
                    audioInfo = audioList.get(index);
                }
            }

            @Override
            public void onTouchEnd() {
                audioInfo = null;
            }

            @Override
            public void onProgressChanged(int progress) {
                if (selectedIndex != -1) {
                    if (audioInfo != null)
                        audioInfo.setMixFactor(progress);
                }
            }
        });
    }
}
