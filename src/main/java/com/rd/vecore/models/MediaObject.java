/*
 * Describes one image or video clip for the editor. The file-path constructor probes the file
 * through EnhanceVideoEditor to fill in type, size, rotation and duration, then releases the
 * probe; most setters return this so calls can be chained. Timing is held twice: trimStart/trimEnd
 * from setTrim, and the play window trimOffset..playEnd, which setTrim, setDuration and
 * setPlayRange keep within sourceDuration and which getDuration divides by speed. Filters,
 * effects, volume and audio mode are pushed onto the attached mainImage or overlayImages through
 * applyFilters and the EffectTrack built for this object. Cloning and parceling share one
 * versioned layout, written by writeToParcel and read by readFromParcel, which also accepts an
 * older layout that has no header.
 */
package com.rd.vecore.models;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.device.FileUtils;

import com.rd.vecore.VECoreSdk;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.layer.EffectTrack;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.animation.EditorHelper;
import com.rd.vecore.animation.MediaObjectConverter;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AspectProvider;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 媒体文件对象，包括图片和视频<br>
 * 实现了AspectProvider接口，可以用于获取媒体文件的宽高比.
 */
public class MediaObject implements Parcelable, AspectProvider, ClipTiming {
    /**
     * Parcel factory. createFromParcel goes through the private constructor, so mediaEditor exists
     * before readFromParcel can call setEffects.
     */
    public static final Parcelable.Creator<MediaObject> CREATOR = new Parcelable.Creator<MediaObject>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
    /**
     * 左上角坐标
     */
    private PointF topLeft;
    /**
     * 右上角坐标
     */
    private PointF topRight;
    /**
     * 左下角坐标
     */
    private PointF bottomLeft;
    /**
     * 右下角坐标
     */
    private PointF bottomRight;
    /**
     * 动画对象
     *
     * @deprecated 请使用animationGroups
     */
    @Deprecated
    private List<AnimationObject> animationObjects;
    /**
     * 动画组
     */
    private List<AnimationGroup> animationGroups;
    /**
     * 滤镜信息
     */
    private List<VisualFilterConfig> visualFilterConfigs;

    /**
     * Engine image that filters, effects, volume and audio mode are applied to. setMainImage with
     * a non-null image clears the overlays, and addOverlayImage nulls this field, so the two are
     * not meant to be filled at the same time.
     */
    private ImageObject mainImage;

    /**
     * 两个画面的叠加：混合图片比率<br>
     * 占总画面的比率
     */
    private float overlayRatio;
    /**
     * Overlay images that get the filter and effect lists in applyFilters. Null until the first
     * addOverlayImage, and set back to null by clearOverlayImages.
     */
    private List<ImageObject> overlayImages;
    /**
     * 相对于当前媒体的特效
     */
    private ArrayList<EffectInfo> effects;
    /**
     * 媒体文件路径
     */
    private String mediaPath;
    /**
     * 媒体类型
     */
    private MaskType mediaType;
    /**
     * 音频音量
     */
    private int volume = 100;
    /**
     * 播放速度，默认1
     */
    private float speed = 1f;
    /**
     * 图像缩放模式
     */
    private AspectRatio scaleMode = AspectRatio.KEEP_ASPECTRATIO;
    /**
     * 用户旋转角度
     */
    private int userRotation = 0;
    /**
     * 基础旋转角度，由媒体文件决定
     */
    private int baseRotation = 0;
    /**
     * 媒体翻转类型
     */
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    /**
     * 写入画布的矩形，可决定位置、拉伸、缩放
     */
    private RectF showRect = new RectF();
    /**
     * 相对于原图大小的显示裁剪区域，均为系数<br/>
     * left = 左边的截取比例*图片宽度 top=顶部的截取比例*图片高度 right=宽度*右边的截取比例
     * bottom=高度*底边截取比例
     */
    private RectF cropRect = new RectF();
    /**
     * 是否全屏
     */
    private boolean fullScreen = false;
    /**
     * 帧数
     */
    private int frameCount = 0;
    /**
     * 原视频的时长
     */
    private float sourceDuration = 0f;
    /**
     * 自定义数据
     */
    private Object userData = null;
    /**
     * 单独的透明度
     */
    private float alpha = 1f;
    /**
     * 混合因子
     */
    private BlendFactor blendFunc = BlendFactor.BLEND_GL_SRC_ALPHA;
    /**
     * 音频过滤器
     */
    private MusicFilterType musicFilter = null;
    /**
     * Band options used by setMusicFilter only under MUSIC_FILTER_CUSTOM; they are copied into
     * clones through the versioned parcel block.
     */
    private MusicFilterType.MusicReverbOption[] reverbOptions = null;
    private MusicFilterType.MusicReverbOption[] musicReverbOptions = null;
    /**
     * Accompaniment volume, default 0.5. setMusicFilter clamps it to 0..1 when the custom filter
     * is chosen.
     */
    private float musicVolume = 0.5f;
    /**
     * 脏标记，当showRect变化时候为true，设置角点坐标后为false
     */
    private boolean dirty = true;
    /**
     * 是否有音频
     */
    private boolean hasAudio;
    /**
     * 宽 高
     */
    private int sourceWidth;
    /**
     * Width and height are kept as stored, before rotation; getWidth and getHeight swap them when
     * baseRotation is a quarter turn.
     */
    private int sourceHeight;
    /**
     * 媒体编辑器
     */
    private final EffectTrack mediaEditor;
    /**
     * 播放范围，起始时间
     */
    private float trimOffset;
    /**
     * 结束时间
     */
    private float playEnd;
    /**
     * setTrim设置的开始、结束时间
     */
    private float trimStart = 0f, trimEnd = 0f;
    /**
     * 是否启用
     */
    private boolean enabled;
    /**
     * 音频是否禁音
     */
    private boolean muted = false;
    /**
     * 是否gif图
     */
    private boolean gif = false;
    /**
     * 视频内循环播放
     */
    private boolean looping = false;
    /**
     * 是否显示在时间轴上
     */
    private boolean showTimeline = true;
    /**
     * 背景滤镜id
     */
    private int backgroundFilterId = 65548;
    /**
     * 背景滤镜强度 0~1
     */
    private float backgroundFilterStrength = 0.1f;
    /**
     * 是否为受支持的素材
     */
    private boolean forceSupported = false;
    /**
     * 蒙板
     */
    private MaskObject mask;

    /**
     * mediaEditor must be created before readFromParcel, because a versioned parcel hands its
     * effects to setEffects, which calls mediaEditor.loadEffects.
     */
    private MediaObject(Parcel in) {
        mediaEditor = new EffectTrack(this);
        readFromParcel(in);
    }

