/*
 * Cover editor: the user scrubs a thumbnail timeline kept in step with the host player, then
 * either snapshots the current frame or picks a library image, crops it and snapshots that. Both
 * paths save a PNG on a background thread and post MSG_UI_CREATE_COVER_SUCCESS. The handler then
 * sets a full-frame caption in the shared EditConfig and restarts playback. The caption read in
 * onAttach is written back when back leaves the screen. The host must implement EditPlayer and
 * EditConfigProvider, and setVideo must be called before the timeline is laid out.
 */
package com.rd.veuisdk.fragment;

import com.rd.vecore.ae.MediaUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.BitmapUtils;
import app.device.DensityUtils;
import app.device.TaskExecutor;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.MusicException;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.veuisdk.CropRotateMirrorActivity;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity2;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.veuisdk.utils.EditConfig;
import com.rd.veuisdk.utils.EditConfigProvider;
import com.rd.veuisdk.utils.FileNameUtils;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.veuisdk.videoeditor.widgets.TimelineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineViewTouchListener;


/**
 * 封面
 */
public class CoverFragment extends BaseFragment {


    /**
     * Width over height used to size the frame snapshot; it is set by setVideo.
     */
    private float aspectRatio;

    public void setVideo(VirtualVideo video, float aspectRatio) {
        this.video = video;
        this.aspectRatio = aspectRatio;
    }

    private View addVideoLayout;
    private View addLayout;
    private TimelineHorizontalScrollView stickerLine;
    private LinearLayout subtitleLine;
    private DisplayMetrics displayMetrics;
    private int centerX;
    private TextView currentTimeText, durationText;
    private ImageView playStateView;
    private VirtualVideo video;
    private ThumbNailLine thumbNailLine;
    private EditConfig editConfig;
    private EditPlayer player;
    private CaptionLiteObject caption;

    /**
     * Pressing play within 300 ms of the end rewinds first. For example, at 9800 of 10000 ms the
     * gap is 200, which is under 300, so playback starts again from 0.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player.isPlaying()) {
                pausePlayback();
            } else {// 播放
                if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300)
                    player.seekTo(0);
                startPlayback();
            }
        }
    };
    /**
     * The Handler is bound to the looper of the thread that creates the fragment, and the
     * background snapshot tasks post to it so that player and view work runs there. The steps are:
     * pause, install the cover caption, reload and play from 0, then return to the add layout.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UI_CREATE_COVER_SUCCESS) {
                pausePlayback();
                applyCover((String) msg.obj);
                restartPlayback();
                showAddLayout();
            }
        }
    };

    private void pausePlayback() {
        player.pause();
        playStateView.setImageResource(R.drawable.edit_music_play);
    }

    private void startPlayback() {
        player.start();
        playStateView.setImageResource(R.drawable.edit_music_pause);
    }


    /**
     * The argument bundle stays empty; the video arrives later through setVideo.
     */
    public static com.rd.veuisdk.fragment.CoverFragment newInstance() {
        Bundle bundle = new Bundle();
        com.rd.veuisdk.fragment.CoverFragment fragment = new com.rd.veuisdk.fragment.CoverFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pixel size of the play button, subtracted from the timeline's half width in layoutTimeline.
     */
    private int playStateSize = 0;
    private static final int MSG_UI_CREATE_COVER_SUCCESS = 1900;

    /**
     * Pads the thumbnail strip so both time 0 and the end can scroll to the screen centre. The
     * left margin is half the screen width minus playStateSize minus the padding; the right margin
     * is half the width minus the padding. For example, a 1080 px screen with playStateSize 60 and
     * padding 10 gives a left margin of 470 and a right margin of 530.
     */
    private void layoutTimeline() {
        int halfParentWidth = displayMetrics.widthPixels >> 1;
        centerX = halfParentWidth;

        stickerLine.setHalfParentWidth(halfParentWidth - playStateSize);
        int duration = MediaUtils.toMillis(video.getDuration());

        // measureLine returns the strip's width in ints[0] and its height in ints[1].
        int[] ints = thumbNailLine.measureLine(duration, stickerLine.getHalfParentWidth());
        stickerLine.setLineWidth(ints[0]);
        stickerLine.setDuration(duration);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ints[0] + thumbNailLine.getpadding() * 2, ints[1]);

        layoutParams.setMargins(stickerLine.getHalfParentWidth() - thumbNailLine.getpadding(), 0, centerX - thumbNailLine.getpadding(), 0);

        thumbNailLine.setLayoutParams(layoutParams);

        // The scrolling container is as wide as the strip plus both margins, so the whole strip
        // can be scrolled through.
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin, layoutParams.height);
        l.setMargins(0, 0, 0, 0);
        subtitleLine.setLayoutParams(l);

