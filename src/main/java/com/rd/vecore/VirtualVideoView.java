/*
 * A FrameLayout that stacks a full-size EnhancePlaybackView under a centered PreviewFrameLayout,
 * which holds a caption layer. It converts between seconds in its own API and milliseconds in the
 * playback view. Scene content comes from a lazily created VirtualVideo: prepare clears the view
 * and lets it build into this view through addPendingView, applyVisual, applyVisualPair and
 * applyAudio. Playback events are adapted to PlaybackListener: preparation sizes the preview
 * frame, completion and seeks resync the attached VirtualVideo, and position updates prune
 * captions. The listener should be set before prepare so that build failures are reported.
 */
package com.rd.vecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.vecore.exception.VecoreException;
import com.rd.vecore.ae.EditorBridge;
import com.rd.vecore.models.AspectRatio;
import com.rd.vecore.models.VideoEditorWrapper;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

import app.device.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class VirtualVideoView extends FrameLayout implements VideoPlaybackApi {
    private final EnhancePlaybackView playbackView;
    private PlaybackListener playbackListener;
    private PreviewFrameLayout previewFrame;
    private VirtualVideo virtualVideo;
    /**
     * Zero means no ratio has been set through setPreviewSize or setPreviewAspectRatio.
     */
    private float previewAspectRatio = 0;
    /**
     * A positive value set through setPreviewSize takes priority over the maximum passed to
     * applyPreviewSize.
     */
    private int previewMaxWH = 0;
    /**
     * Media objects queued by addPendingView and sent to the playback view by flushPendingViews.
     * Both reset and cleanUp empty this list.
     */
    private List<M> pendingViews = new ArrayList<>();
    private FrameLayout wordLayer;
    /**
     * The VirtualVideo resynced after seekTo and on completion. It is set only through
     * attachVirtualVideo and is separate from the lazily created virtualVideo.
     */
    private VirtualVideo attachedVideo = null;
    private AspectRatio aspectRatioFitMode = AspectRatio.KEEP_ASPECTRATIO;
    private int backgroundColor;
    private String logTag = "VirtualVideoView";
    private boolean released = false;

    /**
     * 视频播放事件回调
     */
    public static abstract class PlaybackListener {

        public abstract void onPrepared();

        /**
         * Returning false means the event was not handled.
         */
        public boolean onError(int i, int i1) {
            return false;
        }

        /**
         * 播放事件回调，默认交由{@link #onError(int, int)}处理。
         *
         * @param what  回调的事件类型值。
         * @param extra 附加值。
         * @param msg   附加信息。
         * @return 是否已处理该回调事件。
         */
        public boolean onInfo(int what, int extra, String msg) {
            // The default routes every info event to onError, so a subclass that overrides only
            // onError still receives the codes sent by dispatchInfo and prepare.
            return onError(what, extra);
        }

        public abstract void onCompletion();

        public abstract void onProgress(float currentPosition);
    }

    public void releaseView() {
        playbackView.isPlaying();
    }

    /**
     * 重置所有资源，界面还原为默认。
     */
    public void reset() {
        // Unlike cleanUp, this keeps the playback view, the listener and the fit mode, and it
        // leaves released unchanged. Because it goes through getVirtualVideo, it creates a
        // VirtualVideo if none exists yet.
        attachedVideo = null;
        playbackView.clearMedia();
        pendingViews.clear();
        if (getVirtualVideo() != null) {
            getVirtualVideo().resetAll();
        }
    }

    /**
     * 获得图片缩放对齐模式。
     *
     * @return {@link AspectRatio}。
     */
    public AspectRatio getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * 获取噪声级别。
     *
     * @return 噪声级别。
     */
    public int getAudioNsLevel() {
        return playbackView.getAudioNsLevel();
    }

    /**
     * 获得视频背景颜色。
     *
     * @return 背景颜色值。
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 获取当前预览位置。
     *
     * @return 预览位置，单位：秒。
     */
    public float getCurrentPosition() {
        return playbackView.getCurrentPosition() / 1000.0f;
    }

    /**
     * 获得视频播放时长(s)。
     *
     * @return 合成视频的长度，单位：秒。
     * @category 检索功能
     */
    @Override
    public float getDuration() {
        return playbackView.getDuration() / 1000.0f;
    }

    /**
     * 获得具体视频编辑视图。
     *
     * @return 视频编辑视图。
     * @category 检索功能
     */
    public EnhancePlaybackView getPlaybackView() {
        return playbackView;
    }

    /**
     * 获得该视图的宽高比。
     *
     * @return ratio
     * @category 属性功能
     */
    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    /**
     * 获得该视图的宽和高中较大者。
     *
     * @return pixel Max
     * @category 属性功能
     */
    public int getPreviewMaxWH() {
        int maxWH = previewMaxWH;
        if (maxWH > 0) {
            return maxWH;
        }
        // With no explicit maximum, the fallback depends on screen width. A width of 1080 gives
        // 960, a width of 720 gives 640, and a width of 480 gives 480.
        int min = Math.min(DensityUtils.getDisplayMetrics().widthPixels, 960);
        return min < 960 ? Math.min(640, DensityUtils.getDisplayMetrics().widthPixels) : min;
    }

    /**
     * 获得当前视频高度。
     *
     * @return 当前视频高度（像素）。
     * @category 检索功能
     */
    public int getVideoHeight() {
        return playbackView.getVideoHeight();
    }

    /**
     * 获得当前视频宽度。
     *
     * @return 当前视频宽度（像素）。
     * @category 检索功能
     */
    public int getVideoWidth() {
        return playbackView.getVideoWidth();
    }

    /**
     * 布局对象。
     *
     * @return {@link VirtualVideo}。
     */
    public VirtualVideo getVirtualVideo() {
        // Created on first use, so this getter never returns null. Code that must not create one
        // reads the field directly instead.
        if (null == virtualVideo)
            virtualVideo = new VirtualVideo();
        return virtualVideo;
    }

    /**
     * @return 获得字幕的布局
     * @category 检索功能
     */
    public FrameLayout getWordLayout() {
        return wordLayer;
    }

    @Deprecated
    public void setFilterType(int filterType) {
    }

    /**
     * 开始播放。
     *
     * @category 功能设置
     */
    public void start() {
        EditorBridge.deleteFile(logTag, "start ");
        playbackView.play();
    }

    /**
     * 停止播放。
     *
     * @category 功能设置
     */
    public void stop() {
        EditorBridge.deleteFile(logTag, "stop");
        playbackView.stopEditor();
    }

    /**
     * preview Pending view
     */
    protected void flushPendingViews() {
        // Holds the playback view's lock while sending the whole queue. The list is not cleared,
        // so calling this again sends the same objects again.
        synchronized (playbackView) {
            for (M pendingView : pendingViews) {
                playbackView.accept(pendingView);
            }
        }
    }

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The playback view is added first, so the preview frame and its caption layer are drawn
        // above it.
        playbackView = new EnhancePlaybackView(context, attrs);
        FrameLayout.LayoutParams gllayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(playbackView, gllayoutParams);

        previewFrame = new PreviewFrameLayout(context, null);
        wordLayer = new FrameLayout(context);

        LayoutParams previewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The preview frame uses WRAP_CONTENT height and centered gravity, so the aspect ratio set
        // in onPrepared decides its size. The caption layer fills that frame.
        previewParams.gravity = Gravity.CENTER;
        previewFrame.addView(wordLayer, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(previewFrame, previewParams);
        setRequestAudioFocus(true);
    }

    /**
     * 设置视频播放视图适配模式。
     *
     * @param value 视频适图配模式。
     * @category 功能设置
     */
    public void setAspectRatioFitMode(AspectRatio value) {
        EditorBridge.deleteFile(logTag, "AspectRatioFitMode :" + (null == value ? "null" : value.toString()));
        aspectRatioFitMode = value;
        // Only these three values change the layout mode, to 0, 1 and 2. Any other value,
        // including null, is stored but leaves the playback view's mode as it was.
        if (value == AspectRatio.IGNORE_ASPECTRATIO) {
            playbackView.setLayoutMode(0);
        } else if (value == AspectRatio.KEEP_ASPECTRATIO) {
            playbackView.setLayoutMode(1);
        } else if (value == AspectRatio.KEEP_ASPECTRATIO_EXPANDING) {
            playbackView.setLayoutMode(2);
        }
    }

    /**
     * 设置是否自动循环播放。
     *
     * @param autoPlay true->循环播放；false->播放完成自动停止播放器。
     * @category 功能设置
     */
    public void setAutoRepeat(boolean autoPlay) {
        EditorBridge.deleteFile(logTag, "setAutoRepeat :" + autoPlay);
        playbackView.setAutoRepeat(autoPlay);
    }

    @Override
    public void setBackgroundColor(int value) {
        backgroundColor = value;
        playbackView.setBackgroundColor(value);
    }

    /**
     * @param clear 播放绘制前是否先清空界面。
     * @category 功能设置
     */
    public void setClearFirst(boolean clear) {
        EditorBridge.deleteFile(logTag, "setClearFirst :" + clear);
        playbackView.setClearFirst(clear);
    }


    /**
     * @param listener 播放器信息回调事件。
     * @category 功能设置
     * @see #setOnPlaybackListener(PlaybackListener)
     */
    @Override
    public void setOnInfoListener(final VirtualVideo.ProgressCallback listener) {
        if (listener == null) {
            playbackView.setOnInfoListener(null);
            return;
        }
        // Adapts the editor's onExtra callback to ProgressCallback.onInfo, passing code, position
        // and object unchanged.
        playbackView.setOnInfoListener(new EnhanceVideoEditor.InfoListener() {
            @Override
            public boolean onExtra(EnhanceVideoEditor eve, int code, int position, Object obj) {
                return listener.onInfo(code, position, obj);
            }
        });
    }

    /**
     * 设置播放监听事件
     *
     * @param listener 视频播放事件回调监听{@link PlaybackListener}。
     * @category 功能设置
     */
    @Override
    public void setOnPlaybackListener(final PlaybackListener listener) {
        if (listener == null) {
            this.playbackListener = null;
            playbackView.setOnPlaybackListener(null);
            return;
        }
        this.playbackListener = listener;
        playbackView.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            @Override
            public boolean onError(EnhancePlaybackView view, int code, int extra) {
                // Errors are filtered through dispatchInfo, which keeps known codes and reports
                // all others as -101.
                return dispatchInfo(code, extra, null);
            }

            @Override
            public void onPrepared(EnhancePlaybackView v) {//准备成功
                // In expanding mode, the frame follows the view's own shape; otherwise it follows
                // the video's. Adding 0.0f forces float division, so a 1920 x 1080 video gives
                // about 1.78 instead of 1.
                if (aspectRatioFitMode == AspectRatio.KEEP_ASPECTRATIO_EXPANDING) {
                    if (null != previewFrame)
                        previewFrame.setAspectRatio(playbackView.getWidth() / (playbackView.getHeight() + 0.0f));
                } else {
                    if (null != previewFrame)
                        previewFrame.setAspectRatio(playbackView.getVideoWidth() / (playbackView.getVideoHeight() + 0.0f));
                }
                if (null != playbackListener) {
                    playbackListener.onPrepared();
                }
            }

            @Override
            public void onFinished(EnhancePlaybackView v) {//播放完成
                // Resyncs the attached VirtualVideo before notifying the listener of completion.
                if (null != attachedVideo) {
                    attachedVideo.syncClipsToController();
                }
                if (null != playbackListener) {
                    playbackListener.onCompletion();
                }
            }

            @Override
            public void onPositionChanged(EnhancePlaybackView v, int position) {
                // Converts milliseconds to seconds, so 2500 becomes 2.5, and prunes captions
                // before reporting progress.
                float updatePosition = position / 1000.0f;
                //删除过期的字幕
                clearWordsAfter(updatePosition);
                if (null != playbackListener) {
                    playbackListener.onProgress(updatePosition);
                }
            }
        });
    }

    /**
     * 设置预览图层比例。
     *
     * @param ratio 视频宽高比。
     */
    public void setPreviewAspectRatio(float ratio) {
        // Passes a maximum of 0, which clears any maximum set earlier and lets applyPreviewSize
        // control it again.
        setPreviewSize(0, ratio);
    }


    /**
     * 设置预览帧率，取值范围[0,30]。
     *
     * @param frameRate 帧率。
     * @category 功能设置
     */
    public void setPreviewFrameRate(int frameRate) {
        // Clamps the rate to [0,30], so 45 becomes 30 and -5 becomes 0.
        frameRate = Math.max(0, frameRate);
        frameRate = Math.min(30, frameRate);
        playbackView.setPreviewFrameRate(frameRate);
    }

    /**
     * @param release 暂停时是否释放播放资源
     * @category 功能设置
     */
    public void setReleasePlaybackOnPause(boolean release) {
        playbackView.setAutoRepeatChain(release);
    }

    /**
     * @param request 是否请求音频焦点
     */
    public void setRequestAudioFocus(boolean request) {
        playbackView.setRequestAudioFocus(request);
    }

    /**
     * @param size 软解码器大小
     * @category 功能设置
     */
    public void setSWDecoderSize(int size) {
        playbackView.setSWDecoderSize(size);
    }

    /**
     * @param isMediaOverlay 是否置于媒体覆盖层。
     * @category 功能设置
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        playbackView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * @param onTop 如果为true,预览窗口会在应用窗口的最前面显示。
     */
    public void setZOrderOnTop(boolean onTop) {
        playbackView.setZOrderOnTop(onTop);
    }


    /**
     * 删除过期字幕
     *
     * @param outTime 时间戳，单位：秒
     */
    private void clearWordsAfter(float outTime) {
        int count = wordLayer.getChildCount();
        View tempView;
        // Uses the child count taken before the loop, while untagged children may be removed
        // during it.
        for (int i = 0; i < count; i++) {
            tempView = wordLayer.getChildAt(i);
            if (null != tempView) {
                Object tag = tempView.getTag();
                if (tag instanceof CaptionObject) {
                    CaptionObject captionObject = (CaptionObject) tag;
                    // A caption whose range does not contain outTime leaves edit mode but stays in
                    // the layer. For example, a 2 to 5 s caption does so at 6 s, but not at 3 s.
                    if (captionObject != null && !(captionObject.getStartTime() <= outTime && outTime <= captionObject.getEndTime())) {
                        captionObject.exitEditMode(false);
                    }
                } else {
                    // Children without a CaptionObject tag are removed outright.
                    wordLayer.removeView(tempView);
                }
            }
        }
    }

    /**
     * 清空视频编辑视图所有资源。
     *
     * @category 功能设置
     */
    public void cleanUp() {
        EditorBridge.deleteFile(logTag, "cleanUp ");
        // Checks the field instead of calling the getter, so cleanup does not create a
        // VirtualVideo just to reset it.
        if (null != virtualVideo) {
            getVirtualVideo().resetAllAlias();
        }
        pendingViews.clear();
        playbackView.release();
        aspectRatioFitMode = AspectRatio.KEEP_ASPECTRATIO;
        playbackListener = null;
        attachedVideo = null;
        // No method in this class sets released back to false, including reset.
        released = true;
    }

    /**
     * 是否正在播放。
     *
     * @return true，正在播放；false，未播放
     * @category 功能设置
     */
    public boolean isPlaying() {
        return playbackView.isPlaying();
    }

    /**
     * 是否已调用{@link #cleanUp()}释放
     */
    public boolean isReleased() {
        return released;
    }

    /**
     * 暂停时重绘当前画面
     */
    public void refresh() {
        if (!isPlaying()) {
            // While paused, seeking to the current millisecond position with flag 0 redraws the
            // current frame.
            playbackView.seek(playbackView.getCurrentPosition(), 0);
        }
    }

    /**
     * 暂停播放。
     *
     * @category 功能设置
     */
    public void pause() {
        EditorBridge.deleteFile(logTag, "pause");
        playbackView.pause();
    }

    /**
     * 设置预览分辨率。
     *
     * @param previewMaxWH 为宽高最大的一边
     * @param calcSquare   是否开启计算对齐
     */
    void applyPreviewSize(int previewMaxWH, float aspectRatio, boolean calcSquare) {
        // The maximum here applies only when no positive maximum was set through setPreviewSize.
        // The aspect ratio and calcSquare are always applied.
        if (this.previewMaxWH <= 0)
            playbackView.setMaximumWH(previewMaxWH);
        playbackView.setFixedAspectRatio(aspectRatio);
        playbackView.setCalcSquare(calcSquare);
    }

    /**
     * 关联当前预览的VirtualVideo。
     *
     * @param virtualVideo
     */
    void attachVirtualVideo(VirtualVideo virtualVideo) {
        this.attachedVideo = virtualVideo;
    }

    protected EnhancePlaybackView getPlaybackViewInternal() {
        return playbackView;
    }

    /**
     * preview Media Object
     *
     * @param view
     */
    protected void addPendingView(M view) {
        pendingViews.add(view);
    }

    /**
     * preview Media Object
     *
     * @param visual
     * @param apply
     */
    protected boolean applyVisual(VisualM visual, boolean apply) {
        return playbackView.previewVisual(visual, apply);
    }

    /**
     * 预处理场景数据
     */
    public void prepare() {
        playbackView.clearMedia();
        try {
            // A build failure is reported as info code -11 to the listener. With no listener set,
            // the failure is dropped.
            getVirtualVideo().build(this);
        } catch (VecoreException e) {
            if (null != playbackListener)
                playbackListener.onInfo(-11, 0, e.getMessage());
        }
    }

    /**
     * preview MediaObject
     *
     * @param from
     * @param to
     * @param applyFrom
     * @param applyTo
     * @return
     */
    protected boolean applyVisualPair(VisualM from, VisualM to, boolean applyFrom, boolean applyTo) {
        return playbackView.previewTransition(from, to, applyFrom, applyTo);
    }

    /**
     * preview  Audio
     *
     * @param audioObject
     * @param apply
     */
    protected void applyAudio(AudioObject audioObject, boolean apply) {
        playbackView.setAudioObject(audioObject, apply);
    }

    /**
     * @param previewMaxWH
     * @param aspectRatio
     * @category 功能设置
     */
    public void setPreviewSize(int previewMaxWH, float aspectRatio) {
        this.previewMaxWH = previewMaxWH;
        playbackView.setFixedAspectRatio(aspectRatio);
        // A maximum of 0 or less is stored but not sent, so the playback view keeps its previous
        // maximum.
        if (this.previewMaxWH > 0)
            playbackView.setMaximumWH(previewMaxWH);
        previewAspectRatio = aspectRatio;
    }

    // 已知事件码原样回调，其余作为播放错误(-101)回调
    boolean dispatchInfo(int code, int extra, String obj) {
        if (null != playbackListener) {
            if (code == -2 ||
                    code == -4 ||
                    code == -9 ||
                    code == -7 ||
                    code == -10 ||
                    code == -11) {
                // Known codes pass through unchanged. For example, -9 arrives as onInfo(-9, extra,
                // obj), while -3 arrives as onInfo(-101, -3, obj) with the original code moved
                // into extra. With no listener, the method returns false.
                return playbackListener.onInfo(code, extra, obj);
            } else {
                return playbackListener.onInfo(-101, code, obj);
            }
        }
        return false;
    }

    /**
     * 设置去噪级别。
     *
     * @param level 噪声级别。
     */
    public boolean onInfoCode(int level) {
        // Updates the level only on an existing VirtualVideo and does not create one. The returned
        // result comes from the playback view.
        if (null != virtualVideo)
            virtualVideo.setAudioNsLevel(level);
        return playbackView.setAudioNsLevel(level);
    }

    /**
     * 设置播放进度，不带缩略图模式。
     *
     * @param seconds 预览位置。
     * @category 功能设置
     */
    public void seekTo(float seconds) {
        seekTo(seconds, 0);
    }

    /**
     * 设置播放进度。
     *
     * @param seconds 预览位置。
     * @param flag    seek模式，取值0或1。
     */
    public void seekTo(float seconds, int flag) {
        EditorBridge.copyFile(logTag, String.format(Locale.getDefault(), "seekTo:%.4f", seconds));
        //删除过期的字幕
        clearWordsAfter(seconds);
        if (seconds < 0)
            return;
        // Clamps flag to 0 or 1 and converts seconds to whole milliseconds by truncation. For
        // example, 2.5 becomes 2500 and 1.0009 becomes 1000.
        flag = Math.max(0, Math.min(1, flag));
        int position = (int) (1000 * seconds);
        playbackView.seek(position, flag);
        if (null != attachedVideo)
            attachedVideo.syncClipsToController();
    }

    /**
     * 视频切换获取播放位置的索引。
     *
     * @param exportEditor 导出的editor
     * @return index 位置索引转换
     */
    public int getTimeIndex(VideoEditorWrapper exportEditor) {
        // Passes the wrapper's inner editor to the playback view and returns its result as the
        // index. The wrapper must not be null.
        return playbackView.applyElement(exportEditor.getEditor());
    }
}