    /**
     * 指定上下文和文件路径的构造方法
     *
     * @param uri 上下文
     * @param p   文件路径
     * @throws InvalidArgumentException 文件不是图片或视频时
     */
    public MediaObject(Context uri, String p) throws InvalidArgumentException {
        // The probe object is released in the finally block on every path, including the throws
        // below, so only scalar values copied out of it survive.
        M mediaItem = EnhanceVideoEditor.createMediaWithContext(uri, p);
        try {
            //当创建对象失败的时候，告诉用户
            if (mediaItem == null) {
                throw new InvalidArgumentException(p + " is not image or video");
            }
            //png 图片默认镜像
            if (p.endsWith("png")) {
                setMirrored(true);
            }
            frameCount = mediaItem.getFrameCount();
            //设置初始的时候输入的一些视频信息
            sourceDuration = mediaItem.getLength() / 1000f;
            // The play window starts as the whole file: a probed length of 12500 gives
            // sourceDuration 12.5 and a window of 0 to 12.5.
            trimOffset = 0f;
            playEnd = sourceDuration;
            //判断文件是视频还是图片并确定写入不同的参数
            if (mediaItem instanceof VideoObject) {
                mediaType = MaskType.MEDIA_VIDEO_TYPE;
                //视频是否带有音频
                hasAudio = ((VideoObject) mediaItem).isReversed2();
            } else if (mediaItem instanceof ImageObject) {
                //如果不是视频文件 且确实为图片类型 就确定是否为gif文件
                mediaType = MaskType.MEDIA_IMAGE_TYPE;
                // The MIME type is lower-cased, so a value such as "IMAGE/GIF" still sets the gif
                // flag. Gif images keep their probed length, because setDuration and setTrim leave
                // gif timing alone.
                final String mimeType = mediaItem.getMimeType().toLowerCase();
                gif = "image/gif".toLowerCase().equals(mimeType);

            } else {
                //报错信息，文件非图片或者视频 创建对象失败
                throw new InvalidArgumentException(p + " is not image or video");
            }
            //旋转信息
            baseRotation = ((ImageObject) mediaItem).getRotation();
            // The engine keeps the width in the high slot (getBaseHeight), the height in the low one.
            sourceWidth = ((ImageObject) mediaItem).getBaseHeight();
            sourceHeight = ((ImageObject) mediaItem).getBaseWidth();
        } finally {
            if (mediaItem != null) {
                //释放资源
                mediaItem.release();
            }
        }
        // Reached only when the probe returned an image or video; a failed probe throws before the
        // path or the editor are assigned.
        mediaPath = p;
        mediaEditor = new EffectTrack(this);
    }

    /**
     * 指定文件路径的构造方法
     *
     * @param path 文件路径
     * @throws InvalidArgumentException 文件不是图片或视频时
     */
    public MediaObject(String path) throws InvalidArgumentException {
        // A null Context is passed on to EnhanceVideoEditor.createMediaWithContext.
        this(null, path);
    }

    /**
     * 克隆传入的MediaObject对象
     */
    public MediaObject(MediaObject src) {
        // Clones by a round trip through a Parcel, so the copy holds exactly what writeToParcel
        // stores. mediaEditor is built first because readFromParcel may call setEffects.
        mediaEditor = new EffectTrack(this);
        Parcel p = Parcel.obtain();
        src.writeToParcel(p, 0);
        // Rewinds to the start of the written data; without this the read would begin at the end
        // of what was just written.
        p.setDataPosition(0);
        readFromParcel(p);
        // Returns the Parcel to the pool once the copy is fully read.
        p.recycle();
    }

    /**
     * 获取蒙板
     *
     * @return 蒙板
     * @see #setMask(MaskObject)
     */
    public MaskObject getMask() {
        return mask;
    }

    /**
     * 清空图片
     */
    private void clearOverlayImages() {
        if (overlayImages != null) {
            overlayImages.clear();
            overlayImages = null;
        }
    }

    /**
     * 获得媒体文件路径
     *
     * @return 文件路径
     */
    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * 媒体类型
     *
     * @return 文件类型
     */
    public MaskType getMediaType() {
        return mediaType;
    }

    /**
     * 音频音量
     *
     * @return 音量
     * @see #setVolume(int)
     */
    public int getVolume() {
        return volume;
    }

    /**
     * 音频过滤效果
     *
     * @return MusicFilterType 音频效果类型
     */
    public MusicFilterType getMusicFilter() {
        return musicFilter;
    }

    /**
     * 基础旋转角度
     *
     * @return 媒体自带的内部旋转角度
     */
    public int getBaseRotation() {
        return baseRotation;
    }

    /**
     * 获取混合媒体画面占总画面的比例
     *
     * @return 图片或视频占用的比例
     */
    public float getOverlayRatio() {
        return overlayRatio;
    }

    /**
     * 背景音乐音量
     *
     * @return 背景音乐音量
     */
    public float getMusicVolume() {
        return musicVolume;
    }

    /**
     * 当前媒体文件显示区域的右下角坐标
     *
     * @return 返回图像右下角角标
     * @see #setCornerPoints(PointF, PointF, PointF, PointF)
     */
    public PointF getBottomRight() {
        return bottomRight;
    }

    /**
     * 获取音频效果
     *
     * @return MusicReverbOption
     */
    public MusicFilterType.MusicReverbOption[] getMusicReverbOptions() {
        return musicReverbOptions;
    }

    /**
     * 当前媒体文件显示区域的右上角坐标
     *
     * @return 返回图像右上角角标
     * @see #setCornerPoints(PointF, PointF, PointF, PointF)
     */
    public PointF getTopRight() {
        return topRight;
    }

    /**
     * 获取媒体显示区域
     *
     * @return 媒体总的显示的区域
     */
    public RectF getShowRect() {
        // Returns the live rectangle. Changing it in place does not set the dirty flag the way
        // setShowRect does.
        return showRect;
    }

    /**
     * 获取播放速度，默认1
     *
     * @return 速度倍数
     * @see #setSpeed(float)
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * 获取用户自定义对象
     *
     * @return 用户自定义对象 userData
     * @see #setUserData(Object)
     */
    public Object getUserData() {
        return userData;
    }

    /**
     * 获取该片段的开始时间
     *
     * @return 开始时间
     * @see #setTrim(float, float)
     */
    public float getTrimStart() {
        return trimStart;
    }

    /**
     * 获取该片段的结束时间
     *
     * @return 结束时间
     * @see #setTrim(float, float)
     */
    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * 获取该片段的结束播放时间
     *
     * @return 结束播放时间
     * @see #setPlayRange(float, float)
     */
    public float getPlayEnd() {
        return playEnd;
    }

    /**
     * 获取播放范围的开始时间
     *
     * @return 返回开始时间，单位秒
     * @see #setPlayRange(float, float)
     */
    public float getTrimOffset() {
        return trimOffset;
    }

