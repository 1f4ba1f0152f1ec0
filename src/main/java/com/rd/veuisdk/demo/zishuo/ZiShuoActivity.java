/*
 * Drives an editor that turns captions into a video over a background, which is either a generated
 * solid-colour image or a chosen media file, repeated to fill the length reported by
 * InscriptionManager. onCreate checks the storage permission and then runs initEditor, which binds
 * the views, creates the preview VirtualVideo and opens the style panel; every later panel is
 * chosen through the TextStyleFragment callback. When a panel is confirmed or dismissed, a message
 * is posted to the handler, which closes the panel and calls rebuildPreview; that resets the
 * player and refills it through applyMusic and buildScene. Export hands a fresh VirtualVideo to
 * the same two methods through prepareVideo, so preview and output share one build path. The
 * fields scene, bgColor, mediaPath, alpha, editConfig and playerListeners are shared by the
 * panels, the handler and the playback callbacks.
 */
package com.rd.veuisdk.demo.zishuo;

import com.rd.vecore.ae.MediaUtils;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.VideoObject2;
import com.rd.veuisdk.BaseActivity;
import com.rd.veuisdk.ExportTask;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.data.DataCache;
import com.rd.veuisdk.data.DataStore;
import com.rd.veuisdk.demo.zishuo.style.StyleOption;
import com.rd.veuisdk.fragment.BackgroundFragment;
import com.rd.veuisdk.fragment.BaseFragment;
import com.rd.veuisdk.fragment.MusicFragment;
import com.rd.veuisdk.fragment.SoundEffectFragment;
import com.rd.veuisdk.fragment.StickerFragment;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.manager.ExportConfiguration;
import com.rd.veuisdk.manager.UIConfiguration;
import com.rd.veuisdk.model.StickerInfo;
import com.rd.veuisdk.EditorConfig;
import com.rd.veuisdk.ui.RdSeekBar;
import app.device.DensityUtils;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.EditConfig;
import com.rd.veuisdk.utils.EditConfigImp;
import com.rd.veuisdk.utils.EditConfigProvider;
import com.rd.veuisdk.utils.FileNameUtils;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;
import com.rd.veuisdk.settings.Defaults;

import app.device.BitmapUtils;
import app.device.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the player and configuration host: the EditPlayer and EditConfigProvider methods below
 * give callers the view, the VirtualVideo, the EditConfigImp and playback control, and
 * SoundEffectFragment.Callback brings panel events back here.
 */
