/*
 * Previews one media object and lets the user pick its playback speed on a ruler. onCreate takes
 * the first media of the passed scene, saves its effects and speed, then clears the effects so the
 * preview plays without them. Releasing the ruler sets the new speed and rebuilds the player from
 * scratch. On confirm, the VideoOb times are divided by the speed change and the saved effects are
 * reapplied. The scene is then either returned as the result or exported directly when
 * "need_export" was set.
 */
package com.rd.veuisdk;

import com.rd.vecore.ae.MediaUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.VecoreException;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.model.VideoOb;
import com.rd.veuisdk.ui.RdSeekBar;
import com.rd.veuisdk.ui.RulerSeekbar;
import com.rd.veuisdk.utils.AnimUtils;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.EffectManager;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SpeedPreviewActivity extends BaseActivity {
    private MediaObject mediaObject;
    private VirtualVideoView videoView;
    private TextView speedText;
    private RdSeekBar progressBar;
    private TextView durationText;
    private ImageView playStateIcon;
    private RulerSeekbar speedRuler;
    private CheckBox applyAllCheckBox;

    private PreviewFrameLayout previewFrame;
    /**
     * Effects taken off the media in onCreate and put back in saveAndFinish.
     */
    private ArrayList<EffectInfo> originalEffects;
    /**
     * Speed the media had on entry; saveAndFinish divides the new speed by it.
     */
    private float originalSpeed = 1.0f;
    /**
     * Cleared the first time playback wraps in onProgress, so later playback no longer repeats.
     */
    private boolean autoRepeat = true;
    /**
     * When true, the apply-to-all checkbox is hidden and confirming exports instead of returning a
     * result.
     */
    private boolean needExport = false;

    private void initViews() {
        previewFrame = $(R.id.rlPreview);
        durationText = $(R.id.tvEditorDuration);
        playStateIcon = $(R.id.ivPlayerState);
        videoView = $(R.id.epvPreview);
        speedRuler = $(R.id.dragViewSpeed);
        speedText = $(R.id.tvCurSpeed);
        applyAllCheckBox = $(R.id.cbSpeedApplyToAll);
        if (needExport) applyAllCheckBox.setVisibility(View.GONE);

        setText(R.id.tvBottomTitle, R.string.preview_speed);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        previewFrame.setClickable(true);
        resumeSeekPosition = -1;
        videoView = this.<VirtualVideoView>$(R.id.epvPreview);
        videoView.setClearFirst(true);
        videoView.setAutoRepeat(autoRepeat);
        videoView.setOnClickListener(playToggleListener);
        videoView.setOnPlaybackListener(playbackListener);

        progressBar = this.$(R.id.pbPreview);
        // Dragging the bar pauses playback and resumes it on release only if it was playing. Only
        // user-made changes seek, converting the bar's milliseconds to seconds.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean wasPlaying;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(MediaUtils.toSeconds(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                wasPlaying = videoView.isPlaying();
                if (wasPlaying)
                    videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying)
                    videoView.start();
            }
        });
    }

    // Playback position saved in onPause, -1 when there is none
    private int resumeSeekPosition;

    // Handles player events

    private View.OnClickListener playToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView.isPlaying())
                pausePlayback();
            else
                startPlayback();
        }
    };

    // Callback holding events on VirtualVideoView lifetime

    private VirtualVideoView.PlaybackListener playbackListener = new VirtualVideoView.PlaybackListener() {
        // Last reported progress in seconds; set to -1 on prepare so the first report is always
        // accepted.
        float lastProgress;

        @Override
        public boolean onError(int what, int extra) {
            onToast(R.string.preview_error);
            onBackPressed();
            return false;
        }

        @Override
        public void onPrepared() {
            DialogToastUtils.dismissProgressDialog();
            lastProgress = -1;
            // The bar works in milliseconds: its max and the duration text both use the duration
            // converted from seconds.
            int videoDuration = MediaUtils.toMillis(videoView.getDuration());
            progressBar.setMax(videoDuration);
            durationText.setText(TimeFormatter.format(videoDuration));

            updateAspectRatio(videoView.getVideoWidth(), videoView.getVideoHeight());
        }

        @Override
        public void onCompletion() {
            resetPlayback();
        }

        @Override
        public void onProgress(float progress) {
            // A value lower than the previous one while repeating means playback wrapped to the
            // start. The first time this happens, repeat is switched off and the player is paused
            // and rewound to 0.
            if (progress < lastProgress && autoRepeat) {
                lastProgress = -1;
                autoRepeat = false;
                pausePlayback();
                resetPlayback();
            } else {
                lastProgress = progress;
                progressBar.setProgress(MediaUtils.toMillis(progress));
            }
        }
    };

    /**
     * Resets player
     */

    private void resetPlayback() {
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
        videoView.seekTo(0);
        progressBar.setProgress(0);
        // Pushes the current autoRepeat to the view, so a cleared flag takes effect here.
        videoView.setAutoRepeat(autoRepeat);
    }

    /**
     * Prepares player
     */

    private void preparePlayer() {
        // Each call builds a new VirtualVideo holding a one-media scene into the view, so the
        // media's current speed is used; a VecoreException is only printed.
        Scene scene = VirtualVideo.createScene();
        scene.appendMedia(mediaObject);
        VirtualVideo virtualVideo = new VirtualVideo();
        try {
            virtualVideo.addScene(scene);
            virtualVideo.build(videoView);
        } catch (VecoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses video playback
     */

    private void pausePlayback() {
        if (videoView.isPlaying())
            videoView.pause();
        // Stops the pulse animation that startPlayback starts on the icon.
        playStateIcon.clearAnimation();
        playStateIcon.setImageResource(R.drawable.btn_play);
        playStateIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Starts video playback
     */

    private void startPlayback() {
        videoView.start();
        playStateIcon.setImageResource(R.drawable.btn_pause);
        AnimUtils.startPulse(this, playStateIcon);
    }

    // Other events

    @Override
    public void clickView(View view) {
        // Tapping the preview frame toggles playback, in the same way as tapping the video view.
        super.clickView(view);
        if (view.getId() == R.id.rlPreview) {
            if (videoView.isPlaying())
                pausePlayback();
            else
                startPlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_prieview);

        Scene scene = getIntent().getParcelableExtra("intent_extra_scene");
        needExport = getIntent().getBooleanExtra("need_export", false);
        mediaObject = scene.getMediaObjects().get(0);

        originalEffects = new ArrayList<>();
        if (mediaObject.getEffects() != null)
            originalEffects.addAll(mediaObject.getEffects());
        // Effects are cleared on the media itself so the preview shows the plain footage at the
        // chosen speed.
        mediaObject.setEffects((ArrayList<EffectInfo>) null);
        originalSpeed = mediaObject.getSpeed();

        initViews();
        preparePlayer();
        startPlayback();

        // The ruler runs from 0 to 100; its label and position are set 200 ms later on the ruler's
        // queue.
        speedRuler.setMax(100);
        speedRuler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSpeedText(mediaObject.getSpeed());
                speedRuler.setProgress(speedToProgress(mediaObject.getSpeed(), 100));
            }
        }, 200);
        speedRuler.setOnSeekListener(new RulerSeekbar.OnSeekListener() {
            @Override
            public void onSeeking(float progress, int max) {
                showSpeedText(progressToSpeed(progress, max));
            }

            @Override
            public void onSeekStart(float progress, int max) {
                showSpeedText(progressToSpeed(progress, max));
            }

            // Only release commits a speed: it is stored on the media, the player is stopped,
            // reset and rebuilt, and playback restarts. Seek start and seeking only update the
            // label.
            @Override
            public void onSeekEnd(float progress, int max) {
                mediaObject.setSpeed(progressToSpeed(progress, max));
                showSpeedText(mediaObject.getSpeed());
                videoView.stop();
                videoView.reset();
                preparePlayer();
                startPlayback();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stop();
            videoView.reset();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            // Saves the position in milliseconds for onResume.
            resumeSeekPosition = MediaUtils.toMillis(videoView.getCurrentPosition());
            pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        // Playback restarts on resume. A saved position of 0 rewinds; a positive one seeks there
        // after conversion to seconds, is cleared back to -1, and restores the pause icon and
        // pulse.
        super.onResume();
        videoView.start();
        if (resumeSeekPosition == 0)
            videoView.seekTo(0);
        if (resumeSeekPosition > 0 && videoView != null) {
            videoView.seekTo(MediaUtils.toSeconds(resumeSeekPosition));
            resumeSeekPosition = -1;
            startPlayback();
        }
    }

    private void showSpeedText(float speed) {
        // For example, 1.4 shows as "x1.40" and 0.25 as "x0.25".
        DecimalFormat format = new DecimalFormat("##0.00");
        String speedStr = format.format(speed);
        speedText.setText("x" + speedStr);
    }

    protected void updateAspectRatio(int width, int height) {
        // Width over height as a float; for example, 1920 by 1080 gives about 1.78.
        final float ratio = (float) width / height;
        previewFrame.setAspectRatio(ratio);
    }

    /**
     * Maps ruler progress to speed in four equal parts, each spanning a doubling of speed
     * linearly: 0.25–0.5, 0.5–1, 1–2 and 2–4. With max 100 each part is 25, so progress 60 falls
     * in the third part and gives 1 + 10 × 1 / 25 = 1.4; progress 100 gives 4.0.
     */
    private float progressToSpeed(float
                                          progress, int max) {
        float speed;
        // part comes from integer division of max, so max 100 gives 25.
        float part = max / 4;
        if (progress < part) {
            speed = 0.25f;
            float subProgress = progress;
            speed += (subProgress * speed / part);
        } else if (progress < max / 2) {
            speed = 0.5f;
            float subProgress = progress - part;
            speed += (subProgress * speed / part);
        } else if (progress < max * 3 / 4) {
            speed = 1.0f;
            float subProgress = progress - max / 2;
            speed += (subProgress * speed / part);
        } else {
            speed = 2.0f;
            float subProgress = progress - max * 3 / 4;
            speed += (subProgress * speed / part);
        }
        return speed;
    }

    /**
     * Inverse of progressToSpeed: it picks the part from the speed, then adds the offset within
     * it. With max 100, speed 1.4 gives 50 + 0.4 × 25 / 1 = 60, and speed 0.25 gives 0.
     */
    private float speedToProgress(float speed, int max) {
        float progress;
        float part = max / 4;
        if (speed < 0.5f) {
            float subSpeed = (speed - 0.25f) * part;
            progress = subSpeed / 0.25f;
        } else if (speed < 1f) {
            float subSpeed = (speed - 0.5f) * part;
            progress = part + subSpeed / 0.5f;
        } else if (speed < 2f) {
            float subSpeed = (speed - 1f) * part;
            progress = max / 2 + subSpeed / 1;
        } else {
            float subSpeed = (speed - 2f) * part;
            progress = max * 3 / 4 + subSpeed / 2;
        }
        return progress;
    }

    /**
     * context is cast to Activity, so it must be one; the result returns through that activity's
     * onActivityResult with requestCode.
     */
    public static void start(Context context, Scene scene, boolean needExport, int requestCode) {
        Intent intent = new Intent(context, SpeedPreviewActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        intent.putExtra("need_export", needExport);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void saveAndFinish() {
        pausePlayback();
        Scene outputScene = new Scene();

        VideoOb videoOb = (VideoOb) mediaObject.getUserData();
        if (videoOb != null) {
            // Example: entering at 1.0 and leaving at 2.0 gives factor 2, so startTime 4000
            // becomes 2000 and endTime is halved too.
            float factor = mediaObject.getSpeed() / originalSpeed;
            videoOb.startTime /= factor;
            videoOb.endTime /= factor;
            mediaObject.setUserData(videoOb);
        }

        // Reapplies the effects removed in onCreate before the media is packaged.
        EffectManager.applyEffects(mediaObject, originalEffects);
        outputScene.appendMedia(mediaObject);
        if (needExport) {
            exportScene(outputScene);
        } else {
            Intent intent = new Intent();
            intent.putExtra("intent_extra_scene", outputScene);
            // The checkbox state travels under "intent_to_all_part" next to the scene.
            intent.putExtra("intent_to_all_part", applyAllCheckBox.isChecked());
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

    /**
     * Exports the scene through ExportTask, which adds it in configure; the output aspect ratio
     * comes from the preview view's current size.
     */
    private void exportScene(final Scene scene) {
        ExportTask task = new ExportTask(this, new ExportTask.ExportCallback() {
            @Override
            public void configure(VirtualVideo virtualVideo) {
                virtualVideo.addScene(scene);
            }
        });
        float aspectRatio = (float) videoView.getWidth() / videoView.getHeight();
        task.export(true, new com.rd.vecore.models.VideoObject2().setAspectRatio(aspectRatio));
    }
}