    /**
     * 基础旋转角度为90或270度时返回原始高度，否则返回原始宽度
     *
     * @return 视频的宽，因为角度影响，可能是原始的宽，也可能是原始的高
     */
    public int getWidth() {
        // For example, a stored 1920x1080 frame with baseRotation 90 reports width 1080. A
        // negative value such as -90 also counts as rotated, since -90 % 180 is -90, not 0.
        if (baseRotation % 180 == 0) {
            return sourceWidth;
        } else {
            return sourceHeight;
        }
    }

    /**
     * 获取原始媒体文件宽度
     *
     * @return 宽度
     */
    public int getSourceWidth() {
        return sourceWidth;
    }

    /**
     * 是否全屏显示
     *
     * @return 是否全屏显示
     * @see #setFullScreen(boolean)
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 是否显示在时间轴上
     *
     * @return 是否显示在时间轴上
     * @see #setShowTimeline(boolean)
     */
    public boolean isShowTimeline() {
        return showTimeline;
    }

    /**
     * 媒体画面是否镜像
     *
     * @return 画面左右完全镜像
     * @see #setMirrored(boolean)
     */
    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * 音频是否禁音
     *
     * @return {@code true} 禁音<br/>
     * {@code false} 音频正常
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * 视频内循环播放
     *
     * @return 视频内循环播放
     */
    public boolean isLooping() {
        return looping;
    }

    /**
     * 是否为受支持的素材
     *
     * @return 调试模式下始终为true
     */
    public boolean isSupported() {
        //测试模式，任何情况返回true
        if (VECoreSdk.isDebugMode())
            return true;
        else
        return forceSupported;
    }

    /**
     * 强制作为受支持的素材
     */
    public MediaObject setForceSupported(boolean forceSupported) {
        // forceSupported starts false, so outside debug mode isSupported reports false until this
        // is called with true.
        this.forceSupported = forceSupported;
        return this;
    }
    /**
     * 是否镜像
     */
    private boolean mirrored;

    /**
     * 设置左上角坐标、右上角坐标、左下角坐标、右下角坐标，并清除脏标记.
     *
     * @param topLeft     左上角坐标
     * @param topRight    右上角坐标
     * @param bottomLeft  左下角坐标
     * @param bottomRight 右下角坐标
     * @return MediaObject
     */
    public MediaObject setCornerPoints(PointF topLeft, PointF topRight,
                                       PointF bottomLeft, PointF bottomRight) {
        // Stores the given PointF references as they are; passing any null corner makes isRectCrop
        // report true. Clearing dirty lets isDirty tell whether showRect changed after the corners
        // were last set.
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        dirty = false;
        return this;
    }

    /**
     * 媒体文件是否拥有音频
     *
     * @return {@code true}表示有音频<br/>
     * {@code false}表示没有音频
     */
    public boolean hasAudio() {
        return hasAudio;
    }

    /**
     * 设置透明度
     *
     * @param alpha alpha 0~1f
     * @return {@link MediaObject}
     */
    public MediaObject setAlpha(float alpha) {
        // Clamped into 0..1, for example 1.4 becomes 1 and -0.2 becomes 0. A NaN input passes
        // through both Math calls and is stored as NaN.
        this.alpha = Math.min(1.0f, Math.max(0.0f, alpha));
        return this;
    }

    /**
     * 是否启用此片段
     *
     * @return 是否启用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置图片时长（仅对非gif图片有效），同时重置播放范围
     *
     * @param duration 设定图片时长
     * @return {@link MediaObject}
     */
    public MediaObject setDuration(float duration) {
        // Only non-gif images take a new duration; for videos and gifs the call returns without
        // changes. setDuration(3) gives sourceDuration 3, trimOffset 0 and playEnd 3.
        if (mediaType == MaskType.MEDIA_IMAGE_TYPE && !isGif()) {
            this.sourceDuration = duration;
            trimOffset = 0.0f;
            playEnd = duration;
        }
        return this;
    }

    /**
     * 媒体是否是Gif动图
     *
     * @return 媒体是否是Gif动图
     */
    public boolean isGif() {
        return gif;
    }

    /**
     * 透明度
     *
     * @return 图像透明度
     * @see #setAlpha(float)
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * 脏值标记
     *
     * @return 是否修改 {@code true}脏标记
     * @see #setShowRect(RectF)
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * 用户旋转角度
     *
     * @return 用户新设置的旋转角度
     * @see #setUserRotation(int)
     */
    public int getUserRotation() {
        return userRotation;
    }

    /**
     * 总旋转角度:baseRotation+userRotation.
     *
     * @return 返回总的旋转角度
     */
    public int getTotalRotation() {
        // The sum is not normalised: baseRotation 270 plus userRotation 180 returns 450.
        return userRotation + baseRotation;
    }

    /**
     * 获取用户设置简单动画组合
     *
     * @return 获取用户设置简单动画组合
     */
    public List<AnimationGroup> getAnimationGroups() {
        return animationGroups;
    }

    /**
     * 图像缩放模式
     *
     * @return 返回图片缩放模式
     */
    public AspectRatio getScaleMode() {
        return scaleMode;
    }

    /**
     * @return 背景滤镜强度
     * @see #setBackgroundFilter(int, float)
     */
    public float getBackgroundFilterStrength() {
        return backgroundFilterStrength;
    }

    /**
     * 非全屏时背景滤镜id
     *
     * @return 背景滤镜id
     * @see #setBackgroundFilter(int, float)
     */
    public int getBackgroundFilterId() {
        return backgroundFilterId;
    }

    /**
     * 混合模式类型
     *
     * @return 混合模式类型
     */
    public BlendFactor getBlendFunc() {
        return blendFunc;
    }

    /**
     * 获取裁切的矩形信息，rate是系数，需要乘以源始尺寸计算出具体值
     *
     * @return 得到矩形裁剪
     * @see #setCropRect(RectF)
     */
    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * 获取媒体文件播放的时间
     *
     * @return 播放时长除以速度
     */
    public float getDuration() {
        //播放长度 = 播放结束时间 - 播放起始时间
        float playLength = playEnd - trimOffset;
        // An empty window (playEnd equal to trimOffset) or a NaN length falls back to the whole
        // source length. For example, window 2..10 at speed 2 gives 4, and window 5..5 with
        // sourceDuration 8 at speed 1 gives 8.
        if (Float.isNaN(playLength) || playLength == 0) {
            playLength = getSourceDuration();
        }
        //返回信息 播放时长除以速率
        return playLength / speed;
    }

    /**
     * @return MusicReverbOption 音频效果
     */
    public MusicFilterType.MusicReverbOption[] getReverbOptions() {
        return reverbOptions;
    }

    /**
     * 获取特效列表
     *
     * @return 特效信息列表的副本
     */
    public ArrayList<EffectInfo> getEffects() {
        // A new list is built on each call and holds the same EffectInfo elements. Adding to or
        // removing from the result does not touch this object's list, but changing an element
        // does.
        ArrayList<EffectInfo> effectInfoList = new ArrayList<>();
        if (effects != null) {
            effectInfoList.addAll(effects);
        }
        return effectInfoList;
    }