public class ZiShuoActivity extends BaseActivity implements View.OnClickListener, EditPlayer, EditConfigProvider, SoundEffectFragment.Callback {
    private static final String TAG = "ZiShuoActivity";
    private VirtualVideoView videoView;
    private StickerFragment stickerFragment;//贴纸
    private SoundEffectFragment soundEffectFragment;//音效
    private TextView totalTimeView;
    private TextView curTimeView;
    private ImageView playButton;
    private RdSeekBar scheduleBar;
    private LinearLayout fullScreenLayout;
    private View contentView;
    private ExportConfiguration exportConfig = null;
    /**
     * Holds the mute, loop and audio filter index settings; applyMusic and the music listener read
     * it on every rebuild, and onDestroy sets it to null.
     */
    private EditConfigImp editConfig = new EditConfigImp();
    /**
     * The preview's VirtualVideo is created once in initEditor and then reset and refilled by each
     * full rebuildPreview; export fills a separate instance through prepareVideo.
     */
    private VirtualVideo virtualVideo;//SDK核心类
    private ImageView fullScreenButton;//全屏按钮
    private boolean fullScreen = false;
    private MusicFragment musicFragment;//音乐
    private RelativeLayout titleBar;
    private TextView titleView;
    private PreviewFrameLayout previewFrame;//预览区域
    private BaseFragment currentFragment;
    private PreviewFrameLayout playerContainer;
    /**
     * Set in buildScene from the view's video width divided by its height, then applied to both
     * preview frames.
     */
    private float videoAspect = 0;
    private FrameLayout stickerLayer;//贴纸等附件容器
    private Switch animSwitch;//是否展示动画
    private UIConfiguration uiConfig;
    /**
     * The background choice in buildScene: a non-empty bgColor wins over mediaPath, so
     * onStyleSelected sets bgColor to null whenever it receives a file.
     */
    private String bgColor = "#000000";//背景色
    /**
     * Built on the first call to getSnapshotVideo from the scene at that moment, then returned as
     * it is on later calls.
     */
    private VirtualVideo tempVideo;
    /**
     * Replaced with a new Scene on every buildScene; setKeepAspect and applyBackgroundColor work
     * on the media of whichever scene is current.
     */
    private Scene scene;
    private TextEditFragment textEditFragment;
    private TextStyleFragment textStyleFragment;
    private StyleOption styleOption;
    private TextStyleFragment.Callback fragmentCallback;
    private LinearLayout alphaLayout;
    private RdSeekBar alphaBar;
    private TextView alphaValueText;
    private String mediaPath;
    private BackgroundFragment backgroundFragment;
    /**
     * Set true only after virtualVideo.build returns without throwing; the alpha bar clears it
     * before rebuilding, so it stays false only when the last build threw, and the bar then stops
     * rebuilding until another build succeeds.
     */
    private boolean previewPending = false;
    /**
     * A percentage from 0 to 100; buildScene divides it by 100, so 60 gives each background copy
     * an alpha of 0.6.
     */
    private int alpha = 100;
    /**
     * Passed to MusicFragment.setup in onMusicSelected.
     */
    private MusicFragment.Listener musicListener = new MusicFragment.Listener() {
        @Override
        public void onVoiceChanged(boolean b) {
            // A true flag means the original voice is on, so the media is unmuted.
            if (b)
                editConfig.setMediaMute(false);
            else
                editConfig.setMediaMute(true);
            // Only video-type media take the mute flag, so image backgrounds are untouched; the
            // full reload then rebuilds the scene with the change and playback restarts.
            List<MediaObject> mediaObjects = scene.getMediaObjects();
            if (mediaObjects != null && mediaObjects.size() > 0) {
                for (int i = 0; i < mediaObjects.size(); i++) {
                    MediaObject media = mediaObjects.get(i);
                    if (media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                        media.setMuted(editConfig.isMediaMute());
                    }
                }
            }
            reload(false);
            start();
        }

        @Override
        public void onPanelClosed(View panel) {

        }
    };
    /**
     * Keyed by each listener's hashCode: a second listener with the same code takes the first
     * one's place, and remove drops whatever is stored under that code.
     */
    private SparseArray<PlayerListener> playerListeners = new SparseArray<>();
    /**
     * The message that closes the sticker panel; 100 hides the full-screen controls, 101 closes
     * the text panel and 102 closes the background panel.
     */
    private int refreshWhat = 20;
    /**
     * Created on the activity's thread, so every message below runs on the UI thread after the
     * callback that posted it has returned.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                // showStylePanel clears the checked tab before the rebuild, so buildScene no
                // longer sees the sticker tab and adds the stickers' captions to the preview.
                showStylePanel();
                rebuildPreview(false);
                seekTo(0);
                start();
            } else if (msg.what == 100) {
                // Posted 3 seconds after entering full screen or after tapping to show the
                // controls; when out of full screen it shows them instead.
                if (fullScreen)
                    fullScreenLayout.setVisibility(View.GONE);
                else
                    fullScreenLayout.setVisibility(View.VISIBLE);
            } else if (msg.what == 101) {
                // Removes the text edit panel and hides its container; the rebuild then reads the
                // captions from InscriptionManager again, and playback restarts from the start.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(textEditFragment);
                transaction.commit();
                findViewById(R.id.ll_text_fragment).setVisibility(View.GONE);
                textStyleFragment.clearChecked();
                rebuildPreview(false);
                seekTo(0);
                start();
            } else if (msg.what == 102) {
                // Undoes onBackgroundSelected: the panel added with commitAllowingStateLoss is
                // removed the same way, the edit layout comes back, the alpha bar hides, and the
                // rebuild picks up the chosen bgColor, mediaPath and alpha.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(backgroundFragment);
                transaction.commitAllowingStateLoss();
                findViewById(R.id.galleryFragmentParent).setVisibility(View.GONE);
                findViewById(R.id.edit_video_layout).setVisibility(View.VISIBLE);
                alphaLayout.setVisibility(View.GONE);
                rebuildPreview(false);
                seekTo(0);
                start();
                showStylePanel();
            }
            return false;
        }
    });
    private boolean backgroundEffect = true;

    private void hideControls() {
        // INVISIBLE keeps the bars' layout space, unlike GONE, so the preview does not shift while
        // a panel is open.
        titleBar.setVisibility(View.INVISIBLE);
        fullScreenLayout.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onBack() {
        // Uses the same routing by checked tab as onSure; for the sticker tab the progress dialog
        // stays up until the queued message runs rebuildPreview, which dismisses it first.
        int checkedId = textStyleFragment.getCheckedId();
        if (checkedId == R.id.rb_sticker) {
            DialogToastUtils.showProgressDialogCancellable(this, getString(R.string.isloading), false, null);
            handler.sendEmptyMessage(refreshWhat);
        } else if (checkedId == R.id.rb_word) {
            handler.sendEmptyMessage(101);
        } else if (checkedId == R.id.rb_background) {
            handler.sendEmptyMessage(102);
        } else {//播放器
            showStylePanel();
        }
    }

    /**
     * 是否需要全屏显示
     *
     * @param isFull true 全屏播放
     */
    private void setFullScreen(boolean isFull) {
        // Entering full screen hides the title bar and panels, applies immersive flags on large
        // screens, schedules the control auto-hide and picks an orientation from the video's
        // shape.
        if (isFull) {
            titleBar.setVisibility(View.GONE);
            if (DensityUtils.isLargeScreen()) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            findViewById(R.id.tmp).setVisibility(View.GONE);
            findViewById(R.id.rl_zishuo_fragment).setVisibility(View.GONE);
            fullScreen = true;
            handler.sendEmptyMessageDelayed(100, 3000);
            // Only a video wider than it is tall goes landscape; square and portrait videos force
            // portrait.
            if (videoView.getVideoWidth() > videoView.getVideoHeight()) {//横屏视频
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            RelativeLayout.LayoutParams layoutParams = null;
            layoutParams = (RelativeLayout.LayoutParams) fullScreenLayout.getLayoutParams();
            // Pins the control bar to the parent's bottom; leaving full screen removes the rule by
            // passing 0 as its anchor.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int bottom = 0;
            layoutParams.bottomMargin = bottom;
            fullScreenButton.setBackgroundResource(R.drawable.edit_intercept_revert);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            if (DensityUtils.isLargeScreen()) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            findViewById(R.id.tmp).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_zishuo_fragment).setVisibility(View.VISIBLE);
            fullScreen = false;
            // Orientation is restored to portrait only when landscape was the requested one.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            RelativeLayout.LayoutParams layoutParams = null;
            layoutParams = (RelativeLayout.LayoutParams) fullScreenLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.bottomMargin = 0;
            fullScreenButton.setBackgroundResource(R.drawable.edit_intercept_fullscreen);
        }
    }

