/*
 * Collects scenes, music, stickers, collage tracks, captions and erase regions, and turns them
 * into engine items when asked. buildItems walks the scenes in order with a running millisecond
 * position: each media pushes it forward and each transition pulls it back. It then appends AE
 * clip groups, collage groups and stickers. buildMusic adds the music plus the sounds that
 * buildItems gathered, so it must run after buildItems. build(view) hands both to a player for
 * preview, while buildEditor hands them, with captions and erase regions, to an offscreen engine
 * for snapshots and export; captions and erase regions reach the player separately as they change.
 */
package com.rd.vecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.animation.ApplyLottieHandler;
import com.rd.vecore.animation.EditorHelper;
import com.rd.vecore.animation.MediaObjectConverter;
import com.rd.vecore.animation.PlaybackHelper;
import com.rd.vecore.animation.TimeEffects;
import com.rd.vecore.animation.TransitionUtils;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.exception.VecoreException;
import com.rd.vecore.listener.ExportCallback;
import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.DewatermarkObject;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.Markable;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaTrack;
import com.rd.vecore.models.MediaProperties;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.TimelineMode;
import com.rd.vecore.models.VideoObject2;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.layer.ClipInfo;
import com.rd.vecore.models.layer.EffectResource;
import com.rd.vecore.models.layer.MosaicInfo;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.AspectProvider;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VideoParams;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 虚拟视频：由场景(媒体、转场、动画、滤镜)、配乐、字幕、去水印区域组成，
 * 在{@link VirtualVideoView}中预览，或导出为文件。时间单位：秒。
 */
public class VirtualVideo implements Markable {
    /**
     * 导出成功的最小结果码，小于它为失败
     */
    public static final int exportOkCode = 0;
    /**
     * 没有可导出的内容
     */
    public static final int exportTimeoutCode = -9;
    /**
     * 读取文件失败
     */
    public static final int ERROR_IO = -3;
    /**
     * 无效的AE片段
     */
    public static final int ERROR_INVALID_FRAGMENT = -6;
    /**
     * 离屏截图、导出时画面较长边的像素
     */
    private static final int EXPORT_MAX_WH = 960;

    /**
     * 播放器信息回调
     */
    public interface ProgressCallback {
        boolean onInfo(int what, int extra, Object obj);
    }

    /**
     * 画中画轨道取得预览尺寸的回调
     */
    public interface PreviewSize {
        /**
         * @return 画面的像素区域
         */
        Rect getFrame();
    }

    /**
     * Played in list order; both buildItems and getDuration start each scene earlier by the length
     * of the previous scene's transition.
     */
    private final List<Scene> scenes = new ArrayList<>();
    private final List<Music> musics = new ArrayList<>();
    private final List<CaptionLiteObject> stickers = new ArrayList<>();
    /**
     * Collage tracks; each gets this video and the playback helper when added, and at every build
     * its frame is set and its sounds are taken from it.
     */
    private final List<MediaTrack> collageGroups = new ArrayList<>();
    /**
     * 绑定到播放器的字幕与去水印，导出时一并生成
     */
    private final List<CaptionObject> captions = new ArrayList<>();
    private final List<DewatermarkObject> dewatermarks = new ArrayList<>();
    private final PlaybackHelper playbackHelper = new PlaybackHelper(this);
    private final ApplyLottieHandler lottieHandler = new ApplyLottieHandler();
    /**
     * Sounds of AE video layers; every buildItems call refills it and buildMusic reads it, so
     * music built before any build lacks them.
     */
    private final List<AudioObject> aeAudio = new ArrayList<>();
    /**
     * Passed to the player through onInfoCode at the end of build(view); it has no other use here.
     */
    private int audioNsLevel = 0;
    /**
     * Applied to the sound of every scene video at build time, so a change shows only after the
     * next build.
     */
    private int originalMixFactor = 100;
    private VirtualVideoView playbackView;
    /**
     * Fallback sound effect for music whose own filter type is MUSIC_FILTER_NORMAL; null means
     * none is applied.
     */
    private MusicFilterType musicFilterType;
    private boolean looping = false;
    /**
     * Only affects music whose line end is not after its line start; see buildMusic.
     */
    private boolean musicRepeat = false;

