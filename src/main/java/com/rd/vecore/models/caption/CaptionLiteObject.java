/*
 * Describes one image-based caption or overlay: a source path with its width and height, a
 * timeline, a display rectangle, offsets, a layer, four corner points, filter configs and
 * animations. Objects are built from a checked path, from a media file probed through the editor,
 * by copying another caption, or from a Parcel. writeToParcel writes a marker string and a version
 * before the fields, and the Parcel constructor uses that marker to choose between this versioned
 * layout and an older one read by readFromParcel, so both sides must keep the same field order.
 * copyTo places the source file in another folder and returns a copy that points at it.
 */
package com.rd.vecore.models.caption;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.device.FileUtils;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.exception.MusicException;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 字幕对象
 */
public class CaptionLiteObject implements Parcelable {
    protected String path;
    /**
     * Drawing layer, 0 by default; only parcels with version 2 or higher carry it, so older ones
     * read back 0.
     */
    private int layer = 0;

    private int width;
    private int height;
    private float startTime;
    private float endTime;
    private RectF showRect;
    private float offsetX = 0;
    private float offsetY = 0;
    private CaptionAnimation animation;
    private List<VisualFilterConfig> filterConfigs;
    private List<AnimationObject> animations;
    /**
     * Only shown by toString; clone, the copy constructor and writeToParcel all leave it out.
     */
    private Object tagObject = null;
    /**
     * Set through setBindObject; not copied by clone or the copy constructor and not written to a
     * Parcel.
     */
    private Object bindObject = null;
    private boolean appliedByMask;
    /**
     * Visible by default; a legacy parcel also reads back as visible, since that layout has no
     * flag for it.
     */
    private boolean visible = true;
    /**
     * Set by setText but not included in toString, clone, the copy constructor or a Parcel.
     */
    private String text;
    private PointF topLeft;

    private CaptionLiteObject() {
    }

    public CaptionLiteObject setShowRect(RectF showRectF) {
        // Keeps the caller's rectangle itself, so later edits to it move the caption; clone makes
        // its own RectF, while the copy constructor does not.
        showRect = (showRectF);
        return this;
    }

    public CaptionLiteObject setTimeline(float startTimeline, float endTimeline) {
        // Both times are stored as given, with no check that start comes before end.
        this.startTime = startTimeline;
        this.endTime = endTimeline;

        return this;
    }

    public Object getBindObject() {
        return bindObject;
    }

    /**
     * 获取字幕动画
     *
     * @return 字幕动画
     */
    public CaptionAnimation getAnimation() {
        return animation;
    }

    /**
     * 获取x的偏移量
     *
     * @return x的偏移量
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * 获取y的偏移量
     *
     * @return y的偏移量
     */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * 获取滤镜
     *
     * @return 滤镜
     */
    public List<VisualFilterConfig> getFilterConfigs() {
        return filterConfigs;
    }

    /**
     * 获取字幕高
     *
     * @return 高
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取字幕左下角
     *
     * @return 左下角
     */
    public PointF getBottomLeft() {
        return bottomLeft;
    }

    private PointF bottomLeft;

    /**
     * 获取字幕左上角
     *
     * @return 左上角
     */
    public PointF getTopLeft() {
        return topLeft;
    }

    /**
     * 获取filename
     *
     * @return 字幕的filename
     */
    public String getPath() {
        return path;
    }

    private PointF bottomRight;
    private PointF topRight;

    /**
     * 获取字幕右下角
     *
     * @return 右下角
     */
    public PointF getBottomRight() {
        return bottomRight;
    }