    /**
     * 获取滤镜列表
     *
     * @return 基础画面滤镜列表
     */
    public List<VisualFilterConfig> getVisualFilterConfigs() {
        return visualFilterConfigs;
    }

    /**
     * 设置滤镜，此方法将清空以前设置的滤镜列表，并重新设置成新滤镜
     *
     * @param configs 滤镜列表
     */
    public void setVisualFilterConfigs(List<VisualFilterConfig> configs) throws InvalidArgumentException {
        // clearFilterConfigs also creates the list when it is absent, so the adds below always
        // have a list. Null entries are skipped. A null or all-null argument leaves the list
        // empty, and applyFilters then replaces it with a single VisualFilterConfig(0).
        clearFilterConfigs();
        if (configs != null) {
            //重新设置滤镜列表，对空值做过滤和处理
            int size = configs.size();
            for (int i = 0; i < size; ++i) {
                VisualFilterConfig config = configs.get(i);
                if (config != null) {
                    visualFilterConfigs.add(config);
                }
            }
        }
        // Reapplies the new list to the main image and to every overlay image.
        applyFilters();
    }

    /**
     * 媒体翻转类型
     *
     * @return {@link FlipType}
     */
    public FlipType getFlipType() {
        return flipType;
    }

    /**
     * 基础旋转角度为90或270度时返回原始宽度，否则返回原始高度
     *
     * @return 视频的高，因为角度影响，可能是原始的高，也可能是原始的宽。
     */
    public int getHeight() {
        // Mirrors getWidth: a stored 1920x1080 frame with baseRotation 90 reports height 1920.
        if (baseRotation % 180 == 0) {
            return sourceHeight;
        } else {
            return sourceWidth;
        }
    }

    @Override
    public String toString() {
        // Lists the path, the setTrim pair and the play window, in that order.
        return "MediaObject{" +
                "mMediaPath='" + mediaPath + '\'' +
                " line:" +
                trimStart +
                " <>" +
                trimEnd +
                " trim:" +
                trimOffset +
                "<>" +
                playEnd +
                " mShowRectF:" + showRect +
                "}";
    }

    public int getSourceHeight() {
        return sourceHeight;
    }
    /**
     * 复制媒体文件到指定文件夹，返回指向新文件的克隆；文件夹不存在时返回null
     */
    public MediaObject copyTo(String dst) {
        // When dst does not exist, nothing is copied and null is returned.
        if (FileUtils.exists(dst)) {
            // This is a substring test on the path text. A mediaPath of /sdcard/out/a.mp4 with dst
            // /sdcard/out counts as already inside the folder, so only a plain clone is returned.
            if (!mediaPath.contains(dst)) {
                File src = new File(mediaPath);
                // The copy keeps the source file name, so it is written to dst under that same
                // name.
                File dstFile = new File(dst, src.getName());
                FileUtils.copyFile(src, dstFile, null);
                // Only the clone is pointed at the new file; this object keeps its old mediaPath.
                MediaObject ret = clone();
                ret.mediaPath = dstFile.getAbsolutePath();
                return ret;

            } else {
                return clone();
            }
        } else {
            return null;
        }
    }

    /**
     * 媒体编辑器
     *
     * @return 媒体编辑器
     */
    public EffectTrack getMediaEditor() {
        return mediaEditor;
    }

    /**
     * 原视频时长，单位秒。
     *
     * @return 原视频时长，单位秒
     */
    public float getSourceDuration() {
        return sourceDuration;
    }

    /**
     * 获得MediaObject的克隆，修改其中的值不会影响原来的对象。
     *
     * @return 克隆体
     */
    @Override
    public MediaObject clone() {
        // Goes through the Parcel copy constructor, so fields missing from the parcel layout take
        // their declared defaults in the clone.
        return new MediaObject(this);
    }

    /**
     * 设置播放速度
     *
     * @param speed 速度
     * @return {@link MediaObject}
     */
    public MediaObject setSpeed(float speed) {
        // No range check is done here, and getDuration divides by this value.
        this.speed = speed;
        return this;
    }

    /**
     * 激活或禁用片段
     *
     * @param enabled 是否启用
     * @return {@link MediaObject}
     */
    public MediaObject setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * 设置是否显示在时间轴上
     *
     * @param showTimeline 是否显示
     * @return {@link MediaObject}
     */
    public MediaObject setShowTimeline(boolean showTimeline) {
        this.showTimeline = showTimeline;
        return this;
    }

    /**
     * 设置简单动画，替换已有的动画组合
     *
     * @param animations 要开启的动画
     * @return {@link MediaObject}
     */
    public MediaObject setAnimation(List<AnimationObject> animations) {
        // clearAnimationGroups guarantees a list. The whole given list becomes one group, and a
        // null or empty argument leaves no groups at all.
        clearAnimationGroups();
        if (animations != null && animations.size() > 0) {
            animationGroups.add(new AnimationGroup(animations));
        }
        return this;
    }

    /**
     * 设置视频是否静音，true：静音
     *
     * @param muted 是否静音
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * 设置非全屏时的背景滤镜，仅支持id 65548 和 65547
     *
     * @param filterId 背景滤镜id
     * @param strength 强度，限制在0～1，NaN保持原样
     * @return MediaObject {@link MediaObject}
     * @see #isFullScreen()
     */
    public MediaObject setBackgroundFilter(int filterId, float strength) {
        // Only these two ids are accepted. Any other id logs an error and leaves both the id and
        // the strength unchanged.
        if (filterId == 65548 ||
                filterId == 65547) {
            backgroundFilterId = filterId;
            // A NaN strength is stored as NaN; otherwise the value is clamped, for example 1.5
            // becomes 1 and -1 becomes 0.
            if (Float.isNaN(strength)) {
                backgroundFilterStrength = Float.NaN;
            } else {
                backgroundFilterStrength = Math.min(1f, Math.max(strength, 0f));
            }
        } else {
            Log.e("MediaObject", "setBackgroundFilterType failed,only support " +
                    "FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK");
        }
        return this;
    }

    /**
     * 清空动画组合。此操作将清空已设置的动画组合。
     *
     * @return {@link MediaObject}
     */
    public MediaObject clearAnimationGroups() {
        // The list is allocated lazily, so after this call animationGroups is never null.
        if (animationGroups == null) {
            animationGroups = new ArrayList<>();
        } else {
            animationGroups.clear();
        }
        return this;
    }

    /**
     * 开启镜像
     *
     * @param mirrored true 开启镜像
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * 设置主图，不为空时会移除旧的混合图片，然后重新应用滤镜
     *
     * @param mainImage    图片数据
     * @param overlayRatio 混合媒体所占整个画面的比例
     */
    public void setMainImage(ImageObject mainImage, float overlayRatio) {
        this.mainImage = mainImage;
        // The ratio is rounded by EditorHelper.roundToScale to scale 2 before it is stored.
        this.overlayRatio = EditorHelper.roundToScale(overlayRatio, 2);
        // A null image keeps the existing overlays; a non-null one replaces them.
        if (this.mainImage != null) {
            clearOverlayImages();
        }
        // Filters are reapplied on every call, so a newly set main image picks up the current
        // filter list.
        applyFilters();
    }