    /**
     * 创建一个空场景
     */
    public static Scene createScene() {
        return new Scene();
    }

    /**
     * 创建配乐对象
     *
     * @param path 音频文件路径
     */
    public static Music createMusic(String path) {
        return new Music(path);
    }

    /**
     * 读取媒体文件信息
     *
     * @param path       文件路径
     * @param properties 输出的媒体信息，可为null
     * @return 时长(秒)，失败时为负的错误码
     */
    public static float getMediaInfo(String path, MediaProperties properties) {
        // The last flag asks for full properties only when there is an object to fill.
        return EditorHelper.getMediaDuration(path, properties, properties != null);
    }

    /**
     * 添加场景
     */
    public VirtualVideo addScene(Scene scene) {
        if (scene != null) {
            scenes.add(scene);
        }
        return this;
    }

    /**
     * 添加配乐
     *
     * @throws InvalidArgumentException music为null或路径为空时
     */
    public VirtualVideo addMusic(Music music) throws InvalidArgumentException {
        if (music == null || music.getPath() == null) {
            throw new InvalidArgumentException("null music object.");
        }
        musics.add(music);
        return this;
    }

    /**
     * 清除全部配乐
     */
    public void clearMusic() {
        musics.clear();
    }

    /**
     * 原音音量 [0,100]
     */
    public void setOriginalMixFactor(int factor) {
        // Clamped, so for example 150 becomes 100 and -5 becomes 0.
        originalMixFactor = Math.max(0, Math.min(100, factor));
    }

