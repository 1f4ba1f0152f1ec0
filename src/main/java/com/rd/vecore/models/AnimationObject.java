/*
 * Describes one keyframe of an animation: its time, anchor, rotation, alpha, interpolation, where
 * it is shown and how it is clipped, plus the visual filter configs active at that moment.
 * Placement is set either by a rectangle or by four corner points, and those setters flip
 * showByRectF so that only the most recent choice is marked active. clone makes a new copy of each
 * geometry object and each filter config. The Parcel constructor checks for a marker string and
 * reads the current layout when it is present; otherwise it rewinds and reads the older field
 * layout.
 */
package com.rd.vecore.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画中，单个一帧的画面效果，需要设置的参数
 * 里面有对位置，旋转角度，特效呈现的一些集合类
 */

public class AnimationObject implements Parcelable {

    private float atTime;//该帧的时间
    private PointF anchorPoint; //锚点坐标
    private int rotate;//旋转角度
    private List<VisualFilterConfig> visualFilterConfigs;//特效列表
    private RectF showRectF = null;//显示的区域
    private Rect clipRect = null;//修剪的区域
    /**
     * setAlpha clamps to [0,1], but clone and the Parcel readers copy the stored value directly.
     */
    private float alpha = 1.0f;// 透明度  [0-1.0]
    private Interpolation animationInterpolation;//插值方式
    /**
     * Set to true by setShowRectF and to false by setShowPoints; it tells readers whether
     * showRectF or the four corner points hold the placement.
     */
    private boolean showByRectF = true;//是通过 RectF（记录边界）还是坐标来设置显示