    /**
     * Keeps the same list instance when one exists, so a list obtained earlier from
     * getVisualFilterConfigs is emptied too.
     */
    private void clearFilterConfigs() {
        if (visualFilterConfigs == null) {
            visualFilterConfigs = new ArrayList<>();
        } else {
            visualFilterConfigs.clear();
        }
    }

    /**
     * 添加简单动画组合，空组合或不含动画的组合会被忽略
     *
     * @param group 要开启的动画组合
     * @return {@link MediaObject}
     */
    public MediaObject addAnimationGroup(AnimationGroup group) {
        if (animationGroups == null) {
            animationGroups = new ArrayList<>();
        }
        // Null groups and groups without animation objects are dropped without notice.
        if (group != null && group.hasAnimationObjects()) {
            animationGroups.add(group);
        }
        return this;
    }

    private void applyFilters() {
        // A missing or empty filter list is replaced by a single VisualFilterConfig(0). After this
        // step the list has at least one entry, so every overlay image receives at least one
        // insertEffect call, made with firstUpdate true.
        if (visualFilterConfigs == null || visualFilterConfigs.size() == 0) {
            visualFilterConfigs = new ArrayList<>();
            visualFilterConfigs.add(new VisualFilterConfig(0));
        }
        //将滤镜应用到主图
        EditorHelper.applyVisualFilters(mainImage, this, overlayRatio);
        // The main image is handled by EditorHelper.applyVisualFilters; the overlay images are
        // processed here in the loop.
        if (overlayImages != null) {
            //遍历所有图片
            for (ImageObject image : overlayImages) {
                if (image == null)
                    continue;
                // firstUpdate is true only for the first insertEffect call on each image, whether
                // that call adds a filter or an effect.
                boolean firstUpdate = true;
                int filterSize = visualFilterConfigs.size();
                for (int i = 0; i < filterSize; ++i) {
                    VisualFilterConfig config = visualFilterConfigs.get(i);
                    image.insertEffect(config.getFilterType(), config.toVisualParams(), firstUpdate);
                    firstUpdate = false;
                }

                if (effects != null) {
                    //设置特效
                    int effectSize = effects.size();
                    for (int i = 0; i < effectSize; ++i) {
                        EffectInfo info = effects.get(i);
                        // Effects with filter id -1 are skipped and do not use up the first-update
                        // call.
                        if (info.getFilterId() != -1) {
                            // An effect gets a frame range only when start < end and end > 0. For
                            // example, 1.0..3.0 s becomes the range
                            // MediaUtils.toMillis(1.0)..MediaUtils.toMillis(3.0), while 0..0 or
                            // 4..2 gets default params.
                            if (info.getStartTime() < info.getEndTime() && info.getEndTime() > 0) {
                                VisualM.EffectParams effectParams = new VisualM.EffectParams();
                                effectParams.setFrameRange(MediaUtils.toMillis(info.getStartTime()),
                                        MediaUtils.toMillis(info.getEndTime()));
                                image.insertEffect(info.getFilterId(), effectParams, firstUpdate);

                            } else {
                                //始终有效
                                image.insertEffect(info.getFilterId(), new VisualM.EffectParams(),
                                        firstUpdate);
                            }
                            firstUpdate = false;
                        }
                    }
                }
                // Effects are flushed once per image, after all of its inserts.
                image.flushEffects();
            }
        }
    }

    /**
     * 添加混合图片，并清空主图<br>
     * 设置叠加画面的混合比率<br>
     *
     * @param ratio 画面占总体画面比例
     */
    public void addOverlayImage(ImageObject image, float ratio) {
        // A null image is ignored. Each add overwrites overlayRatio with the newest ratio. Filters
        // are not applied here; they reach the new overlays on the next applyFilters, run by
        // setMainImage, setVisualFilterConfig or setVisualFilterConfigs.
        if (image != null) {
            if (overlayImages == null) {
                overlayImages = new ArrayList<>();
            }
            overlayImages.add(image);
            this.overlayRatio = EditorHelper.roundToScale(ratio, 2);
            this.mainImage = null;
        }
    }

    /**
     * 设置单个的画面滤镜，此方法将清空以前设置的滤镜
     *
     * @param config 滤镜信息
     */
    public void setVisualFilterConfig(VisualFilterConfig config) throws InvalidArgumentException {
        // Replaces the whole list with at most this one config. A null config leaves the list
        // empty, and applyFilters then fills it with the default config 0.
        clearFilterConfigs();
        if (config != null) {
            visualFilterConfigs.add(config);
        }
        applyFilters();

    }

    /**
     * 设置片段的开始、结束时间；对于非gif图片同时设置时长，对于视频同时调整播放结束时间
     *
     * @param trim    开始时间
     * @param trimEnd 结束时间
     * @return {@link MediaObject}
     */
    public MediaObject setTrim(float trim, float trimEnd) {
        // trimStart and trimEnd are stored whatever their order; the play timing changes only when
        // end is greater than start.
        trimStart = trim;
        this.trimEnd = trimEnd;
        final float trimValue = trimEnd - trim;
        if (mediaType == MaskType.MEDIA_IMAGE_TYPE) {
            // For a non-gif image the trim length becomes its duration, which resets the window:
            // setTrim(2, 5) gives a window of 0..3.
            if (!isGif() && trimValue > 0) {
                setDuration(trimValue);
            }
        } else if (mediaType == MaskType.MEDIA_VIDEO_TYPE) {
            if (trimValue > 0) {
                // A video keeps trimOffset and moves only playEnd, capped at the source length.
                // With sourceDuration 10 and trimOffset 2, setTrim(1, 5) gives playEnd 6; with
                // trimOffset 8, the same call gives 10.
                playEnd = Math.min(getSourceDuration(), trimOffset + trimValue);
            }
        }
        return this;
    }