    /**
     * 整个虚拟视频使用的滤镜，应用到每个媒体
     *
     * @throws InvalidArgumentException config为null时
     */
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        if (config == null) {
            throw new InvalidArgumentException("null filter config.");
        }
        // Only media in the scenes present now get the config; scenes added later keep their own.
        for (Scene scene : scenes) {
            for (MediaObject media : scene.getMediaObjects()) {
                media.setVisualFilterConfig(config);
            }
        }
    }

    /**
     * 添加贴纸(图片字幕)
     */
    public void addSubtitle(CaptionLiteObject liteObject) {
        if (liteObject != null) {
            stickers.add(liteObject);
        }
    }

    /**
     * 添加画中画轨道：其中每个媒体在轨道的时间里显示在自己的显示区域
     */
    public void addCollageGroup(MediaTrack group) {
        if (group != null) {
            collageGroups.add(group);
            // Binding gives the track access to this video and to its playback helper.
            group.bindHandler(this, playbackHelper);
        }
    }

    /**
     * 全部配乐的音效(配乐自己设置了音效时以配乐的为准)
     */
    public void setMusicFilterType(MusicFilterType type) {
        musicFilterType = type;
    }

    /**
     * 预览时是否循环播放
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        // Without a player the flag is applied later, by build(view).
        if (playbackView != null) {
            playbackView.setAutoRepeat(looping);
        }
    }

    /**
     * 未指定时间线的配乐短于视频时，是否重复到视频结束
     */
    public void setMusicRepeat(boolean repeat) {
        musicRepeat = repeat;
    }

    /**
     * 只把当前的配乐重新交给播放器，画面不变
     */
    public void updateMusic(VirtualVideoView view) {
        // The call with null and true comes before the current list; the AE and collage sounds
        // included are those gathered by the last build.
        view.applyAudio(null, true);
        for (AudioObject audio : buildMusic()) {
            view.applyAudio(audio, false);
        }
    }

    public void setAudioNsLevel(int level) {
        audioNsLevel = level;
    }

    /**
     * 关联预览的播放器
     */
    public void setPlaybackView(VirtualVideoView view) {
        // Same three steps as in build(view), but no items are built.
        playbackView = view;
        playbackHelper.setVideoView(view);
        view.attachVirtualVideo(this);
    }

    /**
     * 不预览时构建(如生成缩略图前)：检查场景与媒体
     *
     * @throws VecoreException 没有场景或场景中没有媒体
     */
    public void build(Context context) throws VecoreException {
        // Builds at the export size only to run the checks; the items are dropped, though the AE
        // sounds collected on the way are kept for later music.
        buildItems(context, computeFrame(EXPORT_MAX_WH, 0));
    }

    /**
     * 总时长(秒)：各场景时长之和，减去转场重叠的部分
     */
    public float getDuration() {
        float duration = 0;
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            duration += scene.computeDuration();
            // Example: scenes of 5 s and 4 s with a 1 s transition after the first give 5 + 4 - 1
            // = 8 s.
            if (i > 0 && scenes.get(i - 1).getTransition() != null) {
                duration -= scenes.get(i - 1).getTransition().getDuration();
            }
        }
        // Clamped so that overlapping transitions can never give a negative length.
        return Math.max(0, duration);
    }

    /**
     * 在播放器中构建虚拟视频，随后可播放
     *
     * @throws VecoreException 没有场景或场景中没有媒体
     */
    public void build(VirtualVideoView view) throws VecoreException {
        // Frame from the player's size limit and aspect ratio; an aspect ratio of 0 or less leaves
        // the choice to the scenes.
        Rect frame = computeFrame(view.getPreviewMaxWH(), view.getPreviewAspectRatio());
        List<M> items = buildItems(view.getContext(), frame);
        playbackView = view;
        playbackHelper.setVideoView(view);
        view.attachVirtualVideo(this);
        // The player gets the ratio that was actually computed, e.g. a 960x540 frame gives about
        // 1.78.
        view.applyPreviewSize(view.getPreviewMaxWH(), frame.width() / (float) frame.height(), false);
        for (M item : items) {
            // Items are queued here and added together by flushPendingViews.
            view.addPendingView(item);
        }
        view.flushPendingViews();
        view.setAutoRepeat(looping);
        // Music is built after buildItems so that the AE sounds gathered there are included.
        for (AudioObject audio : buildMusic()) {
            view.applyAudio(audio, false);
        }
        view.onInfoCode(audioNsLevel);
    }

    /**
     * 输出画面的像素区域：较长边为maxWH，宽高比为指定值，未指定(<=0)时由场景决定
     */
    private Rect computeFrame(int maxWH, float aspectRatio) {
        EnhanceVideoEditor.Size size = new EnhanceVideoEditor.Size();
        // Scenes act as aspect providers, so the size follows their media when no ratio is given.
        EnhanceVideoEditor.computeSizeFromAspects(new ArrayList<AspectProvider>(scenes), size, aspectRatio,
                maxWH, true, false);
        // If the engine gives no usable size, a square of maxWH by maxWH is used, e.g. 960x960.
        if (size.width <= 0 || size.height <= 0) {
            size.width = maxWH;
            size.height = maxWH;
        }
        return new Rect(0, 0, size.width, size.height);
    }

    /**
     * 场景转为引擎媒体：视频、图片(含动画与滤镜)，相邻场景间插入转场
     */
    private List<M> buildItems(Context context, final Rect frame) throws VecoreException {
        if (scenes.isEmpty()) {
            throw new VecoreException("No scene in the virtual video.");
        }
        List<M> items = new ArrayList<>();
        // Cleared first so AE sounds from an earlier build are not kept twice.
        aeAudio.clear();
        // Running timeline position in milliseconds; each media adds its length to it.
        int total = 0;
        VisualM prevLast = null;
        Scene prevScene = null;
        for (Scene scene : scenes) {
            List<MediaObject> medias = scene.getMediaObjects();
            if (medias == null || medias.isEmpty()) {
                throw new VecoreException("Scene has no media.");
            }
            if (prevScene != null && prevScene.getTransition() != null) {
                // 转场与前后两段重叠，本场景提前开始
                total -= MediaUtils.toMillis(prevScene.getTransition().getDuration());
            }
            // Taken after the pull-back, so a scene that follows one ending at 5000 ms with a 1 s
            // transition starts at 4000 ms.
            int sceneStart = total;
            List<VisualM> visuals = new ArrayList<>();
            List<VideoObject> sounds = new ArrayList<>();
            for (MediaObject media : medias) {
                List<AnimationGroup> groups = media.getAnimationGroups();
                if (groups != null && !groups.isEmpty()) {
                    // 关键帧动画：每个动画组按关键帧分段生成
                    for (AnimationGroup group : groups) {
                        // Video groups also put their sound tracks into sounds; image groups add
                        // none.
                        if (media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                            total += MediaObjectConverter.addRectFVideo(visuals, sounds, scene.getMode(), media,
                                    group, total, 0, 0, false, 0, frame);
                        } else {
                            total += MediaObjectConverter.addRectFImage(visuals, scene.getMode(), media, group,
                                    0, 0, false, 0, total, frame);
                        }
                    }
                } else if (media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                    // Kept before advancing so that time effects can place a video that has no
                    // timeline of its own.
                    int start = total;
                    total += MediaObjectConverter.addVideoObject(context, visuals, sounds, scene.getMode(),
                            media, total, 0, 0, false, true, 0, frame, null, 0, null, null);
                    // Slow or repeat effects lengthen the video, so the timeline grows by what
                    // applyTimeEffects reports.
                    total += applyTimeEffects(media, visuals, start);
                } else {
                    total += MediaObjectConverter.addImageObject(context, visuals, scene.getMode(),
                            media, total, 0, 0, false, true, frame);
                }
            }
            if (scene.getMode() == TimelineMode.COMBINATION_MODE) {
                // 组合场景中媒体的时间线相对于场景，随场景在时间线上后移
                for (VisualM visual : visuals) {
                    visual.setTimeline(visual.getTimelineStart() + sceneStart, visual.getTimelineEnd() + sceneStart);
                }
                // The per-media sum is replaced by the scene's own length; e.g. a start of 4000 ms
                // and a 6 s scene give total 10000 ms.
                total = sceneStart + MediaUtils.toMillis(scene.computeDuration());
            }
            for (VideoObject sound : sounds) {
                // Only the sound of scene videos takes the original mix factor; music keeps its
                // own factor.
                sound.setFactor(originalMixFactor);
            }
            // A transition needs the previous scene's last visual and this scene's first; a null
            // result leaves a plain cut.
            if (prevScene != null && prevScene.getTransition() != null && prevLast != null) {
                M transition = TransitionUtils.createTransition(prevScene.getTransition(), prevLast,
                        visuals.get(0), MediaUtils.toMillis(prevScene.getTransition().getDuration()));
                if (transition != null) {
                    // Added before this scene's visuals.
                    items.add(transition);
                }
            }
            items.addAll(visuals);
            // AE clip groups are placed from sceneStart, not from where the media ended.
            items.addAll(applyAeClips(context, scene, sceneStart));
            // Remembered for the transition into the next scene.
            prevLast = visuals.get(visuals.size() - 1);
            prevScene = scene;
        }
        for (MediaTrack group : collageGroups) {
            // The callback returns the frame of this build, so collage tracks lay out in the same
            // pixel space as the scenes.
            group.bindListener(new PreviewSize() {
                @Override
                public Rect getFrame() {
                    return frame;
                }
            });
            items.addAll(group.getGroups());
        }
        for (CaptionLiteObject sticker : stickers) {
            // Stickers go in last and use the same frame.
            items.add(toSeo(sticker, frame));
        }
        return items;
    }

    /**
     * 时间特效(慢放、重复)：把刚加入的视频按特效区间拆成几段
     *
     * @param start 视频在时间线上的开始(毫秒)，视频未指定时间线时使用
     * @return 时间线因此加长的毫秒数
     */
    private static int applyTimeEffects(MediaObject media, List<VisualM> visuals, int start) {
        List<EffectResource> effects = media.getMediaEditor().getEffects();
        // Without effects the video is left as added and the timeline does not grow.
        if (effects == null) {
            return 0;
        }
        // Relies on addVideoObject having just appended this video as the last visual; it is taken
        // out and replaced by its parts.
        VisualM clip = visuals.remove(visuals.size() - 1);
        // A clip with no timeline (end not after start) gets one from start to start plus its
        // duration.
        if (clip.getTimelineEnd() <= clip.getTimelineStart()) {
            clip.setTimeline(start, start + clip.getDuration());
        }
        List<VisualM> part = new ArrayList<>();
        part.add(clip);
        for (EffectResource effect : effects) {
            // Only effect types at or after SLOW in enum order are treated as time effects; the
            // rest are skipped here.
            if (effect.getEffectType().ordinal() >= EffectType.SLOW.ordinal()) {
                List<VisualM> parts = TimeEffects.parseEffect(effect, part);
                // Each effect splits the parts left by the one before; a null result keeps those
                // parts unchanged.
                part = parts != null ? parts : part;
            }
        }
        visuals.addAll(part);
        // Example: a clip at 0 to 5000 ms whose last part ends at 7000 ms after a slow effect
        // returns 2000.
        return part.get(part.size() - 1).getTimelineEnd() - clip.getTimelineEnd();
    }

    /**
     * 场景中的AE片段：片段逐帧画出的图片(填入的图片在其中)与按所填的媒体生成的媒体组，放到场景的时间线上，
     * 在片段的时间里播放；视频图层的声音随配乐播放
     *
     * @param sceneStart 场景在时间线上的开始(毫秒)
     */
    private List<MGroup> applyAeClips(Context context, Scene scene, int sceneStart) {
        List<MGroup> groups = new ArrayList<>();
        // Scenes without AE clips add nothing.
        if (scene.getKeyframes() == null) {
            return groups;
        }
        // The Lottie handler is applied to the clips before their frames are drawn.
        lottieHandler.applyToTracks(context, scene.getKeyframes());
        for (ClipInfo clip : scene.getKeyframes()) {
            // Clip times are relative to the scene; e.g. a scene start of 4000 ms and a clip start
            // of 1.5 s give an offset of 5500 ms.
            int offset = sceneStart + MediaUtils.toMillis(clip.getStartTime());
            // The drawn frames go first in the clip's groups, ahead of the groups made from its
            // media.
            clip.getGroups().add(0, clip.getPlayer().drawFrames(MediaUtils.toMillis(clip.getDuration())));
            for (MGroup group : clip.getGroups()) {
                // Shifted in place from clip time to video time, e.g. 0 to 2000 becomes 5500 to
                // 7500 with that offset.
                group.setTimeline(group.getTimelineStart() + offset, group.getTimelineEnd() + offset);
                groups.add(group);
            }
            for (AudioObject audio : clip.getAudioObjects()) {
                audio.setTimeline(audio.getTimelineStart() + offset, audio.getTimelineEnd() + offset);
                // Collected for buildMusic instead of being returned with the visual groups.
                aeAudio.add(audio);
            }
        }
        return groups;
    }

    /**
     * Turns each music into one or more audio objects, then appends collage and AE sounds; the
     * video length from getDuration bounds the repeats.
     */
    private List<AudioObject> buildMusic() {
        List<AudioObject> list = new ArrayList<>();
        float total = getDuration();
        for (Music music : musics) {
            float length = music.getTrimmedDuration();
            // Repeating needs the option on, no explicit line end (end not after start) and a
            // positive length, which also keeps the loop finite.
            boolean repeat = musicRepeat && music.getLineEnd() <= music.getLineStart() && length > 0;
            float at = music.getLineStart();
            // Runs exactly once when not repeating.
            do {
                M item = EnhanceVideoEditor.createMediaObject(null, music.getPath(), true);
                // If the engine gives no audio object, the remaining copies of this music are
                // skipped.
                if (!(item instanceof AudioObject)) {
                    break;
                }
                AudioObject audio = (AudioObject) item;
                audio.setClipRange(MediaUtils.toMillis(music.getTrimStart()), MediaUtils.toMillis(music.getTrimEnd()));
                if (repeat) {
                    // Example: 8 s of music starting at 0 in a 20 s video gives copies at 0–8,
                    // 8–16 and 16–20 s, the last cut at the video end.
                    audio.setTimeline(MediaUtils.toMillis(at), MediaUtils.toMillis(Math.min(at + length, total)));
                } else {
                    audio.setTimeline(MediaUtils.toMillis(music.getLineStart()), MediaUtils.toMillis(music.getLineEnd()));
                }
                audio.setFactor(music.getMixFactor());
                audio.setFade(MediaUtils.toMillis(music.getFadeIn()), MediaUtils.toMillis(music.getFadeOut()));
                audio.setSpeed(music.getSpeed());
                // The music's own filter wins unless it is NORMAL; then the video-wide type is
                // used.
                MusicFilterType filter = music.getFilterType() != MusicFilterType.MUSIC_FILTER_NORMAL
                        ? music.getFilterType() : musicFilterType;
                if (filter != null) {
                    // The filter reaches the engine as its enum ordinal, so the order of
                    // MusicFilterType constants matters.
                    audio.setVolumeCurve(filter.ordinal(), null);
                }
                list.add(audio);
                at += length;
            } while (repeat && at < total);
        }
        // 画中画视频、AE图层视频的声音(构建画面时生成)
        for (MediaTrack group : collageGroups) {
            list.addAll(group.getAudioObjects());
        }
        list.addAll(aeAudio);
        return list;
    }

    /**
     * 离屏构建一个引擎
     */
    private EnhanceVideoEditor buildEditor(Context context) throws VecoreException {
        // A new engine on every call; the caller must release it.
        EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        // Offscreen output uses the 960 pixel longer side and the scenes' own aspect ratio.
        Rect frame = computeFrame(EXPORT_MAX_WH, 0);
        for (M item : buildItems(context, frame)) {
            editor.accept(item);
        }
        // Captions and erase regions reach the player through bindCaption and updateDewatermark;
        // an offscreen engine gets them only here.
        for (CaptionObject caption : captions) {
            for (CaptionLiteObject lite : caption.getLiteObjects()) {
                editor.accept(toSeo(lite, frame));
            }
        }
        for (DewatermarkObject object : dewatermarks) {
            // Patch mode adds the effects themselves; mosaic mode adds a blend layer built from
            // the sticker and its timeline, and is skipped when there is no sticker.
            if (object.getType() == DewatermarkObject.EraseMode.watermark) {
                editor.accept(object.createEffects());
            } else if (object.getLiteObject() != null) {
                editor.accept(new MosaicInfo(toSeo(object.getLiteObject(), frame),
                        MediaUtils.toMillis(object.getStartTimeline()), MediaUtils.toMillis(object.getEndTimeline())).createBlend());
            }
        }
        // Comes after buildItems, so the AE sounds of this build are included.
        for (AudioObject audio : buildMusic()) {
            editor.addAudioSource(audio, false);
        }
        return editor;
    }

    /**
     * 取指定时间点的画面
     *
     * @param time   秒
     * @param bitmap 可写的目标位图
     * @return 是否成功
     */
    public boolean getSnapshot(Context context, float time, Bitmap bitmap) {
        EnhanceVideoEditor editor = null;
        try {
            editor = buildEditor(context);
            // A failed prepare returns false without reading a frame; the finally block releases
            // the engine either way.
            if (!editor.prepareWithOptions(false, 0, false, false, false, 0)) {
                return false;
            }
            // The time in seconds is converted to milliseconds for the engine.
            return editor.getSnapshotFrame(MediaUtils.toMillis(time), bitmap, true);
        } catch (VecoreException e) {
            return false;
        } finally {
            if (editor != null) {
                editor.release();
            }
        }
    }

    /**
     * @see #getSnapshot(Context, float, Bitmap)
     */
    public boolean snapshot(Context context, float time, Bitmap bitmap) {
        return getSnapshot(context, time, bitmap);
    }

    /**
     * 导出到文件
     *
     * @param outputPath 输出路径
     * @param config     输出参数，可为null
     * @param callback   进度回调，onExporting返回false时取消
     */
    public void export(Context context, String outputPath, VideoObject2 config, final ExportCallback callback) {
        final EnhanceVideoEditor editor;
        try {
            // A failed build sends exportTimeoutCode straight to onExportEnd, with no
            // onExportStart.
            editor = buildEditor(context);
        } catch (VecoreException e) {
            callback.onExportEnd(exportTimeoutCode);
            return;
        }
        // Without a config, default parameters and an aspect ratio of 0 are used.
        VideoParams params = config != null ? config.getModel() : new VideoParams();
        editor.saveWithParams(outputPath, params, null, new EnhanceVideoEditor.SaveListener() {
            // Makes sure cancelSave is requested only once, however many progress calls follow.
            private boolean cancelled = false;

            @Override
            public void onSaveStart(EnhanceVideoEditor ep) {
                callback.onExportStart();
            }

            @Override
            public void onSaveProgress(EnhanceVideoEditor ep, int progress, int max) {
                if (!cancelled && !callback.onExporting(progress, max)) {
                    cancelled = true;
                    editor.cancelSave();
                }
            }

            @Override
            public void onSaveFinish(EnhanceVideoEditor ep, int result) {
                // The engine is released only here, when saving finishes, before the result
                // reaches the callback.
                editor.release();
                callback.onExportEnd(result);
            }
        }, config != null ? config.getAspectRatio() : 0f);
    }

    /**
     * 把字幕的图片绑定到播放器
     */
    public void bindCaption(VirtualVideoView view, CaptionObject caption) {
        // Removing earlier images first keeps a rebind from showing the caption twice.
        unbindCaption(view, caption);
        // A caption is listed once, however often it is bound.
        if (!captions.contains(caption)) {
            captions.add(caption);
        }
        // The images are kept in the caption's extra data, keyed by its start time, so that
        // unbindCaption can find and remove them.
        HashMap<Float, ArrayList<SEO>> map = new HashMap<>();
        ArrayList<SEO> list = new ArrayList<>();
        for (CaptionLiteObject lite : caption.getLiteObjects()) {
            // Positions use the player's video size when known, otherwise the preview frame.
            SEO seo = toSeo(lite, viewFrame(view));
            list.add(seo);
            view.applyVisual(seo, true);
        }
        map.put(caption.getStartTime(), list);
        caption.setExtraData(map);
    }

    public void removeCaption(VirtualVideoView view, CaptionObject caption) {
        captions.remove(caption);
        if (unbindCaption(view, caption)) {
            // Content is cleared only for a caption that had been bound.
            caption.clear();
        }
    }

    /**
     * 从播放器移除字幕的图片，字幕内容保留
     *
     * @return 是否曾绑定
     */
    @SuppressWarnings("unchecked")
    private boolean unbindCaption(VirtualVideoView view, CaptionObject caption) {
        Object extra = caption.getExtraData();
        // Any HashMap in the extra data counts as bound; the extra data itself is left as it is.
        if (extra instanceof HashMap) {
            for (ArrayList<SEO> list : ((HashMap<Float, ArrayList<SEO>>) extra).values()) {
                for (SEO seo : list) {
                    view.applyVisual(seo, false);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 图片字幕转为引擎的贴图，显示区域由[0,1]换算到画面像素
     */
    private static SEO toSeo(CaptionLiteObject lite, Rect frame) {
        SEO seo = new SEO(lite.getPath(), lite.getHeight(), lite.getWidth());
        seo.setTimeline(MediaUtils.toMillis(lite.getStartTime()), MediaUtils.toMillis(lite.getEndTime()));
        RectF show = MediaObjectConverter.transformRect(lite.getShowRect(), frame);
        // Crop rects are set only when the conversion gives a rectangle.
        if (show != null) {
            seo.setCropRectsF(show, show);
        }
        return seo;
    }

    private Rect viewFrame(VirtualVideoView view) {
        // When the player has no video size yet, falls back to the same frame that build(view)
        // computes.
        if (view.getVideoWidth() > 0 && view.getVideoHeight() > 0) {
            return new Rect(0, 0, view.getVideoWidth(), view.getVideoHeight());
        }
        return computeFrame(view.getPreviewMaxWH(), view.getPreviewAspectRatio());
    }

    /**
     * 去水印区域加入或刷新到播放器：修补为特效，马赛克为混合图层
     */
    public void updateDewatermark(VirtualVideoView view, DewatermarkObject object) {
        // Removing first keeps an update from listing or showing the region twice.
        removeDewatermark(view, object);
        dewatermarks.add(object);
        if (object.getType() == DewatermarkObject.EraseMode.watermark) {
            AnimationEffects effects = object.createEffects();
            // The effect is stored on the object so that removeDewatermark can take it off the
            // player.
            object.setEffect(effects);
            view.applyVisual(effects, true);
        } else if (object.getLiteObject() != null) {
            // Mosaic needs a sticker; without one nothing is shown, though the region is still
            // listed.
            MosaicInfo mosaic = new MosaicInfo(toSeo(object.getLiteObject(), viewFrame(view)),
                    MediaUtils.toMillis(object.getStartTimeline()), MediaUtils.toMillis(object.getEndTimeline()));
            object.setEffect(mosaic);
            view.applyVisual(mosaic.createBlend(), true);
        }
    }

    public void removeDewatermark(VirtualVideoView view, DewatermarkObject object) {
        // Works whether or not the region was added; the stored effect is taken off the player
        // before it is released.
        dewatermarks.remove(object);
        Object effect = object.getEffect();
        if (effect instanceof AnimationEffects) {
            view.applyVisual((AnimationEffects) effect, false);
        } else if (effect instanceof MosaicInfo && ((MosaicInfo) effect).getBlendVisual() != null) {
            view.applyVisual(((MosaicInfo) effect).getBlendVisual(), false);
        }
        object.releaseEffect();
    }

    /**
     * 播放位置变化后，场景中的AE片段跟随播放器：播放中时各片段继续播放
     */
    public void syncClipsToController() {
        // Does nothing without a player or while playback is paused.
        if (playbackView == null || !playbackView.isPlaying()) {
            return;
        }
        for (Scene scene : scenes) {
            if (scene.getKeyframes() != null) {
                for (ClipInfo clip : scene.getKeyframes()) {
                    clip.play();
                }
            }
        }
    }

    /**
     * 清空全部内容(场景、配乐、字幕等)
     */
    public void resetAll() {
        // Settings such as the mix factor, looping and the music options are kept.
        scenes.clear();
        musics.clear();
        stickers.clear();
        collageGroups.clear();
        captions.clear();
        dewatermarks.clear();
    }

    /**
     * 播放器释放时解除关联并清空内容
     */
    public void resetAllAlias() {
        // Only the reference is dropped; the player itself is not told.
        playbackView = null;
        resetAll();
    }

    /**
     * 释放
     */
    public void release() {
        // Collage tracks and AE tracks are freed first, because resetAll empties the lists these
        // loops walk.
        for (MediaTrack group : collageGroups) {
            group.release();
        }
        for (Scene scene : scenes) {
            if (scene.getKeyframes() != null) {
                lottieHandler.clearTracks(scene.getKeyframes());
            }
        }
        resetAllAlias();
    }
}