    /**
     * These are stored by reference from setShowPoints, not copied.
     */
    private PointF lt, rt, lb, rb;//左上右上左下右下

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }


    /**
     * Null configs are ignored, and the list is created lazily on the first non-null one, so
     * getVisualFilterConfigs returns null until something is added.
     */
    public void addVisualFilterConfig(VisualFilterConfig config) {
        if (null != config) {
            if (null == visualFilterConfigs) {
                visualFilterConfigs = new ArrayList<>();
            }
            visualFilterConfigs.add(config);
        }
    }

    public AnimationObject setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    public Interpolation getAnimationInterpolation() {
        return animationInterpolation;
    }

    public float getAtTime() {
        return atTime;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public int getRotate() {
        return rotate;
    }


    public PointF getRb() {
        return rb;
    }

    public List<VisualFilterConfig> getVisualFilterConfigs() {
        return visualFilterConfigs;
    }

    public boolean isShowByRectF() {
        return showByRectF;
    }

    @Override
    public String toString() {
        return "AnimationObject{" +
                "atTime=" + atTime +
                ", anchorPoint=" + anchorPoint +
                ", rotate=" + rotate +
                ", mVisualFilterConfigList=" + visualFilterConfigs +
                ", mShowRectF=" + showRectF +
                ", mClipRect=" + clipRect +
                ", mAlpha=" + alpha +
                ", mAnimationInterpolation=" + animationInterpolation +
                ", mLt=" + lt +
                ", mRt=" + rt +
                ", mLb=" + lb +
                ", mRb=" + rb +
                ", mShowByRectF=" + showByRectF +
                '}';
    }

    /**
     * Written first by writeToParcel so the Parcel constructor can tell the current layout from
     * the older one handled by readFromParcel.
     */
    private static final String MAGIC = "180724AnimObj";
    /**
     * Written after the marker; the reader skips past it without checking it.
     */
    private static final int VERSION = 1;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MAGIC);
        dest.writeInt(VERSION);
        dest.writeFloat(this.atTime);
        dest.writeParcelable(this.anchorPoint, flags);
        dest.writeInt(this.rotate);
        dest.writeParcelable(this.showRectF, flags);
        dest.writeFloat(this.alpha);
        // Interpolation is stored by ordinal, with -1 for none, so reordering the Interpolation
        // constants changes how stored data is read back.
        dest.writeInt(this.animationInterpolation == null ? -1 : this.animationInterpolation.ordinal());
        dest.writeParcelable(this.lt, flags);
        dest.writeParcelable(this.rt, flags);
        dest.writeParcelable(this.lb, flags);
        dest.writeParcelable(this.rb, flags);
        dest.writeByte(this.showByRectF ? (byte) 1 : (byte) 0);
        // The filter configs and clip rect follow every field the older layout contains, so any
        // new field belongs after these.
        dest.writeTypedList(this.visualFilterConfigs);
        dest.writeParcelable(this.clipRect, flags);
    }

    public float getAlpha() {
        return alpha;
    }

    @Override
    public AnimationObject clone() {
        // Starts from the no-argument constructor and copies each field; geometry gets fresh
        // PointF, RectF and Rect instances, so edits to the copy do not reach this object.
        AnimationObject temp = new AnimationObject();
        temp.atTime = this.atTime;

        if (anchorPoint != null) {
            temp.anchorPoint = new PointF(this.anchorPoint.x, this.anchorPoint.y);
        }
        temp.rotate = this.rotate;

        if (showRectF != null) {
            temp.showRectF = new RectF(this.showRectF);
        }

        temp.showByRectF = showByRectF;
        temp.alpha = alpha;
        temp.animationInterpolation = animationInterpolation;

        if (lt != null) {
            temp.lt = new PointF(this.lt.x, this.lt.y);
        }
        if (rt != null) {
            temp.rt = new PointF(this.rt.x, this.rt.y);
        }
        if (lb != null) {
            temp.lb = new PointF(this.lb.x, this.lb.y);
        }
        if (rb != null) {
            temp.rb = new PointF(this.rb.x, this.rb.y);
        }

        // An empty list stays null in the copy; each config is cloned, so the copy's filters can
        // be edited independently.
        if (visualFilterConfigs != null && visualFilterConfigs.size() > 0) {
            temp.visualFilterConfigs = new ArrayList<>();
            int size = visualFilterConfigs.size();
            for (int i = 0; i < size; i++) {
                temp.visualFilterConfigs.add(visualFilterConfigs.get(i).clone());
            }
        }
        if (clipRect != null) {
            temp.clipRect = new Rect(this.clipRect);
        }
        return temp;
    }

    /**
     * 设置修剪区域
     */
    public AnimationObject setClipRect(Rect rect) {
        // Copies the rectangle, so later changes to the caller's Rect do not reach this object.
        // showByRectF is left unchanged.
        this.clipRect = new Rect(rect);
        return this;
    }

    public boolean hasClipRect() {
        // A clip rect with zero or negative width or height counts as having no clip.
        return null != clipRect && !clipRect.isEmpty();
    }

    public void setAlpha(float alpha) {
        // Clamps to [0,1]: 1.4 becomes 1.0 and -0.2 becomes 0.0.
        this.alpha = Math.min(1.0f, Math.max(0.0f, alpha));
    }

    public AnimationObject() {
    }

    public AnimationObject setAnimationInterpolation(Interpolation animationInterpolation) {
        this.animationInterpolation = animationInterpolation;
        return this;
    }

    public AnimationObject setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    /**
     * 通过 RectF 设置显示区域
     */
    public AnimationObject setShowRectF(RectF rectF) {
        // Copies the rectangle and switches placement to rectangle mode.
        this.showRectF = new RectF(rectF);
        this.showByRectF = true;
        return this;
    }

    /**
     * 通过四个顶点坐标设置显示
     */
    public AnimationObject setShowPoints(PointF lt, PointF rt, PointF lb, PointF rb) {
        // Keeps the caller's PointF objects directly, unlike setShowRectF, and leaves any earlier
        // showRectF in place; only the flag changes.
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
        this.showByRectF = false;
        return this;
    }

    @Deprecated
    private void readFromParcel(Parcel dest) {
        this.atTime = dest.readFloat();
        this.anchorPoint = dest.readParcelable(PointF.class.getClassLoader());
        this.rotate = dest.readInt();
        this.showRectF = dest.readParcelable(RectF.class.getClassLoader());
        this.alpha = dest.readFloat();
        int tmpAnimationInterpolation = dest.readInt();
        this.animationInterpolation = tmpAnimationInterpolation == -1 ? null : Interpolation.values()[tmpAnimationInterpolation];
        this.lt = dest.readParcelable(PointF.class.getClassLoader());
        this.rt = dest.readParcelable(PointF.class.getClassLoader());
        this.lb = dest.readParcelable(PointF.class.getClassLoader());
        this.rb = dest.readParcelable(PointF.class.getClassLoader());
        this.showByRectF = dest.readByte() != 0;
    }

    protected AnimationObject(Parcel in) {
        // The start position is saved so that, when the first string is not the marker, the read
        // can be undone and the same bytes parsed as the older layout.
        int position = in.dataPosition();
        if (MAGIC.equals(in.readString())) {
            in.readInt();
            this.atTime = in.readFloat();
            this.anchorPoint = in.readParcelable(PointF.class.getClassLoader());
            this.rotate = in.readInt();
            this.showRectF = in.readParcelable(RectF.class.getClassLoader());
            this.alpha = in.readFloat();
            int tmpAnimationInterpolation = in.readInt();
            // An ordinal past the last constant, for example 7 with five constants, becomes null
            // instead of indexing out of range.
            this.animationInterpolation = tmpAnimationInterpolation == -1 ? null : (tmpAnimationInterpolation < Interpolation.values().length) ? Interpolation.values()[tmpAnimationInterpolation] : null;
            this.lt = in.readParcelable(PointF.class.getClassLoader());
            this.rt = in.readParcelable(PointF.class.getClassLoader());
            this.lb = in.readParcelable(PointF.class.getClassLoader());
            this.rb = in.readParcelable(PointF.class.getClassLoader());
            this.showByRectF = in.readByte() != 0;
            this.visualFilterConfigs = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            this.clipRect = in.readParcelable(Rect.class.getClassLoader());
        } else {
            in.setDataPosition(position);
            readFromParcel(in);
        }
    }

    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel source) {
            return new AnimationObject(source);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };

    /**
     * 插值方式
     */
    public enum Interpolation {
        /**
         * 0;线性
         */
        LINER,
        /**
         * 1;
         */
        ACCELERATE_DECELERATE,
        /**
         * 2;
         */
        ACCELERATE,
        /**
         * 3;
         */
        DECELERATE,
        /**
         * 4;周期震动
         */
        CYCLE,
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 动画首尾是否保持完整画面(按显示区域，不裁切)
     */
    private boolean keepIntact = false;

    public boolean isKeepIntact() {
        return keepIntact;
    }
}
