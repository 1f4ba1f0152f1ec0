/*
 * Lets the user pick a sub-range of a scene's first media and writes it back as that media's trim.
 * A separate VirtualVideo built from a clone of the scene feeds the thumbnail strip, so the scene
 * is changed only on confirm. The range lives in rangeStart/rangeEnd. It is updated by drags on
 * the strip and, in mode 0, by the length bar, always through setRange, which clamps the end and
 * refreshes the label. setup must run before the view is created, because onCreateView reads scene
 * and mode.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.VecoreException;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.EditPlayer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.ui.extrangseekbar.VideoTrimFixedView;
import com.rd.veuisdk.utils.TimeFormatter;

/**
 * 截取一个片段(SdkEntry.videoTrim)：在缩略图条上拖动截取窗口；模式1窗口为固定长度，模式0
 * 还可用拖动条改窗口长度。确定后片段只播放所选范围。
 */
public class TrimFragment extends BaseFragment {
    private EditPlayer editorHost;
    private Scene scene;
    private int mode;
    private VideoTrimFixedView trimView;
    private TextView rangeText;
    private VirtualVideo trimVideo;
    /**
     * Width-to-height ratio of the media for the strip's frames; stays 1 when the media reports no
     * size.
     */
    private float ratio = 1f;
    /**
     * The chosen range in ms, from the clip's present start.
     */
    private long rangeStart, rangeEnd;
    /**
     * Length of the clip in ms, taken from the preview video's duration in seconds.
     */
    private long clipDuration;

    /**
     * @param mode 0 trims freely, 1 a window of fixed length
     */
    public void setup(Scene scene, int mode) {
        this.scene = scene;
        this.mode = mode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHost = (EditPlayer) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trim, container, false);
        trimView = findView(R.id.trimFixedView);
        rangeText = findView(R.id.tvTrimRange);
        // Preview video over a clone of the scene; the strip loads its frames from this, not from
        // the host's video.
        trimVideo = new VirtualVideo();
        trimVideo.addScene(scene.clone());
        try {
            trimVideo.build(getContext());
        } catch (VecoreException e) {
            e.printStackTrace();
        }
        MediaObject media = scene.getMediaObjects().get(0);
        if (media.getWidth() > 0 && media.getHeight() > 0) {
            ratio = media.getWidth() / (float) media.getHeight();
        }
        // Seconds to ms, rounded: 8.4567 s becomes 8457.
        clipDuration = Math.round(trimVideo.getDuration() * 1000);
        // The first window is the configured fixed length, or the whole clip if that is shorter: a
        // 3000 ms clip with a 5000 ms setting gets 0 to 3000.
        long window = Math.min(clipDuration, getResources().getInteger(R.integer.trim_fixed_length_ms));
        setRange(0, window);

        SeekBar lengthBar = findView(R.id.sbTrimLength);
        if (mode == 0) {
            // In mode 0 the bar's scale is ms from 0 to the clip length, and it starts at the
            // first window.
            lengthBar.setMax((int) clipDuration);
            lengthBar.setProgress((int) window);
            lengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Applied when the bar is released. The length is at least the configured
                    // minimum, and the start moves back only if the window would run past the end.
                    // Example: clip 10000, start 7000, length 5000 gives start min(7000, 5000) =
                    // 5000 and range 5000 to 10000. A length longer than the clip makes the start
                    // 0, and setRange cuts the end to the clip length.
                    long length = Math.max(seekBar.getProgress(), getResources().getInteger(R.integer.trim_min_length_ms));
                    long start = Math.max(0, Math.min(rangeStart, clipDuration - length));
                    setRange(start, start + length);
                    // The strip is rebuilt because its window length has changed.
                    loadStrip(start);
                }
            });
        } else {
            lengthBar.setVisibility(View.GONE);
        }
        trimView.setListener(new VideoTrimFixedView.TrimListener() {
            @Override
            public void onDragStart() {
                editorHost.pause();
            }

            @Override
            public void onSeek(long position) {
                // Keeps the host player on the frame under the drag; the position is cast to int.
                editorHost.seekTo((int) position);
            }

            @Override
            public void onRangeChanged(long startTime, long endTime) {
                setRange(startTime, endTime);
            }
        });
        // Run later from the view's message queue, after onCreateView has returned, rather than
        // during inflation.
        trimView.post(new Runnable() {
            @Override
            public void run() {
                loadStrip(rangeStart);
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaObject media = scene.getMediaObjects().get(0);
                float offset = media.getTrimStart();
                // The range counts from the media's present trim start, so that offset is added:
                // with a trim start of 2.0 s and a range of 1500 to 4500 ms, the call is
                // setTrim(3.5, 6.5).
                media.setTrim(offset + rangeStart / 1000f, offset + rangeEnd / 1000f);
                // The host reloads with the new trim before the screen is closed.
                editorHost.reload(false);
                editorHost.onSure();
            }
        });
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorHost.onBack();
            }
        });
        return rootView;
    }

    private void loadStrip(long position) {
        // The strip gets the aspect ratio, the preview video, the window length in ms and the
        // position to start from.
        trimView.setVideo(ratio, trimVideo, (int) (rangeEnd - rangeStart), position);
        trimView.loadFrames();
        trimView.invalidate();
    }

    private void setRange(long start, long end) {
        rangeStart = start;
        // The end is cut to the clip length; the start is stored as given.
        rangeEnd = Math.min(end, clipDuration);
        rangeText.setText(getString(R.string.trim_range, TimeFormatter.format(rangeStart), TimeFormatter.format(rangeEnd)));
    }

    @Override
    public void onDestroyView() {
        trimView.release();
        super.onDestroyView();
    }
}
