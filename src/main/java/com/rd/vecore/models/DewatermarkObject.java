/*
 * Describes one watermark-removal region over a time range, either as a mosaic overlay or as a
 * repair effect, and ties it to a virtual video and its player view. bindPlayer records the player
 * and frame size. commit builds the overlay (for mosaic, a white PNG sized to the region and
 * wrapped in a caption object), marks the object applied and hands it to the virtual video. Later
 * edits to the timeline or text are pushed again through bindVirtualVideo. createEffects builds
 * the render effect for repair mode, and releaseEffect frees whatever effect is attached. The
 * parcelled fields cover timing, size, region, overlay and mode, but not the bound video, player
 * or effect.
 */
package com.rd.vecore.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.caption.CaptionAnimation;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.layer.MosaicInfo;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.VisualM;

import app.device.BitmapUtils;

/**
 * 去水印的信息类,记录产生去水印效果的相关信息
 * <p>
 * 马赛克 / 修补笔
 */
public class DewatermarkObject implements Parcelable {
    /**
     * The copy constructor carries this and videoView over, but clone and the Parcel constructor
     * leave them null; commit requires both.
     */
    private VirtualVideo virtualVideo;//vv对象
    private VirtualVideoView videoView;//播放器
    private float startTimeline;//开始时间
    private float endTimeline;//结束时间
    @Deprecated
    private CaptionAnimation animation;//字幕动画类
    private EraseMode type = EraseMode.mosaic;//mosaic / watermark
    /**
     * Frame size in pixels, set by bindPlayer; in commit the mosaic bitmap size is this size times
     * the region fraction.
     */
    private Point size = new Point(1, 1);//画面的宽和高
    /**
     * 去水印区域（左上右下）[0,1]
     */
    private RectF displayRect = new RectF();
    private CaptionLiteObject liteObject;
    /**
     * Set by commit. bindVirtualVideo pushes updates to the virtual video only after this is true.
     */
    private boolean applied = false;
    /**
     * An opaque handle attached from outside; releaseEffect frees it when it is an
     * AnimationEffects, or a MosaicInfo in mosaic mode.
     */
    private Object effect;

    public void setEffect(Object effect) {
        this.effect = effect;
    }

    public Object getEffect() {
        return effect;
    }

    public AnimationEffects createEffects() {
        // Only repair mode produces an effect; mosaic returns null, because its overlay is the
        // caption object built by commit. The frame range converts the timeline values with
        // MediaUtils.toMillis.
        if (type == EraseMode.watermark) {
            VisualM.EffectParams params = new VisualM.EffectParams(displayRect);
            params.setFrameRange(MediaUtils.toMillis(getStartTimeline()), MediaUtils.toMillis(getEndTimeline()));
            return new AnimationEffects(65558, params, 0, 0);
        }

        return null;
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    /**
     * 去水印结束时间
     */
    public float getEndTimeline() {
        return endTimeline;
    }

    /**
     * 去水印起始时间
     */
    public float getStartTimeline() {
        return startTimeline;
    }

    /**
     * 类型
     */
    public EraseMode getType() {
        return type;
    }

    public static final Parcelable.Creator<DewatermarkObject> CREATOR = new
            Parcelable.Creator<DewatermarkObject>() {
                @Override
                public DewatermarkObject createFromParcel(Parcel source) {
                    return new DewatermarkObject(source);
                }

                @Override
                public DewatermarkObject[] newArray(int size) {
                    return new DewatermarkObject[size];
                }
            };

    /**
     * 释放对象
     */
    public void releaseEffect() {
        Object object = getEffect();
        if (object instanceof AnimationEffects)
            ((AnimationEffects) object).release();
        else if (object instanceof MosaicInfo) {
            if (type == EraseMode.mosaic)
            ((MosaicInfo) object).release();
        }

        setEffect(null);

    }

    /**
     * 从播放器中移除去水印
     */
    public void removeFromPlayer() {
        // Both must be bound; otherwise only an error is logged and nothing is removed.
        if (this.virtualVideo != null && videoView != null)
            this.virtualVideo.removeDewatermark(videoView, this);
        else Log.e("DewatermarkObject", "remove: 没有绑定虚拟视频或播放器");
    }

    @Override
    public String toString() {
        return "DewatermarkObject{" +
                "mStartTimeline=" + startTimeline +
                ", mEndTimeline=" + endTimeline +
                ", captionObjectId=" + computeId() +
                ", mo=" + type +
                ", mDisplayRectF=" + displayRect +
                ", mLiteObject=" + liteObject +
                '}';
    }

    public DewatermarkObject() {
    }

    /**
     * 复制此对象<br>
     * {@link #effect} 与 {@link #liteObject} 只拷贝引用
     *
     * @param objSrc 拷贝源
     */
    public DewatermarkObject(DewatermarkObject objSrc) {
        // A null source leaves all defaults. Unlike clone, this keeps the bound video, player and
        // effect, and shares liteObject by reference.
        if (objSrc != null) {
            this.virtualVideo = objSrc.virtualVideo;
            this.videoView = objSrc.videoView;
            this.startTimeline = objSrc.startTimeline;
            this.endTimeline = objSrc.endTimeline;
            this.type = EraseMode.values()[objSrc.type.ordinal()];
            this.liteObject = objSrc.liteObject;

            // The region and size are copied into this object's own RectF and Point, so later
            // edits to the source's values do not carry over.
            if (objSrc.displayRect != null)
                this.displayRect.set(objSrc.displayRect);
            //引用
            this.effect=objSrc.effect;
            this.applied = objSrc.applied;
            this.size.set(objSrc.size.x, objSrc.size.y);
        }
    }

    /**
     * 去水印效果id(hashCode)
     */
    private int computeId() {
        // Returns hashCode(); the value appears in toString and in the temporary mosaic image
        // name.
        return this.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.startTimeline);
        dest.writeFloat(this.endTimeline);
        dest.writeParcelable(this.animation, flags);
        dest.writeParcelable(this.size, flags);
        dest.writeParcelable(this.displayRect, flags);
        dest.writeParcelable(this.liteObject, flags);
        dest.writeByte((byte) (this.applied ? 1 : 0));
        // The mode is stored last by ordinal, and the reader indexes EraseMode with it directly.
        dest.writeInt(this.type.ordinal());
    }