    /**
     * 获取字幕右上角
     *
     * @return 右上角
     */
    public PointF getTopRight() {
        return topRight;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getEndTime() {
        return endTime;
    }

    public float getStartTime() {
        return startTime;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "CaptionLiteObject{" +
                "mCaptionAnimation=" + animation +
                ", mPath='" + path + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", mStartTimeline=" + startTime +
                ", mEndTimeline=" + endTime +
                ", showRectF=" + showRect +
                ", mTagObject=" + tagObject +
                ", mBindInternalObject=" + bindObject +
                ", mAppliedByMask=" + appliedByMask +
                '}';
    }

    /**
     * 判断字幕 是否由蒙版应用
     *
     * @return boolean 是 true, 不是false
     */
    public boolean isAppliedByMask() {
        return appliedByMask;
    }

    /**
     * 判断字幕 是否显示
     *
     * @return 是否显示 true, 不是false
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker and version come first so the Parcel constructor can tell this layout from
        // the legacy one; every field after them must be read back in exactly this order.
        dest.writeString(TAG);
        dest.writeInt(VERSION_2);
        dest.writeInt(layer);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        dest.writeParcelable(showRect, flags);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeParcelable(animation, flags);
        // A null list is written as a null marker, which createTypedArrayList reads back as null.
        dest.writeTypedList(filterConfigs);
        dest.writeByte((byte) (this.appliedByMask ? 1 : 0));
        dest.writeByte((byte) (this.visible ? 1 : 0));
        dest.writeParcelable(this.topLeft, flags);
        dest.writeParcelable(this.topRight, flags);
        dest.writeParcelable(this.bottomLeft, flags);
        dest.writeParcelable(this.bottomRight, flags);
        dest.writeTypedList(animations);
    }

    public int getLayer() {
        return layer;
    }

    @Override
    public CaptionLiteObject clone() {
        // Builds a deep copy: the animation, rectangle, corner points and each filter config and
        // animation object are cloned, while bindObject, tagObject and text stay unset.
        CaptionLiteObject template = this;
        CaptionLiteObject instance = new CaptionLiteObject();
        instance.path = template.path;
        instance.layer = template.layer;
        instance.width = template.width;
        instance.height = template.height;
        instance.startTime = template.startTime;
        instance.endTime = template.endTime;
        if (template.animation != null) {
            instance.animation = template.animation.clone();
        }
        instance.offsetX = template.offsetX;
        instance.offsetY = template.offsetY;
        instance.appliedByMask = template.appliedByMask;
        instance.visible = template.visible;
        if (template.showRect != null) {
            instance.showRect = new RectF(template.showRect);
        }
        if (template.topLeft != null) {
            instance.topLeft = new PointF(template.topLeft.x, template.topLeft.y);
        }
        if (template.topRight != null) {
            instance.topRight = new PointF(template.topRight.x, template.topRight.y);
        }
        if (template.bottomLeft != null) {
            instance.bottomLeft = new PointF(template.bottomLeft.x, template.bottomLeft.y);
        }
        if (template.bottomRight != null) {
            instance.bottomRight = new PointF(template.bottomRight.x, template.bottomRight.y);
        }
        // An empty filter or animation list is not copied, so the clone holds null rather than an
        // empty list.
        if (template.filterConfigs != null && template.filterConfigs.size() > 0) {
            instance.filterConfigs = new ArrayList<>();
            for (int i = 0, size = template.filterConfigs.size(); i < size; i++) {
                instance.filterConfigs.add(template.filterConfigs.get(i).clone());
            }
        }
        if (template.animations != null && template.animations.size() > 0) {
            instance.animations = new ArrayList<>();
            for (int i = 0, size = template.animations.size(); i < size; i++) {
                instance.animations.add(template.animations.get(i).clone());
            }
        }
        return instance;
    }

    /**
     * 资源图层
     *
     * @param layer 图层
     */
    public CaptionLiteObject setLayer(int layer) {
        this.layer = layer;
        return this;
    }

    /**
     * 设置资源显示位置，同 {@link #setShowRect(RectF)}
     *
     * @param brect 显示位置
     */
    @Deprecated
    public CaptionLiteObject setShowRect2(RectF brect) {
        setShowRect(brect);
        return this;
    }

    /**
     * 设置偏移量
     *
     * @param offsetX 偏移量 x
     * @param offsetY 偏移量 y
     * @return 当前字幕
     */
    public CaptionLiteObject setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    public List<AnimationObject> getAnimations() {
        return animations;
    }

    public void setAnimations(List<AnimationObject> animations) {
        this.animations = animations;
    }

    /**
     * 设置动画
     *
     * @param animation 动画
     * @return 当前字幕
     */
    CaptionLiteObject setAnimation(CaptionAnimation animation) {
        this.animation = animation;
        return this;
    }

    /**
     * 附加的文字(如水印文字)
     */
    public CaptionLiteObject setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * 设置字幕是否由蒙版应用
     *
     * @param appliedByMask 是否由蒙版应用
     */
    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        this.appliedByMask = appliedByMask;
        return this;
    }