    /**
     * setTrim设置的时长，保留三位小数
     *
     * @return 结束时间减开始时间
     */
    public float getTrimDuration() {
        float length = trimEnd - trimStart;
        // BigDecimal takes the float's exact binary value and rounds it HALF_UP to three decimals:
        // a trim of 1 to 2.23456 gives 1.235.
        return new BigDecimal(length).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 设置图片要显示的矩形，并置脏标记
     *
     * @param showRect 矩形区域
     * @return {@link MediaObject}
     */
    public MediaObject setShowRect(RectF showRect) {
        // The rectangle is copied, so later changes to the caller's RectF do not reach this
        // object. Setting dirty marks the corner points as stale until setCornerPoints runs again.
        this.showRect = new RectF(showRect);
        dirty = true;
        return this;
    }

    /**
     * 清空主图
     */
    public void clearMainImage() {
        // Drops both the main image and the overlays and resets the ratio to 0; filters and
        // effects are not reapplied.
        clearOverlayImages();
        mainImage = null;
        overlayRatio = 0;
    }

    /**
     * Sets the volume.
     *
     * @param volumeL 音量
     * @return {@link MediaObject}
     */
    public MediaObject setVolume(int volumeL) {
        this.volume = volumeL;
        // The factor reaches only engine images that are VideoObject instances. The main image and
        // each overlay video get the same value, and the stored volume is what the parcel carries.
        if (mainImage != null && (mainImage instanceof VideoObject)) {
            ((VideoObject) mainImage).setFactor(volumeL);
        }
        if (overlayImages != null && overlayImages.size() > 0) {
            for (ImageObject image : overlayImages) {
                if (image != null && (image instanceof VideoObject)) {
                    ((VideoObject) image).setFactor(volume);
                }
            }
        }

        return this;
    }

    /**
     * 设置裁切的矩形信息，rate是系数，需要乘以源始尺寸计算出具体值
     *
     * @param cropRect 裁切的矩形信息，rate是系数，需要乘以源始尺寸计算出具体值
     * @return {@link MediaObject}
     */
    public MediaObject setCropRect(RectF cropRect) {
        // The rectangle is copied. Values are coefficients of the source size, so 0,0,0.5,1 keeps
        // the left half.
        this.cropRect = new RectF(cropRect);
        return this;
    }

    /**
     * 设置裁切的矩形信息{同setCropRect(RectF)}.
     *
     * @param cropRect {@link Rect}
     * @return {@link MediaObject}
     */
    public MediaObject setCropRect(Rect cropRect) {
        // The integer Rect is converted into float coordinates and stored the same way as the
        // RectF overload.
        this.cropRect = new RectF(cropRect);
        return this;
    }

    /**
     * 设置顺时针用户旋转角度
     *
     * @param degree 角度，会被换算到[0,360)
     * @return {@link MediaObject}
     */
    public MediaObject setUserRotation(int degree) {
        // -90 becomes 270 and 450 becomes 90. Inputs below -360 stay negative, for example -450
        // gives -90, because Java's % keeps the sign of the dividend.
        this.userRotation = (degree + 360) % 360;
        return this;
    }

    /**
     * 翻转媒体画面
     *
     * @param flipType {@link FlipType}
     * @return {@link MediaObject}
     */
    public MediaObject setFlipType(FlipType flipType) {
        this.flipType = flipType;
        return this;
    }

    /**
     * 设置媒体拉伸模式
     *
     * @param scaleMode {@link AspectRatio}
     */
    public void setScaleMode(AspectRatio scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * 设置是否全屏
     */
    public MediaObject setFullScreen(boolean full) {
        this.fullScreen = full;
        return this;
    }

    /**
     * 依次由showRect、cropRect、媒体宽高计算宽高比，均不可用时使用传入值
     *
     * @return 宽：高，保留两位小数
     * @see AspectProvider#getAspectRatio(float)
     */
    @Override
    public float getAspectRatio(float relativeRatio) {
        // Uses the first usable source in order: showRect, then cropRect, then the media size. If
        // none applies, the caller's ratio is only rounded.
        float ratio = relativeRatio;
        // showRect is skipped when it is empty or is exactly the unit square. For example, 0,0,1,1
        // falls through to cropRect, while 0,0,1,0.5 gives 2.
        if (!showRect.isEmpty() && (showRect.width() != showRect.height() ||
                showRect.width() != 1.0f)) {

            ratio =
                    showRect.width() / showRect.height();

        } else if (!cropRect.isEmpty()) {
            // For example, crop coefficients 0,0,0.5,1 give a ratio of 0.5.
            ratio = cropRect.width() /
                    cropRect.height();
        } else if (getWidth() != 0 && getHeight() != 0) {
            // baseRotation is already folded in by getWidth and getHeight, and a quarter-turn
            // userRotation inverts the result again. With width 1920, height 1080 and userRotation
            // 90, the ratio is 1080/1920 = 0.5625, before rounding to scale 2.
            ratio = getUserRotation() % 180 != 0 ? ((float) getHeight()) / getWidth() : ((float) getWidth()) /
                    getHeight();
        }
        return EditorHelper.roundToScale(ratio, 2);
    }

    /**
     * 设置播放范围，不超过原始时长
     *
     * @param start 开始时间
     * @param end   结束时间
     * @see #setTrim(float, float)
     */
    public MediaObject setPlayRange(float start, float end) {
        // Only the upper bound is clamped, and start and end are not checked against each other.
        // With sourceDuration 8, setPlayRange(2, 12) gives a window of 2..8.
        trimOffset = Math.min(getSourceDuration(), start);
        playEnd = Math.min(getSourceDuration(), end);
        return this;
    }

    /**
     * 设置蒙版
     *
     * @param maskObject 蒙板
     * @return {@link MediaObject}
     */
    public MediaObject setMask(MaskObject maskObject) {
        mask = maskObject;
        return this;
    }

    /**
     * 设置用户自定义对象，只有Parcelable对象会在克隆时保留
     *
     * @param userData 自定义对象
     */
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * 根据宽、高和比例计算矩形，结果写入rect
     */
    public static void calculateRect(int width, int height, float ratio, Rect rect) {
        M.fitInsideRatio(width, height, ratio, rect);
    }

    protected void readFromParcel(Parcel in) {
        // Saves the starting position so a parcel without the header can be reread from the
        // beginning.
        final int start = in.dataPosition();
        // This header text marks the versioned layout and must match what writeToParcel writes
        // first.
        final String prefix = "181224mediaobj";
        final String head = in.readString();
        // The version-gated fields are read newest first, in the same order writeToParcel writes
        // them. An older version therefore skips the fields it lacks, and those keep their current
        // values: version 5 reads musicVolume, looping, muted and musicFilter, but not gif or the
        // reverb arrays.
        if (prefix.equals(head)) {

            final int version = in.readInt();
            if (version >= 7) {
                gif = in.readByte() == 1;
            }
            if (version >= 6) {
                Parcelable[] array = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (array != null) {
                    // Arrays.copyOf turns the generic Parcelable[] into a typed
                    // MusicReverbOption[]. A null array leaves the field unchanged.
                    reverbOptions = Arrays.copyOf(array, array.length, MusicFilterType.MusicReverbOption[].class);
                }
                array = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (array != null) {
                    musicReverbOptions = Arrays.copyOf(array, array.length, MusicFilterType.MusicReverbOption[].class);
                }
            }
            if (version >= 5) {
                musicVolume = in.readFloat();
            }
            if (version >= 4) {
                looping = in.readByte() == 1;
            }
            if (version >= 3) {
                muted = in.readByte() == 1;
            }
            if (version >= 2) {
                final int ordinal = in.readInt();
                // -1 decodes to null; any other value indexes the enum. Reordering the constants
                // of MusicFilterType, AspectRatio, FlipType or MaskType therefore changes what
                // existing parcels decode to.
                musicFilter = (ordinal == -1) ? null : MusicFilterType.values()[ordinal];
            }

            // Effects go through setEffects so that mediaEditor loads them against mainImage; the
            // temporary list is cleared afterwards.
            List<EffectInfo> lstEffects = in.createTypedArrayList(EffectInfo.CREATOR);
            if (lstEffects != null) {
                setEffects((ArrayList<EffectInfo>) lstEffects);
                lstEffects.clear();
            }

        } else {
            //旧格式没有头部，回到起始位置
            effects = null;
            // Rewinding means the string that was read while looking for the header is read again
            // below, as mediaPath.
            in.setDataPosition(start);
        }
        // This shared block is read in exact write order. A new field needs a matching write at
        // the same position in writeToParcel, or every later field shifts.
        mediaPath = in.readString();
        trimOffset = in.readFloat();
        playEnd = in.readFloat();
        hasAudio = in.readByte() != 0;
        volume = in.readInt();
        speed = in.readFloat();
        final int k = in.readInt();
        // -1 decodes to a null scale mode; other values index AspectRatio.
        setScaleMode((k == -1) ? null : AspectRatio.values()[k]);
        userRotation = in.readInt();
        baseRotation = in.readInt();
        final int f = in.readInt();
        flipType = f == -1 ? null : FlipType.values()[f];
        showRect = in.readParcelable(RectF.class.getClassLoader());

        cropRect = in.readParcelable(RectF.class.getClassLoader());
        sourceWidth = in.readInt();
        sourceHeight = in.readInt();
        final int m = in.readInt();
        mediaType = m != -1 ? MaskType.values()[m] : null;

        fullScreen = in.readByte() != 0;
        frameCount = in.readInt();

        sourceDuration = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        alpha = in.readFloat();
        visualFilterConfigs = in.createTypedArrayList(VisualFilterConfig.CREATOR);
        animationObjects = in.createTypedArrayList(AnimationObject.CREATOR);
        // Null is returned here whenever the writer stored null, which includes any userData that
        // was not Parcelable.
        userData = in.readParcelable(MediaObject.class.getClassLoader());
        mask = in.readParcelable(MaskObject.class.getClassLoader());
        topLeft = in.readParcelable(PointF.class.getClassLoader());
        topRight = in.readParcelable(PointF.class.getClassLoader());
        bottomLeft = in.readParcelable(PointF.class.getClassLoader());
        bottomRight = in.readParcelable(PointF.class.getClassLoader());
        // The dirty flag is restored as it was written, not recomputed from the corner points.
        dirty = in.readByte() != 0;
        showTimeline = in.readByte() != 0;
        backgroundFilterId = in.readInt();
        backgroundFilterStrength = in.readFloat();
        // Animation groups come last in both the reader and the writer.
        animationGroups = in.createTypedArrayList(AnimationGroup.CREATOR);


    }

    /**
     * 当前媒体文件显示区域的左上角坐标
     *
     * @return 返回图像左上角角标
     * @see #setCornerPoints(PointF, PointF, PointF, PointF)
     */
    public PointF getTopLeft() {
        return topLeft;
    }

    /**
     * 当前媒体文件显示区域的左下角坐标
     *
     * @return 返回图像左下角角标
     * @see #setCornerPoints(PointF, PointF, PointF, PointF)
     */
    public PointF getBottomLeft() {
        return bottomLeft;
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special content flags are reported for this object.
        return 0;
    }

    /**
     * 音频过滤效果，仅对视频有效<br>
     * 只有MUSIC_FILTER_CUSTOM时才使用音量和options
     *
     * @param filterType  音频效果类型
     * @param musicVolume 设置伴奏音量 0.0f~1.0f
     * @param reverbs     设置频段options
     * @param musics      设置音乐options
     */
    public void setMusicFilter(MusicFilterType filterType, float musicVolume,
                               MusicFilterType.MusicReverbOption[] reverbs, MusicFilterType.MusicReverbOption[] musics) {
        // The whole call is ignored for anything other than a video.
        if (getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {

            musicFilter = filterType;
            // Only MUSIC_FILTER_CUSTOM stores the volume and option arrays. Other types leave
            // previously stored custom settings in place.
            boolean startCustom = filterType != null && filterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
            if (startCustom) {
                // Clamped into 0..1, for example 1.3 becomes 1.
                this.musicVolume = Math.min(1.0f, Math.max(0.0f, musicVolume));
                reverbOptions = reverbs;
                musicReverbOptions = musics;
            }
            // The engine is updated only when a main image is set. A null filterType sends the
            // NORMAL ordinal while the stored musicFilter stays null, and a reverb config is built
            // only for the custom type.
            if (mainImage != null) {
                int type = filterType == null ? MusicFilterType.MUSIC_FILTER_NORMAL.ordinal() :
                        filterType.ordinal();
                ((VideoObject) mainImage).setAudioMode(type, startCustom
                        ? MediaObjectConverter.buildReverbConfig(this.musicVolume, reverbOptions, musicReverbOptions)
                        : null);
            }

        }
    }

    /**
     * 设置音频过滤效果
     *
     * @param filterType {@link MusicFilterType}
     */
    public void setMusicFilter(MusicFilterType filterType) {
        // Delegates with volume 0 and null options. With the custom type, this sets musicVolume to
        // 0 and both stored option arrays to null.
        setMusicFilter(filterType, 0f);
    }

    /**
     * 设置音频过滤效果
     *
     * @param filterType {@link MusicFilterType}
     * @param musicVolum 设置背景音乐音量 0.0f~1.0f
     */
    public void setMusicFilter(MusicFilterType filterType, float musicVolum) {
        setMusicFilter(filterType, musicVolum, null, null);
    }

    /**
     * 重新设置特效列表，交由媒体编辑器处理
     */
    public void setEffects(ArrayList<EffectInfo> effects) {
        // The stored list instance is reused and emptied first. What ends up in it is decided by
        // mediaEditor.loadEffects, which receives the given list, this list and the current
        // mainImage.
        if (this.effects == null) {
            this.effects = new ArrayList<>();
        } else {
            this.effects.clear();
        }
        mediaEditor.loadEffects(effects, this.effects, mainImage);
    }

    /**
     * Writes the MediaObject fields to the given Parcel.
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The header and version 7 head the versioned block. A new versioned field must go at the
        // front of that block, with a matching version check at the top of readFromParcel.
        out.writeString("181224mediaobj");
        final int version = 7;
        out.writeInt(version);
        // The versioned block is written newest first, mirroring the reader's order of version
        // checks.
        out.writeByte((byte) (gif ? 1 : 0));
        out.writeParcelableArray(reverbOptions, flags);
        out.writeParcelableArray(musicReverbOptions, flags);
        out.writeFloat(musicVolume);
        out.writeByte((byte) (looping ? 1 : 0));
        out.writeByte((byte) (muted ? 1 : 0));
        out.writeInt(musicFilter == null ? -1 : musicFilter.ordinal());
        // A null effects list is written as the -1 marker, and createTypedArrayList reads it back
        // as null.
        out.writeTypedList(effects);

        // From here on the layout is the same as the header-less one that readFromParcel also
        // accepts.
        out.writeString(mediaPath);
        out.writeFloat(trimOffset);
        out.writeFloat(playEnd);
        out.writeByte((byte) (hasAudio ? 1 : 0));
        out.writeInt(volume);
        out.writeFloat(speed);
        // Enums are written as ordinals, with -1 standing for null.
        out.writeInt(scaleMode == null ? -1 : scaleMode.ordinal());
        out.writeInt(userRotation);
        out.writeInt(baseRotation);
        out.writeInt(flipType == null ? -1 : flipType.ordinal());
        out.writeParcelable(showRect, flags);

        out.writeParcelable(cropRect, flags);
        out.writeInt(sourceWidth);
        out.writeInt(sourceHeight);
        out.writeInt(mediaType == null ? -1 : mediaType.ordinal());

        out.writeByte((byte) (fullScreen ? 1 : 0));
        out.writeInt(frameCount);
        out.writeFloat(sourceDuration);
        out.writeFloat(trimStart);
        out.writeFloat(trimEnd);
        out.writeFloat(alpha);
        out.writeTypedList(getVisualFilterConfigs());
        out.writeTypedList(animationObjects);

        // userData that is not Parcelable is written as null, so clones and unparceled copies have
        // no user data.
        if (userData == null || !(userData instanceof Parcelable)) {
            out.writeParcelable(null, flags);
        } else {
            out.writeParcelable((Parcelable) userData, flags);
        }

        out.writeParcelable(mask, flags);
        out.writeParcelable(topLeft, flags);
        out.writeParcelable(topRight, flags);
        out.writeParcelable(bottomLeft, flags);
        out.writeParcelable(bottomRight, flags);
        out.writeByte((byte) (dirty ? 1 : 0));
        out.writeByte((byte) (showTimeline ? 1 : 0));
        out.writeInt(backgroundFilterId);
        out.writeFloat(backgroundFilterStrength);
        // Fields that are never written come back at their declared defaults in clones and
        // unparceled copies. These include mirrored, enabled, forceSupported, blendFunc,
        // mainImage, overlayImages, overlayRatio, frame-independent flags such as reversed and
        // defaultAnimation, and the timeline range.
        out.writeTypedList(animationGroups);

    }


    /**
     * Holds a single blend equation constant, named after the matching GL function.
     */
    public enum BlendEquation {
        /**
         * GL_FUNC_ADD
         */
        EQUATION_GL_FUNC_ADD
    }

    /**
     * The blend factors are named after the matching GL constants. The default blendFunc,
     * BLEND_GL_SRC_ALPHA, is the value for which isBlendEnabled reports false.
     */
    public enum BlendFactor {
        /**
         * GL_ZERO
         */
        BLEND_GL_ZERO,
        /**
         * GL_ONE
         */
        BLEND_GL_ONE,

        /**
         * GL_SRC_ALPHA
         */
        BLEND_GL_SRC_ALPHA,
        /**
         * GL_ONE_MINUS_SRC_ALPHA
         */
        BLEND_GL_ONE_MINUS_SRC_ALPHA,
    }

    /**
     * 在时间线上的起止位置(秒)，均为0时按顺序排列
     */
    private float timelineFrom = 0f, timelineTo = 0f;
    /**
     * 组合模式下不是主媒体
     */
    private boolean primary = true;

    /**
     * 设置在时间线上的起止位置
     *
     * @param from 开始(秒)
     * @param to   结束(秒)
     */
    public MediaObject setTimelineRange(float from, float to) {
        // Both values are stored without any ordering check, and neither is written to the parcel.
        timelineFrom = from;
        timelineTo = to;
        return this;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * 镜像时引擎使用的宽、高范围，0为整幅
     */
    private int mirrorRangeX = 0, mirrorRangeY = 0;
    /**
     * 缩放比例 [0.2,5]
     */
    private float scale = 1f;
    /**
     * 是否倒放
     */
    private boolean reversed = false;

    public int getMirrorRangeX() {
        return mirrorRangeX;
    }

    public int getMirrorRangeY() {
        return mirrorRangeY;
    }

    public float getScale() {
        return scale;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * 是否上下翻转
     */
    public boolean isFlippedVertically() {
        // Only a vertical flip counts; a horizontal flip or none returns false.
        return flipType == FlipType.FLIP_TYPE_VERTICAL;
    }

    /**
     * 是否为静态图片(非gif，且不用默认动画)
     */
    public boolean isStaticImage() {
        // defaultAnimation starts true, so an image counts as static only after
        // setDefaultAnimation(false).
        return mediaType == MaskType.MEDIA_IMAGE_TYPE && !gif && !defaultAnimation;
    }

    /**
     * 图片无关键帧动画时是否使用引擎默认的缩放动画
     */
    private boolean defaultAnimation = true;

    public void setDefaultAnimation(boolean defaultAnimation) {
        this.defaultAnimation = defaultAnimation;
    }

    /**
     * 是否按矩形裁切(未设置四个角点)
     */
    public boolean isRectCrop() {
        // A single missing corner is enough to fall back to rectangle cropping. Objects built from
        // a file start with all four corners null.
        return topLeft == null || topRight == null || bottomLeft == null || bottomRight == null;
    }

    /**
     * 动画关键帧
     */
    public List<AnimationObject> getAnimations() {
        // In this class the list is assigned only by readFromParcel, so an object built from a
        // file returns null here.
        return animationObjects;
    }

    /**
     * 图片缩小后完整显示
     */
    private boolean zoomOut = false;
    /**
     * 图片动画时长(秒)，0为按媒体时长
     */
    private float animationDuration = 0f;
    /**
     * 是否允许使用默认羽化，及是否已羽化
     */
    private boolean featherEnabled = true, feathered = false;

    public boolean getZoomOut() {
        return zoomOut;
    }

    public float getAnimationDuration() {
        return animationDuration;
    }

    /**
     * 是否使用非默认的混合方式
     */
    public boolean isBlendEnabled() {
        // True for any factor other than the default BLEND_GL_SRC_ALPHA.
        return blendFunc != BlendFactor.BLEND_GL_SRC_ALPHA;
    }

    public boolean isFeatherEnabled() {
        // Feathering is offered only while featherEnabled is set and the object is not yet
        // feathered; setFeathered(true) turns it off after the first application.
        return featherEnabled && !feathered;
    }

    public void setFeathered(boolean feathered) {
        this.feathered = feathered;
    }
}
