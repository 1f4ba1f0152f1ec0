/*
 * Describes one caption animation: a type, an enabled flag, a time span, and start and end values
 * for position, alpha and scale, which the setters clamp to different ranges. It can be copied
 * through the copy constructor or clone, each giving new PointF objects, and it travels through an
 * Android Parcel with writeToParcel and the Parcel constructor handling the same fields in the
 * same order.
 */
package com.rd.vecore.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字幕动画
 */
public final class CaptionAnimation implements Parcelable {
    private boolean enabled = true;
    private float startTime = 0;
    private float endTime = 0;
    private AnimationType type = AnimationType.MO_ANIMATION_TYPE_FADE;
    private float startScale = 1f;
    /**
     * Alpha starts just above 0 at both ends; the copy constructor with a null template keeps
     * these defaults, along with the fade type and scales of 1.
     */
    private float startAlpha = 0.001f;
    private float endAlpha = 0.001f;
    private float endScale = 1f;
    private PointF startPoint, endPoint;

    /**
     * Leaves every field at its default; within this class only clone uses it, to build a blank
     * copy.
     */
    private CaptionAnimation() {
    }

    /**
     * @param startPoint 开始位置 可为null
     * @param startAlpha 开始透明度
     * @param endPoint   结束位置 可为null
     * @param endAlpha   结束透明度
     */
    public void setPointsAndAlpha(PointF startPoint, float startAlpha,
                            PointF endPoint, float endAlpha) {
        // A null point keeps whatever point was set before instead of clearing it; non-null points
        // are copied, so later edits to the caller's PointF do not move the animation.
        if (startPoint != null) {
            this.startPoint = new PointF(startPoint.x, startPoint.y);
        }
        this.startAlpha = startAlpha;
        if (endPoint != null) {
            this.endPoint = new PointF(endPoint.x, endPoint.y);
        }
        this.endAlpha = endAlpha;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public float getStartAlpha() {
        return startAlpha;
    }

    public float getEndAlpha() {
        return endAlpha;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public float getStartScale() {
        return startScale;
    }

    public float getEndScale() {
        return endScale;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public enum AnimationType {
        /**
         * 移动动画
         */
        MO_ANIMATION_TYPE_MOVE,
        /**
         * 缩放动画
         */
        MO_ANIMATION_TYPE_ZOOM,
        /**
         * 展开动画
         */
        MO_ANIMATION_TYPE_EXPAND,
        /**
         * 渐显动画
         */
        MO_ANIMATION_TYPE_FADE,
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.startTime);
        dest.writeFloat(this.endTime);
        // The type is stored by ordinal, with -1 for null, so reordering AnimationType constants
        // changes how existing parcels are decoded.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.startPoint, flags);
        dest.writeParcelable(this.endPoint, flags);
        dest.writeFloat(this.startScale);
        dest.writeFloat(this.startAlpha);
        dest.writeFloat(this.endAlpha);
        dest.writeFloat(this.endScale);
    }

    protected CaptionAnimation(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.startTime = in.readFloat();
        this.endTime = in.readFloat();
        int tmpType = in.readInt();
        // Reads must follow writeToParcel's order exactly: enabled, the two times, type, the two
        // points, then startScale, startAlpha, endAlpha, endScale.
        this.type = tmpType == -1 ? null : AnimationType.values()[tmpType];
        this.startPoint = in.readParcelable(PointF.class.getClassLoader());
        this.endPoint = in.readParcelable(PointF.class.getClassLoader());
        this.startScale = in.readFloat();
        this.startAlpha = in.readFloat();
        this.endAlpha = in.readFloat();
        this.endScale = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel source) {
            return new CaptionAnimation(source);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };

    /**
     * 创建一个动画，根据动画类型
     *
     * @param type 动画类型
     */
    public CaptionAnimation(AnimationType type) {
        this.type = type;
    }

    /**
     * 设置显示时间
     *
     * @param isEnabled 是否显示
     * @param start     开始时间
     * @param end       结束时间
     */
    public void setTiming(boolean isEnabled, float start, float end) {
        this.enabled = isEnabled;
        this.startTime = start;
        this.endTime = end;
    }

    /**
     * @param startAlpha 开始透明度，不小于0
     * @param endAlpha   结束透明度，不小于0
     */
    public void setAlpha(float startAlpha, float endAlpha) {
        // Only a lower bound of 0 is applied; e.g. -0.5 becomes 0 and 2 stays 2.
        this.startAlpha = Math.max(0, startAlpha);
        this.endAlpha = Math.max(0, endAlpha);
    }

    public void setScaleAndAlpha(float startScale, float startAlpha, float endScale,
            float endAlpha) {
        // Scales are clamped to 0.01..3, e.g. 0 becomes 0.01 and 5 becomes 3, while the alphas
        // here are stored without any clamping.
        this.startScale = Math.min(3f, Math.max(0.01F, startScale));

        this.endScale = Math.min(3f, Math.max(0.01F, endScale));
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }
    /**
     * 获取动画类型
     */
    public AnimationType getType(){
        return type;
    }

    /**
     * Copy construct.
     *
     * @param template 模板，可为null
     */
    public CaptionAnimation(CaptionAnimation template) {
        // A null template leaves all defaults in place; otherwise every field is copied and
        // non-null points are duplicated, so the copy shares no PointF with the template.
        if (template != null) {
            this.setTiming(template.enabled, template.startTime, template.endTime);
            this.type = template.type;
            if (template.startPoint != null) {
                this.startPoint = new PointF(template.startPoint.x, template.startPoint.y);
            }
            if (template.endPoint != null) {
                this.endPoint = new PointF(template.endPoint.x, template.endPoint.y);
            }
            this.startAlpha = template.startAlpha;
            this.endAlpha = template.endAlpha;
            this.startScale = template.startScale;
            this.endScale = template.endScale;
        }
    }

    @Override
    public CaptionAnimation clone() {
        // Copies the same fields as the copy constructor, including fresh PointF objects, into an
        // instance from the private constructor; it never calls super.clone.
        CaptionAnimation template = this;
        CaptionAnimation animation = new CaptionAnimation();
        animation.enabled = this.enabled;
        animation.startTime = template.startTime;
        animation.endTime = template.endTime;
        animation.type = template.type;

        if (template.startPoint != null) {
            animation.startPoint = new PointF(template.startPoint.x, template.startPoint.y);
        }
        if (template.endPoint != null) {
            animation.endPoint = new PointF(template.endPoint.x, template.endPoint.y);
        }
        animation.startScale = startScale;
        animation.endScale = endScale;
        animation.startAlpha = startAlpha;
        animation.endAlpha = endAlpha;
        return animation;
    }
}