    /**
     * 绑定虚拟视频和播放器，并记录画面大小
     */
    public void bindPlayer(VirtualVideo p, VirtualVideoView v) throws InvalidArgumentException {
        this.virtualVideo = p;
        this.videoView = v;
        // The fields are assigned before the null check, so a failing call still overwrites the
        // previous binding.
        if (p == null || v == null)
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        setSize(v.getWordLayout().getWidth(),
                videoView.getWordLayout().getHeight());
    }

    /**
     * @param apply true - apply and bind data; false only bind data
     */
    public void refresh(boolean apply) {
        // With apply true, failures are only printed. With apply false, the current data is pushed
        // to the bound video without rebuilding. The view is refreshed either way when one is
        // bound.
        if (apply) {
            try {
                this.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            bindVirtualVideo(virtualVideo);

        if (videoView != null)
            videoView.refresh();
    }

    @Override
    public DewatermarkObject clone() {
        // Unlike the copy constructor, this leaves video, player and effect unset and clones
        // liteObject, so the copy must be bound again before commit.
        DewatermarkObject temp = new DewatermarkObject();
        temp.startTimeline = this.startTimeline;
        temp.endTimeline = this.endTimeline;
        temp.animation = this.animation;
        temp.size = new Point(this.size);
        temp.displayRect = new RectF(this.displayRect);
        if (this.liteObject != null)
            temp.liteObject = this.liteObject.clone();
        temp.applied = this.applied;
        temp.type = this.type;
        return temp;
    }

    public void setSize(int width, int height) {
        this.size.set(width, height);
    }

    /**
     * 应用
     */
    public void apply() throws InvalidArgumentException {
        commit(true);
    }

    /**
     * 提交内容
     *
     * @param tryAdd 是否同时绑定到虚拟视频
     */
    public void commit(boolean tryAdd) throws InvalidArgumentException {
        // bindPlayer sets both of these.
        if (null == videoView || virtualVideo == null)
            throw new InvalidArgumentException("apply   invalid  player. .");
        if (type == EraseMode.mosaic) {
            int width = size.x, height = size.y;

            // The size is the frame size times the region fraction, truncated: a 1280x720 frame
            // with a region 0.25 wide and 0.1 high gives 320x72. A region that truncates to zero
            // pixels makes createBitmap throw.
            Bitmap destBitmap = Bitmap.createBitmap(
                    (int) (width * displayRect.width()),
                    (int) (height * displayRect.height()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(destBitmap);
            canvas.drawColor(Color.WHITE);// 白色背景
            canvas.save();
            // Combining the id with System.nanoTime gives repeated commits distinct temporary file
            // names.
            String screenImageName = "sub_" + computeId() + "_" + System.nanoTime();
            String path = PathUtils.getTempFilePath(screenImageName, "png");

            // A save failure is only printed; the bitmap is recycled either way, and the caption
            // is still built from the path.
            try {
                BitmapUtils.saveBitmap(destBitmap, true, 100, path);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                destBitmap.recycle();
            }
            liteObject = createCaptionObject(path, displayRect);
        }

        // This is set for both modes, so a repair-mode object becomes applied without any overlay
        // being built.
        applied = true;
        if (tryAdd && virtualVideo != null) {
            bindVirtualVideo(virtualVideo);
        }
    }

    /**
     * @param file   图片路径
     * @param rectF0 显示区域
     * @return 对应的水印字幕对象
     */
    private CaptionLiteObject createCaptionObject(String file, RectF rectF0) {
        // The overlay is sized from the player's video dimensions, which can differ from the size
        // recorded by bindPlayer.
        final int w = videoView.getVideoWidth();
        final int h = videoView.getVideoHeight();
        int width = (int) (w * rectF0.width()), height = (int) (h * rectF0
                .height());

        CaptionLiteObject obj = new CaptionLiteObject(file, width, height);
        obj.setTimeline(getStartTimeline(), getEndTimeline());
        obj.setShowRect(new RectF(displayRect));
        VisualFilterConfig visualFilterConfig = new VisualFilterConfig(
                65554);
        // Failures setting the filter or mask are ignored, so the object is returned even if
        // neither was set.
        try {
            obj.setFilterConfig(visualFilterConfig);

            obj.setAppliedByMask(true);
        } catch (InvalidArgumentException ignored) {
        }
        return obj;
    }

    /**
     * @param txt 水印添加文字
     */
    public void setCaptionText(String txt) {
        // The object returned by setText is kept from here on. With no overlay yet, the text is
        // dropped.
        if (liteObject != null)
            liteObject = liteObject.setText(txt);

    }

    /**
     * 设置起始时间
     *
     * @param bind 添加时可以设false
     * @param b    起始时间
     * @param e    结束时间
     */
    public void setTimeline(float b, float e, boolean bind) {

        // Nothing happens when both times are unchanged. For mosaic with no overlay, only the
        // fields change. With bind false, the new times are stored but the overlay keeps its old
        // timeline until a later push.
        if (startTimeline != b || endTimeline != e) {
            this.startTimeline = b;
            this.endTimeline = e;
            if (type == EraseMode.mosaic) {
                if (null != liteObject) {
                    if (bind) {
                        liteObject.setTimeline(b, e);
                        bindVirtualVideo(virtualVideo);
                    }
                }
            } else if (type == EraseMode.watermark) {
                if (bind)
                    bindVirtualVideo(virtualVideo);
            }
        }

    }

    /**
     * 设置去水印类型(马赛克or 修补笔)
     *
     * @param type0 类型 {@link EraseMode}
     */
    public void setType(EraseMode type0, RectF areaRect) throws InvalidArgumentException {
        // Rejects a null mode and a null or empty region; the region is then copied.
        if (type0 == null || areaRect == null || areaRect.isEmpty())
            throw new InvalidArgumentException("setMORectF 参数不能为null");
        this.type = type0;
        setDisplayRect(areaRect);
    }

    public void setType(EraseMode type0) throws InvalidArgumentException {
        if (type0 == null)
            throw new InvalidArgumentException("setMOType 参数不能为null .");
        this.type = type0;
    }

    /**
     * 去水印作用域<br>
     * 区域类型只有在去水印有效；
     *
     * @param displayRectF0 水印显示区域(左上右下)[0,1]
     */
    public void setDisplayRect(RectF displayRectF0) {
        // Copies the argument, so later changes to the caller's RectF have no effect.
        this.displayRect = new RectF(displayRectF0);
    }


    /**
     * 应用去水印虚拟视频
     *
     * @param P 虚拟视频
     */
    public void bindVirtualVideo(VirtualVideo P) {
        this.virtualVideo = P;

        // The video is recorded even when nothing is pushed. An update needs the object applied, a
        // non-null video and a bound view that is not released.
        if (applied && P != null) {
            if (videoView != null && !videoView.isReleased())
                P.updateDewatermark(this.videoView, this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DewatermarkObject(Parcel in) {
        this.startTimeline = in.readFloat();
        this.endTimeline = in.readFloat();
        this.animation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        // The size and region from the field initializers are replaced by whatever was parcelled.
        this.size = in.readParcelable(Point.class.getClassLoader());
        this.displayRect = in.readParcelable(RectF.class.getClassLoader());
        this.liteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        this.applied = in.readByte() != 0;
        // Reads the ordinal written last by writeToParcel; the video, player and effect stay unset
        // after this.
        this.type = EraseMode.values()[in.readInt()];
    }

    public enum EraseMode {
        mosaic,//马赛克
        watermark//修补笔
    }
}