        findView(R.id.word_hint_view).setVisibility(View.GONE);
    }

    private void onPlaybackEnded() {
        scrollTo(0);
        setCurrentTimeText(0);
        playStateView.setImageResource(R.drawable.edit_music_play);
    }

    private void restartPlayback() {
        // Reloads the player, then always plays from the start, whatever the previous position
        // was.
        player.reload(false);
        player.seekTo(0);
        player.start();

    }

    private void showAddLayout() {
        addVideoLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Scrolls to time 0, then hands the thumbnail line the current scroll offset so it draws
     * thumbnails from there.
     */
    private void resetScrollPosition() {
        seekTo(0);
        thumbNailLine.setStartThumb(stickerLine.getScrollX());
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetScrollPosition();
        }
    };

    private void pickAlbum() {
        // Request code 600 is handled in onActivityResult, which passes the picked file on to the
        // crop screen with code 601.
        SelectMediaActivity2.startForResult(getContext(), false, 600);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cover, container, false);
        displayMetrics = DensityUtils.getDisplayMetrics();
        playStateSize = getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
        addLayout = findView(R.id.cover_add_layout);
        addVideoLayout = findView(R.id.add_video_layout);
        playStateView = (ImageView) findView(R.id.ivPlayerState);
        stickerLine = (TimelineHorizontalScrollView) findView(R.id.priview_sticker_line);
        subtitleLine = (LinearLayout) findView(R.id.subtitleline_media);
        thumbNailLine = (ThumbNailLine) findView(R.id.subline_view);
        // player has to be set before this runs, which onAttach does; onStart removes the listener
        // before adding it so it is not registered twice.
        player.addPlayerListener(playerListener);
        currentTimeText = (TextView) findView(R.id.split_item_progress);
        durationText = (TextView) findView(R.id.tvEnd);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showAddLayout();
        setCurrentTimeText(player.getCurrentPosition());
        setDurationText(player.getDuration());
        findView(R.id.recycleParent).setVisibility(View.GONE);
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.cover);
        bindListeners();
    }

    private String coverFilePath() {
        return FileNameUtils.getTempFilePath("Temp_virtual_cover", "png");
    }

    private float videoAspectRatio() {
        float w = player.getVideoView().getVideoWidth();
        float h = player.getVideoView().getVideoHeight();
        return w / (h + 0.0f);
    }


    /**
     * Snapshots the player's current position into a bitmap 300 px wide, with height 300 /
     * aspectRatio. For example, 16:9 gives about 1.778 and a height of 168. Only a successful save
     * posts the result to messageHandler; a failed snapshot just releases the bitmap.
     */
    private void generateCoverFromVideo() {

        TaskExecutor.executeSecondary(new Runnable() {
            @Override
            public void run() {
                int thumbnailWidth = 300;
                int thumbnailHeight = (int) (thumbnailWidth / aspectRatio);
                Bitmap bitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
                // The player position is in milliseconds and is converted to seconds for snapshot.
                if (video.snapshot(hostContext, MediaUtils.toSeconds(player.getCurrentPosition()), bitmap)) {
                    String path = coverFilePath();
                    try {
                        BitmapUtils.saveBitmap(bitmap, true, 100, path);
                        bitmap.recycle();
                        messageHandler.obtainMessage(MSG_UI_CREATE_COVER_SUCCESS, path).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmap.recycle();
                }
            }
        });
    }

    private void addVideo() {
        // Layout must come first, because setupTimeline reads the half width that layoutTimeline
        // sets.
        layoutTimeline();
        setupTimeline(video);
    }

    private void bindListeners() {
        playStateView.setOnClickListener(playClickListener);
        stickerLine.addScrollListener(scrollListener);
        stickerLine.setViewTouchListener(new TimelineViewTouchListener() {
            @Override
            public void onActionDown() {

                // Touching the timeline stops any fling and shows the time under the centre
                // without seeking the player.
                stickerLine.stopScroll();
                int time = stickerLine.getProgress();
                setCurrentTimeText(time);
            }

            @Override
            public void onActionMove() {

            }

            @Override
            public void onActionUp() {

            }
        });
        findView(R.id.tvAddVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLayout.setVisibility(View.GONE);
                addVideoLayout.setVisibility(View.VISIBLE);
                addVideo();

            }
        });
        findView(R.id.tvAddAblum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickAlbum();
            }
        });
        findView(R.id.tvAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        findView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While the video layout is showing, confirm captures the cover; otherwise it only
                // restarts playback.
                if (isAddLayoutVisible()) {
                    generateCoverFromVideo();
                } else {// 确定
                    restartPlayback();
                }
            }
        });
    }

    private boolean isAddLayoutVisible() {
        return addVideoLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onStart() {
        super.onStart();
        player.removePlayerListener(playerListener);
        player.addPlayerListener(playerListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        player.removePlayerListener(playerListener);
    }

    @Override
    public int onBackPressed() {
        // From the video layout, back only returns to the add layout and reports -1. Otherwise the
        // caption saved in onAttach is put back into EditConfig and the player is stopped before
        // the base handling.
        if (isAddLayoutVisible()) {
            showAddLayout();
            return -1;
        }
        editConfig.setCaption(caption);
        player.stop();
        return super.onBackPressed();
    }

    private void applyCover(String coverFilePath) {


        try {
            CaptionLiteObject co = new CaptionLiteObject(null, coverFilePath);
            //默认整个画面为封面
            co.setShowRect(new RectF(0, 0, 1, 1));
            co.setTimeline(0, 0.3f);
            editConfig.setCaption(co);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scrolls by the user only refresh the thumbnails and the time text. Scrolls with fromUser
     * false also seek the player at start and during progress, and pause playback when they end.
     */
    private TimelineScrollListener scrollListener = new TimelineScrollListener() {
        @Override
        public void onScrollBegin(View view, int scrollX, int scrollY, boolean fromUser) {
            thumbNailLine.setStartThumb(stickerLine.getScrollX());
            if (!fromUser) {
                int time = stickerLine.getProgress();
                player.seekTo(time);
                setCurrentTimeText(time);
            }
        }

        @Override
        public void onScrollProgress(View view, int l, int t, boolean fromUser) {// 手动拖动
            int time = stickerLine.getProgress();
            thumbNailLine.setStartThumb(stickerLine.getScrollX());
            if (!fromUser) {
                player.seekTo(time);
            }
            setCurrentTimeText(time);
        }

        @Override
        public void onScrollEnd(View view, int l, int t, boolean fromUser) {
            thumbNailLine.setStartThumb(stickerLine.getScrollX());
            if (!fromUser) {
                int time = stickerLine.getProgress();
                pausePlayback();
                setCurrentTimeText(time);
            }
        }
    };
    /**
     * Position updates move the timeline, prepare refreshes the duration that timeToPosition
     * divides by, and completion rewinds to 0 and shows the play icon.
     */
    private EditPlayer.PlayerListener playerListener = new EditPlayer.PlayerListener() {
        @Override
        public void onPositionChanged(int position, int max) {
            seekTo(position);
        }

        @Override
        public void onPlayerPrepared() {
            duration = player.getDuration();
            setDurationText(duration);
        }

        @Override
        public void onPlayerCompletion() {
            onPlaybackEnded();
        }
    };
    private int duration;

    private void seekTo(int time) {
        int x = timeToPosition(time);
        scrollTo(x);
        setCurrentTimeText(time);
    }

    private void scrollTo(int to) {
        stickerLine.scrollToPosition(to, true);
    }

    private void setDurationText(int time) {
        durationText.setText(TimeFormatter.format(time));
    }

    private void setCurrentTimeText(int time) {
        currentTimeText.setText(TimeFormatter.format(time));
    }

    /**
     * Scales the time by thumbnail width over duration. duration is the value read in onAttach or
     * refreshed in onPlayerPrepared.
     */
    private int timeToPosition(long startTime) {
        float v = startTime * (thumbNailLine.getThumbWidth() / duration);
        return (int) v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These casts throw unless the host activity implements both EditPlayer and
        // EditConfigProvider. The caption read here is the one restored on back.
        player = (EditPlayer) context;
        editConfig = ((EditConfigProvider) context).getEditConfig();
        duration = player.getDuration();
        caption = editConfig.getCaption();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Second step: RESULT_OK is -1, and the extra carries the cropped scene. It is added to a
        // new VirtualVideo and snapshotted at two thirds of its duration into a 500 px wide bitmap
        // sized by the video's aspect ratio. For example, a 3 s scene is captured at 2 s, and 16:9
        // gives a height of 281.
        if (requestCode == 601) {// 选择照片
            if (resultCode == -1) {
                Scene scene = data.getParcelableExtra("intent_extra_scene");
                if (scene != null) {
                    final VirtualVideo createVideo = new VirtualVideo();
                    final float a = videoAspectRatio();
                    scene.setSpeed(a);
                    createVideo.addScene(scene);
                    final float c = scene.computeDuration() * 2 / 3.0f;
                    TaskExecutor.executeSecondary(new Runnable() {
                        @Override
                        public void run() {
                            int thumbnailWidth = 500;
                            int thumbnailHeight = (int) (thumbnailWidth / a);
                            Bitmap b = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
                            if (createVideo.snapshot(getContext(), c, b)) {
                                String path = coverFilePath();
                                try {
                                    BitmapUtils.saveBitmap(b, true, 100, path);
                                    messageHandler.obtainMessage(MSG_UI_CREATE_COVER_SUCCESS, 200, 0, path).sendToTarget();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The bitmap is released after the save whether or not the snapshot
                            // succeeded.
                            b.recycle();
                        }
                    });
                }

            }
        } else if (requestCode == 600) {// 从媒体库选择
            if (resultCode == -1) {
                String filePath = data.getStringExtra(ExtPhotoActivity.EXTRA_MEDIA);
                if (filePath != null) {
                    if (getActivity() instanceof VideoEditActivity) {
                        ((VideoEditActivity) getActivity()).setLoading(false);
                    }

                    try {
                        MediaObject object = new MediaObject(filePath);
                        //强制支持
                        object.setForceSupported(true);
                        Scene scene = VirtualVideo.createScene();
                        scene.appendMedia(object);
                        CropRotateMirrorActivity.start(getContext(), scene, videoAspectRatio(), true, false, 601);
                    } catch (MusicException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    private void setupTimeline(final VirtualVideo video) {
        thumbNailLine.setVirtualVideo(video);
        thumbNailLine.setScreenWidth(stickerLine.getHalfParentWidth() + centerX);
        // resetScrollPosition runs 100 ms later on the handler's thread, after the new layout
        // parameters have been set.
        messageHandler.postDelayed(resetRunnable, 100);
    }

}