    @Override
    public FrameLayout getStickerLayer() {
        return stickerLayer;
    }

    /**
     * 选中的音频滤镜下标
     */
    @Override
    public int getFilterIndex() {
        return editConfig.getFilterIndex();
    }

    @Override
    public void applyMusicFilter() {
        // Applies the saved filter index to the preview's VirtualVideo and starts playback if it
        // is paused, so the change can be heard at once.
        if (videoView != null) {
            virtualVideo.setMusicFilterType(MusicFilterType.fromIndex(editConfig.getFilterIndex()));
            if (!isPlaying())
                start();
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // The view reports seconds; MediaUtils.toMillis turns them into the milliseconds the
        // panels use, and 0 is returned when there is no view.
        if (videoView != null)
            return MediaUtils.toMillis(videoView.getCurrentPosition());
        return 0;
    }

    @Override
    public int getDuration() {
        // Returns 1 instead of 0 when the view is gone, so a position over duration ratio stays
        // finite.
        return videoView == null ? 1 : MediaUtils.toMillis(videoView.getDuration());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is forwarded to the music panel only when it exists; the VirtualVideo is
        // reset first, and the view too when the result is OK. Request 400 goes to the background
        // panel.
        if (requestCode == 1000) {
            if (musicFragment != null) {
                virtualVideo.resetAll();
                if (resultCode == RESULT_OK)
                    videoView.reset();
                musicFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (requestCode == 400) {
                if (backgroundFragment != null) {
                    backgroundFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the open panel by checked tab; the music tab routes through onBack. With no
        // tab checked, back leaves full screen first, and otherwise marks the editor canceled and
        // asks before exiting.
        int checkedId = textStyleFragment.getCheckedId();
        if (checkedId == R.id.rb_sound_effect) {
            soundEffectFragment.onBackPressed();
        } else if (checkedId == R.id.rb_sticker) {
            stickerFragment.onBackPressed();
        } else if (checkedId == R.id.rb_music) {
            onBack();
        } else if (checkedId == R.id.rb_background) {
            backgroundFragment.onBackPressed();
        } else if (checkedId == R.id.rb_word) {
            textEditFragment.onBackPressed();
        } else {//播放器
            if (fullScreen) {
                setFullScreen(false);
                fullScreenLayout.setVisibility(View.VISIBLE);
            } else {
                EditorConfig.getInstance().setState(EditorConfig.STATE_CANCELED);
                showExitDialog();
            }
        }
    }

    @Override
    public void onTemplateSelected(AETemplateInfo aeTemplateInfo) {
    }

    @Override
    public void onBlurChanged(int value) {

    }

    @Override
    public void onFilterStrength(float value) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_player) {
            togglePlayback();
        } else if (id == R.id.iv_full_screen) {
            if (fullScreen) {
                setFullScreen(false);
            } else {
                setFullScreen(true);
            }
        } else if (id == R.id.btnLeft) {
            showExitDialog();
        } else if (id == R.id.btnRight) {
            // Preview playback stops first; ExportTask then calls configure with its own
            // VirtualVideo, which prepareVideo fills with the same music and scene as the preview,
            // at the preview's video size.
            stop();
            ExportTask exportTask = new ExportTask(this, new ExportTask.ExportCallback() {
                @Override
                public void configure(VirtualVideo virtualVideo) {
                    prepareVideo(virtualVideo);
                }
            });
            VideoObject2 info = new VideoObject2();
            info.setSize(videoView.getVideoWidth(), videoView.getVideoHeight());
            // Packs alpha 0xFF with zero red, green and blue into the single ARGB int 0xFF000000.
            info.setBackgroundColor(0xFF << 24 | 0x00 << 16 | 0x00 << 8 | 0x00);
            exportTask.export(true, info);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and density setup come before the permission check, so they are ready whether
        // initEditor runs now or from onRequestPermissionsResult.
        setContentView(R.layout.activity_zi_shuo);
        DensityUtils.init(this);
        // Runtime permissions exist only from API 23; below it initEditor runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            if (permission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // The list holds at most the one storage permission, and request code 1 is matched in
            // onRequestPermissionsResult.
            if (!permissions.isEmpty())
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
            else
                initEditor();
        } else
            initEditor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown: the dialog closes, the shared singletons are cleared, the view is cleaned up
        // before the VirtualVideo is released, and listeners and panel references are dropped.
        DialogToastUtils.dismissProgressDialog();
        Defaults.getInstance().clear();
        DataStore.getInstance().close();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (playerListeners != null) {
            playerListeners.clear();
            playerListeners = null;
        }

        textEditFragment = null;
        textStyleFragment = null;

        stickerFragment = null;
        soundEffectFragment = null;
        musicFragment = null;
        backgroundFragment = null;
        EditorConfig.getInstance().release();
        if (editConfig != null) {
            editConfig = null;
        }
        stickerFragment = null;
        InscriptionManager.getInstance().release();
        // Removing every pending message means no queued panel close or auto-hide runs against
        // released views and video.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Each granted entry runs initEditor, and any denied entry shows a toast and
                // finishes the activity.
                for (int index = 0; index < permissions.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
                        initEditor();
                    else {
                        DialogToastUtils.showToast(this, null, getString(R.string.un_allow_video_photo), 0);
                        finish();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void pause() {
        // pause, start and stop keep the play button's image in step with the player; stop also
        // seeks to 0, which resets the time label and seek bar.
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    @Override
    public void start() {
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    @Override
    public void stop() {
        videoView.stop();
        seekTo(0);
        playButton.setImageResource(R.drawable.btn_edit_play);
    }


    /**
     * Has two modes. With showDialog true only the music is replaced, via updateMusic on the
     * running view, and the scene is kept. With false, view and video are fully reset and refilled
     * with music and scene, then built.
     */
    private void rebuildPreview(boolean showDialog) {

        // The loading dialog from onSure or onBack is closed here, before the possibly slow build.
        DialogToastUtils.dismissProgressDialog();
        if (videoView.isPlaying())
            pause();
        if (showDialog) {
            applyMusic(virtualVideo);
            virtualVideo.updateMusic(videoView);
        } else {
            videoView.reset();
            virtualVideo.resetAll();
            applyMusic(virtualVideo);
            buildScene(virtualVideo);
            try {
                virtualVideo.build(videoView);
                // Reached only when build did not throw; the alpha bar depends on this flag.
                previewPending = true;
            } catch (com.rd.vecore.exception.VecoreException e) {
                e.printStackTrace();
            }
        }
    }

    private String formatTime(int secondDuration) {
        // Callers pass milliseconds here: updateProgressUi and onPrepared both hand it millisecond
        // values.
        return TimeFormatter.format(secondDuration, true, true);
    }

    private void notifyPlayerProgress(int timeMs) {
        // Each listener gets the given position and the total, both in milliseconds; the total is
        // read from the view again on every call.
        for (int index = 0; index < playerListeners.size(); index++) {
            PlayerListener listener = playerListeners.valueAt(index);
            listener.onPositionChanged(timeMs, MediaUtils.toMillis(videoView.getDuration()));
        }
    }

    private void updateProgressUi(int timeMs) {
        // The seek bar's max is set in milliseconds in onPrepared, so the progress shares its
        // unit.
        curTimeView.setText(formatTime(timeMs));
        scheduleBar.setProgress(timeMs);
    }

    @Override
    public boolean isMirrored() {
        return editConfig.isMediaMute();
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        // Returns the current field as it is, including null before initEditor or after onDestroy.
        return virtualVideo == null ? null : virtualVideo;
    }

    @Override
    public void onPrepared() {
        DialogToastUtils.dismissProgressDialog();
    }

    @Override
    public VirtualVideo getSnapshotVideo() {
        // The copy is built once and reuses the scene object from that moment.
        if (tempVideo == null) {
            tempVideo = new VirtualVideo();
            tempVideo.addScene(scene);
        }
        return tempVideo;
    }


    /**
     * create a Scene
     */
    private boolean buildScene(VirtualVideo virtualVideo) {
        try {
            // The caption length from InscriptionManager sets the length of the whole video.
            float duration = InscriptionManager.getInstance().getDuration();
            MediaObject mediaObject = null;
            // A colour makes a cached full-screen image stretched to the whole duration; otherwise
            // the file keeps its own duration and is tiled below. With neither, the scene stays
            // empty.
            if (!TextUtils.isEmpty(bgColor)) {
                mediaObject = new MediaObject(createStickerImage(bgColor));
                mediaObject.setFullScreen(true);
                mediaObject.setDuration(duration);
            } else if (!TextUtils.isEmpty(mediaPath)) {
                mediaObject = new MediaObject(mediaPath);
                mediaObject.setFullScreen(true);
            }
            // Each build makes a fresh Scene, so the earlier scene's media take no part in the
            // preview that follows.
            scene = VirtualVideo.createScene();
            if (mediaObject != null) {
                // The copy count is the whole quotient and the rest is added as one trimmed copy.
                // Example: duration 10.5 with getDuration() of 4 gives count 2, then 10.5 % 4 = 2.5 for the
                // last piece. If the duration is below getDuration(), count is 0 and only the trimmed piece
                // is added.
                int count = (int) (duration / mediaObject.getDuration());
                for (int index = 0; index < count; index++) {
                    // Each copy comes from the previous object, so all copies share its source and
                    // duration, and each gets the current alpha.
                    mediaObject = new MediaObject(mediaObject);
                    mediaObject.setAlpha(alpha / 100f);
                    scene.appendMedia(mediaObject);
                }
                // After the loop the variable holds the last copy, or the original when count is
                // 0, so the remainder uses the same per-copy duration.
                float ms = duration % mediaObject.getDuration();
                if (ms > 0) {
                    MediaObject temp = new MediaObject(mediaObject);
                    temp.setAlpha(alpha / 100f);
                    temp.setTrim(0, ms);
                    scene.appendMedia(temp);
                }
            }
            virtualVideo.addScene(scene);

            // The aspect comes from the view's current video size and is applied to both the
            // preview frame and the player container.
            videoAspect = (videoView.getVideoWidth() + 0.0F)
                    / videoView.getVideoHeight();
            previewFrame.setAspectRatio(videoAspect);
            playerContainer.setAspectRatio(videoAspect);

            if (styleOption != null) {
                // apply runs before the captions are read below, so the lines added are the styled
                // ones.
                styleOption.apply();
            }
            // the styled lines, drawn by apply()
            for (CaptionLiteObject line : InscriptionManager.getInstance().getCaptions()) {
                virtualVideo.addSubtitle(line);
            }
            // A MediaTrack spanning the whole duration is added as a collage group alongside the
            // scene.
            com.rd.vecore.models.MediaTrack mediaTrack = new com.rd.vecore.models.MediaTrack(duration) {
                @Override
                public com.rd.vecore.models.MediaTrack clone() {
                    return null;
                }
            };
            virtualVideo.addCollageGroup(mediaTrack);
            // While the sticker tab is checked, sticker captions stay out of the build; the
            // sticker close message clears the tab before rebuilding, so they come back.
            if (textStyleFragment.getCheckedId() != R.id.rb_sticker) {
                for (StickerInfo info : EditorConfig.getInstance().getStickers()) {
                    for (CaptionLiteObject captionLiteObject : info.getCaptions()) {
                        virtualVideo.addSubtitle(captionLiteObject);
                    }
                }
            }
        } catch (com.rd.vecore.exception.InvalidArgumentException e) {
            // On this exception the VirtualVideo may be partly filled, and the method still
            // returns true.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void setKeepAspect(boolean keepAspect) {
        // The scale mode goes to every media object of the current scene, then reload(false) runs
        // a full rebuild.
        for (MediaObject mediaObject : scene.getMediaObjects()) {
            if (keepAspect)
                mediaObject.setScaleMode(com.rd.vecore.models.AspectRatio.KEEP_ASPECTRATIO);
            else
                mediaObject.setScaleMode(com.rd.vecore.models.AspectRatio.KEEP_ASPECTRATIO_EXPANDING);
        }
        reload(false);
    }

    private void showStylePanel() {
        // The panel is created lazily with the shared callback; clearing the checked tab is what
        // lets buildScene include stickers again.
        if (textStyleFragment == null) {
            textStyleFragment = TextStyleFragment.newInstance();
            textStyleFragment.setCallback(fragmentCallback);
        }
        textStyleFragment.clearChecked();
        // If the style panel is already current, switchFragment only turns auto repeat back on.
        switchFragment(textStyleFragment, false);
        titleBar.setVisibility(View.VISIBLE);
        fullScreenLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public EditConfig getEditConfig() {
        return editConfig;
    }

    @Override
    public VirtualVideoView getVideoView() {
        return videoView == null ? null : videoView;
    }

    @Override
    public FrameLayout getPlayerContainer() {
        return playerContainer;
    }

    /**
     * The text video's panels show and hide the title and control bars themselves.
     */
    @Override
    public void setEditing(boolean editing) {
    }

    /**
     * The text video keeps the background's proportion: it has no proportion panel.
     */
    @Override
    public void onProportionChanged(float aspectRatio) {
    }

    @Override
    public void onProportionSure() {
    }

    @Override
    public void onProportionCancel() {
    }

    private void prepareVideo(VirtualVideo virtualVideo) {
        // Applies the same music and scene as the preview to the export's VirtualVideo.
        applyMusic(virtualVideo);
        buildScene(virtualVideo);
    }

    @Override
    public void onSure() {
        // Sticker confirms show a loading dialog and queue the refresh; text and background
        // confirms queue their close messages; any other tab just returns to the style panel.
        int checkedId = textStyleFragment.getCheckedId();
        if (checkedId == R.id.rb_sticker) {
            DialogToastUtils.showProgressDialogCancellable(this, getString(R.string.isloading), false, null);
            handler.sendEmptyMessage(refreshWhat);
        } else if (checkedId == R.id.rb_word) {
            handler.sendEmptyMessage(101);
        } else if (checkedId == R.id.rb_background) {
            handler.sendEmptyMessage(102);
        } else {
            showStylePanel();
        }

    }

    @Override
    public void applyBackgroundColor(int color) {
        // backgroundEffect persists across calls; changed becomes true only when a media object
        // flips it, and only then is the preview rebuilt. With an empty scene only the view colour
        // changes.
        boolean changed = false;
        for (MediaObject mediaObject : scene.getMediaObjects()) {
            // 65548 turns the per-media effect on, any other value turns it off
            if (color == 65548) {
                if (!backgroundEffect)
                    changed = true;
                backgroundEffect = true;
                mediaObject.setBackgroundFilter(color, 0.1F);
                mediaObject.setEnabled(true);
                continue;
            }
            if (backgroundEffect)
                changed = true;
            backgroundEffect = false;
            mediaObject.setEnabled(false);
        }
        // The view colour is set and playback started on every call, whether or not a rebuild
        // happened.
        videoView.setBackgroundColor(color);
        if (changed)
            reload(false);
        start();
    }

    private void applyMusic(VirtualVideo mVirtualVideo) {
        // Clearing first keeps repeated rebuilds from stacking music; the editor's single track
        // goes in before InscriptionManager's list.
        mVirtualVideo.clearMusic();
        try {
            Music music = EditorConfig.getInstance().getMusic();
            if (music != null) {
                mVirtualVideo.addMusic(music);
            }
            List<Music> musicList = InscriptionManager.getInstance().getMusicList();
            for (Music m : musicList) {
                mVirtualVideo.addMusic(m);
            }
            // Looping comes from editConfig, so a value saved by setAutoRepeat survives rebuilds.
            mVirtualVideo.setLooping(editConfig.isLoop());
        } catch (com.rd.vecore.exception.InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Set outside the try, so the filter is still applied when adding music threw.
        mVirtualVideo.setMusicFilterType(MusicFilterType.fromIndex(editConfig.getFilterIndex()));
    }

    @Override
    public void reload(boolean showDialog) {
        rebuildPreview(showDialog);
    }

    @Override
    public void addPlayerListener(PlayerListener playerListener) {
        // The hashCode key lets removePlayerListener find the listener without a search.
        playerListeners.append(playerListener.hashCode(), playerListener);
    }

    @Override
    public void removePlayerListener(PlayerListener playerListener) {
        playerListeners.remove(playerListener.hashCode());
    }

    @Override
    public void setAutoRepeat(boolean isLooping) {
        // Saved in editConfig so applyMusic sets it again on every rebuild, and applied now when a
        // video exists.
        editConfig.setLoop(isLooping);
        VirtualVideo virtualVideo = getVirtualVideo();
        if (virtualVideo != null)
            virtualVideo.setLooping(isLooping);
    }

    @Override
    public void seekTo(int ms) {
        // The label and seek bar move first; the view then seeks to the position converted to
        // seconds by MediaUtils.toSeconds.
        updateProgressUi(ms);
        videoView.seekTo(MediaUtils.toSeconds(ms));
    }


    @Override
    public void applyVisualFilter(VisualFilterConfig visualFilterConfig, int position) {

        if (videoView != null) {
            // Playback is started before the filter change, so the effect shows at once; a
            // rejected config is only printed.
            if (!videoView.isPlaying())
                start();
            try {
                virtualVideo.changeFilter(visualFilterConfig);
            } catch (com.rd.vecore.exception.InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void applyMusicVolume(int position, int progress) {
        if (videoView != null) {
            // The progress value is passed straight to setOriginalMixFactor, after starting
            // playback if it was paused.
            if (!videoView.isPlaying()) {
                start();
            }
            virtualVideo.setOriginalMixFactor(progress);
        }
    }

    /**
     * 切换/show 新的面板
     */
    private void switchFragment(final BaseFragment target, boolean back) {
        // Choosing the current panel again skips the transaction; for the style panel it only
        // turns auto repeat back on.
        if (currentFragment == target) {
            if (target instanceof TextStyleFragment)
                videoView.setAutoRepeat(true);
            return;
        }
        try {
            // Without back the replace is immediate; with back the container slides out, the
            // replace happens when that animation ends, and it slides back in. currentFragment
            // changes only when the replace is committed.
            if (!back) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_fragment_container, target);// 将
                // fragment加入到容器中
                transaction.commit();

                currentFragment = target;
            } else {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.editor_preview_slide_out);
                findViewById(R.id.rl_zishuo_fragment).startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fl_fragment_container, target);// 将
                        // fragment加入到容器中
                        transaction.commit();

                        Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.editor_preview_slide_in);
                        findViewById(R.id.rl_zishuo_fragment).startAnimation(a);
                        currentFragment = target;
                    }
                });


            }
        } catch (Exception e) {
            // If the transaction throws, the exception is printed and currentFragment is left as
            // it was.
            e.printStackTrace();
        }
    }

    private void togglePlayback() {
        if (videoView.isPlaying())
            pause();
        else
            start();
    }

    private void initEditor() {
        DialogToastUtils.dismissProgressDialog();
        // Views are bound first because everything below uses them; the SDK's UI and export
        // settings and the data stores follow.
        findViews();
        titleView.setText(getString(R.string.zishuo));
        uiConfig = SdkEntry.getSdkService().getUIConfig();

        exportConfig = SdkEntry.getSdkService().getExportConfig();
        DataStore.getInstance().initialize(this);
        DataCache.getInstance().initialize(this);

        virtualVideo = new VirtualVideo();
        // Music repeat is set once on the preview's VirtualVideo; resetAll in later rebuilds is
        // called on this same instance.
        virtualVideo.setMusicRepeat(true);

        textStyleFragment = TextStyleFragment.newInstance();
        // Each panel choice goes through this one callback; showStylePanel reuses it if the style
        // panel has to be created again.
        fragmentCallback = new TextStyleFragment.Callback() {
            @Override
            public void onTextStyleSelected() {

            }

            @Override
            public void onStickerSelected() {
                // Auto repeat is turned off and playback stopped before the sticker panel opens
                // over stickerLayer; once it is switched in, playback is paused at 0.
                hideControls();
                videoView.setAutoRepeat(false);
                stop();
                if (stickerFragment == null) {
                    stickerFragment = StickerFragment.newInstance(uiConfig.stickerUrl);
                }
                stickerFragment.setContainer(stickerLayer);
                switchFragment(stickerFragment, false);
                pause();
                seekTo(0);
            }

            @Override
            public void onMusicSelected() {
                hideControls();
                if (musicFragment == null) {
                    musicFragment = MusicFragment.newInstance();
                }
                musicFragment.reset();
                // A non-empty newMusicUrl wins and marks the list as lyric-capable; otherwise
                // musicUrl is used with the flag false.
                boolean isLrc = false;
                String soundUrl = null;
                if (TextUtils.isEmpty(uiConfig.newMusicUrl)) {
                    soundUrl = uiConfig.musicUrl;
                    isLrc = false;
                } else {
                    isLrc = true;
                    soundUrl = uiConfig.newMusicUrl;
                }
                // If either sound URL is empty, the cloud slot gets newCloudMusicUrl (flag true)
                // or else cloudMusicUrl (flag false), with an empty type URL; otherwise
                // soundTypeUrl and soundUrl are passed with the flag true.
                if (TextUtils.isEmpty(uiConfig.soundTypeUrl) || TextUtils.isEmpty(uiConfig.soundUrl)) {
                    String cloudUrl;
                    boolean isCloudLrc;
                    if (TextUtils.isEmpty(uiConfig.newCloudMusicUrl)) {
                        cloudUrl = uiConfig.cloudMusicUrl;
                        isCloudLrc = false;
                    } else {
                        cloudUrl = uiConfig.newCloudMusicUrl;
                        isCloudLrc = true;
                    }

                    musicFragment.setup(isLrc, exportConfig.trailerDuration, soundUrl, uiConfig.voiceLayoutTpye, musicListener, "", cloudUrl, isCloudLrc, uiConfig.enableLocalMusic, uiConfig.isHideDubbing(), uiConfig.mCloudAuthorizationInfo);
                } else
                    musicFragment.setup(isLrc, exportConfig.trailerDuration, soundUrl, uiConfig.voiceLayoutTpye, musicListener, uiConfig.soundTypeUrl, uiConfig.soundUrl, true, uiConfig.enableLocalMusic, uiConfig.isHideDubbing(), uiConfig.mCloudAuthorizationInfo);
                switchFragment(musicFragment, false);
                pause();
                seekTo(0);
            }

            @Override
            public void onBackgroundSelected() {

                // The background panel is added over mixContainer rather than swapped into the
                // panel container, and message 102 removes it again.
                hideControls();
                if (backgroundFragment == null) {
                    backgroundFragment = BackgroundFragment.newInstance();
                }
                backgroundFragment.setup(new BackgroundFragment.Listener() {
                    @Override
                    public void onPathChanged(String path, String color) {
                        // A new path or colour replaces both fields at once, and the preview
                        // rebuilds and seeks to 1000 ms.
                        mediaPath = path;
                        bgColor = color;
                        rebuildPreview(false);
                        seekTo(1000);
                    }

                    @Override
                    public void onShowingVideoChanged(boolean visible) {
                        // When the panel reports a visible video the alpha bar hides; otherwise
                        // the bar is reset to the current alpha and shown.
                        if (visible) {
                            alphaLayout.setVisibility(View.GONE);
                        } else {
                            alphaBar.setProgress(alpha);
                            alphaLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onHeightChanged(int alpha) {
                        // The int argument becomes the alpha that buildScene reads on the next
                        // build.
                        ZiShuoActivity.this.alpha = alpha;
                    }
                }, mediaPath, bgColor, alpha);
                // The panel is told the height of the panel container it covers.
                backgroundFragment.setHeight(findViewById(R.id.rl_zishuo_fragment).getHeight());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.mixContainer, backgroundFragment);
                transaction.commitAllowingStateLoss();
                findViewById(R.id.galleryFragmentParent).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_video_layout).setVisibility(View.GONE);
                currentFragment = backgroundFragment;
            }

            @Override
            public void onWordSelected() {
                // The text panel is added into its own container and shown with playback paused at
                // 0; message 101 removes it.
                if (textEditFragment == null) {
                    textEditFragment = new TextEditFragment();
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.ll_text_fragment, textEditFragment);
                transaction.commit();
                seekTo(0);
                pause();
                findViewById(R.id.ll_text_fragment).setVisibility(View.VISIBLE);
                currentFragment = textEditFragment;
            }

            @Override
            public void onSoundEffectSelected() {
                // Sound effects use the shared panel container; playback is paused at 0 once it is
                // open.
                hideControls();
                if (soundEffectFragment == null) {
                    soundEffectFragment = SoundEffectFragment.newInstance();
                }
                switchFragment(soundEffectFragment, false);
                pause();
                seekTo(0);
            }

            @Override
            public void onStyleSelected(StyleOption styleOption, String f) {
                // A non-empty file becomes the background and the colour is cleared so buildScene
                // uses it; an empty one keeps the current background while the style still
                // changes.
                if (!TextUtils.isEmpty(f)) {
                    mediaPath = f;
                    bgColor = null;
                }
                ZiShuoActivity.this.styleOption = styleOption;
                rebuildPreview(false);
                seekTo(0);
                start();

            }
        };
        textStyleFragment.setCallback(fragmentCallback);
        // Shows the style panel; no preview is built here, the first build comes from a later
        // rebuildPreview call such as in onStyleSelected.
        switchFragment(textStyleFragment, false);
    }

    private void findViews() {
        // Binds every view this activity touches and wires the title buttons, player controls,
        // seek bars and switch.
        contentView = findViewById(android.R.id.content);
        playerContainer = (PreviewFrameLayout) findViewById(R.id.rl_player_container);
        videoView = (VirtualVideoView) findViewById(R.id.epv_preview);
        fullScreenLayout = (LinearLayout) findViewById(R.id.rl_player_full_screen);
        scheduleBar = (RdSeekBar) findViewById(R.id.sb_schedule);
        playButton = (ImageView) findViewById(R.id.iv_player);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        curTimeView = (TextView) findViewById(R.id.tv_cur_time);
        fullScreenButton = (ImageView) findViewById(R.id.iv_full_screen);
        titleBar = (RelativeLayout) findViewById(R.id.titlebar_layout);
        animSwitch = (Switch) findViewById(R.id.sw_more_anim);
        titleView = (TextView) findViewById(R.id.tvTitle);
        previewFrame = (PreviewFrameLayout) findViewById(R.id.pf_preview);
        stickerLayer = (FrameLayout) findViewById(R.id.fl_sticker);
        alphaLayout = (LinearLayout) findViewById(R.id.ll_alpha);
        alphaValueText = (TextView) findViewById(R.id.tv_value);
        alphaBar = (RdSeekBar) findViewById(R.id.sb_alpha);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        videoView.setOnPlaybackListener(new VirtualVideoView.PlaybackListener() {
            @Override
            public void onCompletion() {
                // Listeners hear of completion first, then get position 0, and the player is moved
                // back to the start.
                for (int index = 0; index < playerListeners.size(); index++) {
                    PlayerListener listener = playerListeners.valueAt(index);
                    listener.onPlayerCompletion();
                }
                notifyPlayerProgress(0);
                seekTo(0);
            }

            @Override
            public void onPrepared() {
                DialogToastUtils.dismissProgressDialog();
                // The duration is read from the VirtualVideo in milliseconds, stored in
                // EditorConfig and used as the seek bar's max and the total label before listeners
                // are told.
                int duration = MediaUtils.toMillis(virtualVideo.getDuration());
                EditorConfig.getInstance().setDuration(duration);
                scheduleBar.setMax(duration);
                totalTimeView.setText(formatTime(duration));
                for (int index = 0; index < playerListeners.size(); index++) {
                    PlayerListener listener = playerListeners.valueAt(index);
                    listener.onPlayerPrepared();
                }
                notifyPlayerProgress(MediaUtils.toMillis(videoView.getCurrentPosition()));
            }

            @Override
            public void onProgress(float timeSecond) {
                // The same millisecond position goes to the UI and the listeners.
                int timeMs = MediaUtils.toMillis(timeSecond);
                updateProgressUi(timeMs);
                notifyPlayerProgress(MediaUtils.toMillis(timeSecond));
            }

            @Override
            public boolean onError(int i, int i1) {
                app.device.Logger.logError(TAG, "onPlayerError: " + i + "..." + i1);
                // Only the second code equal to -14 rebuilds the preview and restarts from 0;
                // every error is logged and false returned.
                if (i1 == -14) {
                    rebuildPreview(false);
                    seekTo(0);
                    start();
                }

                return false;
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the sticker tab is checked; in full screen they toggle
                // the controls, with the 3-second auto-hide restarted on show and cancelled on
                // hide, and otherwise they toggle playback.
                if (textStyleFragment.getCheckedId() == R.id.rb_sticker) {
                    return;
                }
                if (fullScreen) {
                    if (fullScreenLayout.getVisibility() == View.VISIBLE) {
                        fullScreenLayout.setVisibility(View.GONE);
                        handler.removeMessages(100);
                    } else {
                        fullScreenLayout.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(100, 3000);
                    }

                } else {
                    togglePlayback();
                }
            }
        });
        scheduleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress from playback also calls this method and is
                // ignored.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the user drags and restarts on release.
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                start();
            }
        });
        animSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch enables or disables InscriptionManager, then the preview
                // rebuilds and plays from 0.
                InscriptionManager.getInstance().setEnabled(isChecked);
                rebuildPreview(false);
                seekTo(0);
                start();
            }
        });
        // The 0 to 100 range and the start value of 100 match the alpha field's default.
        alphaBar.setMax(100);
        alphaBar.setProgress(100);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and alpha update on every change, including the setProgress from
                // onShowingVideoChanged; only user changes rebuild.
                alphaValueText.setText(progress + "%");
                alpha = progress;
                if (previewPending && fromUser) {
                    previewPending = false;
                    rebuildPreview(false);
                    // The seek goes to 1000 ms, not to 0, matching onPathChanged in the
                    // background panel.
                    seekTo(1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showExitDialog() {

        // The cancel button has an empty handler; only the confirm button dismisses the dialog and
        // finishes the activity.
        DialogToastUtils.createConfirmDialog(this, getString(R.string.dialog_tips), getString(R.string.cancel_all_changed), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, false, null).show();
    }

    private String createStickerImage(String bgColor) {
        // The image is cached per colour string, so each colour is drawn and saved only once; the
        // path is returned even if saving failed.
        File cacheFile = new File(PathUtils.getCacheDir(), bgColor + ".png");
        if (!cacheFile.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            // Color.parseColor throws on a string it cannot read, and this call sits outside the
            // try block.
            bitmap.eraseColor(Color.parseColor(bgColor));
            try {
                BitmapUtils.saveBitmap(bitmap, true, 100, cacheFile.getAbsolutePath());
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheFile.getAbsolutePath();
    }
}