    /**
     * 根据文件路径创建字幕
     *
     * @param path 文件路径，以asset开头或已存在的文件
     * @param w    宽
     * @param h    高
     */
    public CaptionLiteObject(String path, int w, int h) {
        // Accepts a non-empty path that either starts with asset, which is taken without a file
        // check, or names an existing file; anything else, including null or empty, throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(path) && (path.startsWith("asset") || new File(path).exists())) {
            this.path = path;
            this.width = w;
            this.height = h;
        } else {
            throw new IllegalArgumentException("Invalid subtitle path.");
        }
    }

    /**
     * 添加滤镜或者去滤镜
     *
     * @param cfg null 去掉滤镜
     */
    public void setFilterConfigs(List<VisualFilterConfig> cfg)
            throws MusicException {
        // The existing list is cleared in place rather than replaced, so a list obtained earlier
        // from getFilterConfigs sees the change; null or empty input leaves an empty, non-null
        // list.
        if (filterConfigs == null) {
            filterConfigs = new ArrayList<>();
        } else {
            filterConfigs.clear();
        }
        if (cfg != null && cfg.size() > 0) {
            filterConfigs.addAll(cfg);
        }
    }

    /**
     * 设置单个滤镜！
     *
     * @param cfg null 去掉滤镜
     * @throws MusicException
     */
    public void setFilterConfig(VisualFilterConfig cfg) throws InvalidArgumentException {
        // Reuses the list the same way as setFilterConfigs, but it holds at most the one config
        // given; null just clears it.
        if (filterConfigs == null) {
            filterConfigs = new ArrayList<>();
        } else {
            filterConfigs.clear();
        }
        if (cfg != null) {
            filterConfigs.add(cfg);
        }
    }

    /**
     * 设置绑定对象
     *
     * @param bind 绑定对象
     * @see #getBindObject()
     */
    public void setBindObject(Object bind) {
        bindObject = bind;
    }

    /**
     * Marker string written first by writeToParcel; the Parcel constructor compares the first
     * string it reads against it to pick the layout.
     */
    private static final String TAG = "180724SubObj";
    private static final int VERSION_2 = 2;

    @Deprecated
    private void readFromParcel(Parcel source) {
        path = source.readString();
        width = source.readInt();
        height = source.readInt();
        startTime = source.readFloat();
        endTime = source.readFloat();
        showRect = source.readParcelable(RectF.class.getClassLoader());
        offsetX = source.readFloat();
        offsetY = source.readFloat();
        // 跳过旧格式中不再使用的两个int
        source.readInt();
        source.readInt();
        animation = source.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    /**
     * 创建字幕对象
     *
     * @param context  上下文
     * @param filename 文件路径
     */
    public CaptionLiteObject(Context context, String filename) {
        // The file is probed through the editor and must yield a VisualM; its getHighSlot value
        // becomes the width and getSlot the height, and the media is released once they are read.
        M media = EnhanceVideoEditor.createMediaWithContext(context, filename);
        if (media != null && media instanceof VisualM) {
            path = filename;
            VisualM visualM = (VisualM) media;
            width = visualM.getHighSlot();
            height = visualM.getSlot();
            media.release();
        } else {
            throw new IllegalArgumentException("Invalid subtitle. path:" + filename);
        }
    }

    /**
     * 拷贝到目标文件夹
     *
     * @param targetPath 目标文件夹
     * @return 拷贝后的字幕，目标文件夹无效时为null
     */
    public CaptionLiteObject copyTo(final String targetPath) {
        // Returns null when the target folder does not exist. Example: a path of /a/c.png with
        // target /x copies the file to /x/c.png and returns a copy pointing there; if the path
        // already contains the target string, no file is copied and a copy with the same path is
        // returned.
        if (FileUtils.exists(targetPath)) {
            if (!getPath().contains(targetPath)) {
                File file = new File(getPath());
                File ofile = new File(targetPath, file.getName());
                FileUtils.copyFile(file, ofile, null);
                CaptionLiteObject info = new CaptionLiteObject(this);
                info.path = ofile.getAbsolutePath();
                return info;
            } else {
                return new CaptionLiteObject(this);
            }
        }
        return null;
    }

    public CaptionLiteObject(CaptionLiteObject template) {
        // Unlike clone, this copy shares the template's show rectangle, animation and animations
        // list, so changing them through one object affects the other; corner points are
        // duplicated.
        path = template.getPath();
        width = template.getWidth();
        height = template.getHeight();
        startTime = template.getStartTime();
        endTime = template.getEndTime();
        showRect = template.getShowRect();
        offsetX = template.getOffsetX();
        offsetY = template.getOffsetY();
        animation = template.getAnimation();
        animations = template.getAnimations();
        visible = template.isVisible();
        if (template.topLeft != null) {
            topLeft = new PointF(template.topLeft.x, template.topLeft.y);
        }
        if (template.topRight != null) {
            topRight = new PointF(template.topRight.x, template.topRight.y);
        }
        if (template.bottomLeft != null) {
            bottomLeft = new PointF(template.bottomLeft.x, template.bottomLeft.y);
        }
        if (template.bottomRight != null) {
            bottomRight = new PointF(template.bottomRight.x, template.bottomRight.y);
        }
        layer = template.getLayer();
        appliedByMask = template.isAppliedByMask();
        try {
            // Copies the template's filter configs into a fresh list, which is left empty when the
            // template has none; the catch is required because setFilterConfigs declares
            // MusicException.
            setFilterConfigs(template.getFilterConfigs());
        } catch (MusicException e) {
            e.printStackTrace();
        }
    }

    protected CaptionLiteObject(Parcel in) {
        // The start position is saved so the stream can be rewound when the first string is not
        // the marker and the older layout has to be read from the beginning.
        int position = in.dataPosition();
        if (TAG.equals(in.readString())) {
            // Version 2 and later carry the layer first; a lower version skips it and reads the
            // rest in the same order.
            if (in.readInt() >= VERSION_2) {
                layer = in.readInt();
            }
            path = in.readString();
            width = in.readInt();
            height = in.readInt();
            startTime = in.readFloat();
            endTime = in.readFloat();
            showRect = in.readParcelable(RectF.class.getClassLoader());
            offsetX = in.readFloat();
            offsetY = in.readFloat();
            animation = in.readParcelable(CaptionAnimation.class.getClassLoader());
            // createTypedArrayList rebuilds each VisualFilterConfig through its CREATOR and
            // returns null when a null list was written.
            filterConfigs = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            this.appliedByMask = in.readByte() != 0;
            this.visible = in.readByte() != 0;
            this.topLeft = in.readParcelable(PointF.class.getClassLoader());
            this.topRight = in.readParcelable(PointF.class.getClassLoader());
            this.bottomLeft = in.readParcelable(PointF.class.getClassLoader());
            this.bottomRight = in.readParcelable(PointF.class.getClassLoader());
            this.animations = in.createTypedArrayList(AnimationObject.CREATOR);

        } else {
            in.setDataPosition(position);
            readFromParcel(in);
        }
    }

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel in) {
            return new CaptionLiteObject(in);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };

}
