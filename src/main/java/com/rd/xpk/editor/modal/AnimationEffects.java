/*
 * Models a transition animation on the editor timeline. Its settings live in native data slots
 * written through native_setData and native_setArrayData. Constructors set the timeline range,
 * zero the size slots, centre the anchor, and then apply either a timing span, an effect, or an
 * animation type with crop rects. Rect fields hold coordinates relative to the video size, which
 * onEditorUpdate multiplies by the reported pixel size before sending them to slots 14 to 17. The
 * Java-side fields are saved by writeToParcel and read back by restoreFromParcel in the same
 * order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.util.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 转场动画
 * Transition animation
 */
public class AnimationEffects extends VisualM implements EditorListener {

    /**
     * Builds an instance through the protected no-argument constructor and fills it from the
     * parcel, so the read order in restoreFromParcel must match writeToParcel.
     */
    public static final Parcelable.Creator<AnimationEffects> CREATOR = new Parcelable.Creator<AnimationEffects>() {
        @Override
        public AnimationEffects createFromParcel(Parcel in) {

            AnimationEffects effects = new AnimationEffects();

            effects.restoreFromParcel(in);

            return effects;
        }

        @Override
        public AnimationEffects[] newArray(int size) {
            return new AnimationEffects[size];
        }
    };

    /**
     * Relative rects: onEditorUpdate scales them by the video size and sends them to data keys 14
     * and 15, or sends 0 when null.
     */
    private RectF inRect;
    private RectF outRect;

    /**
     * Each entry pairs a relative area with an offset, and all entries are sent again on every
     * onEditorUpdate.
     */
    private List<VideoObject.ClipPoint> clipPoints = new ArrayList<>();

    /**
     * Relative start and end rects, set through setTargetRects and sent to keys 16 and 17.
     */
    private RectF startRect, endRect;
    /**
     * Cleared when the video size changes between updates and set again from isLayoutReady; it is
     * saved in the parcel.
     */
    private boolean hasValidRects;


    protected AnimationEffects() {
        setLocked(false);
    }

    /**
     * @param start 开始位置
     * @param end   结束位置
     */
    public AnimationEffects(int start, int end) {
        this(0, start, end);
    }

    /**
     * @param duration
     * @param start    开始时间点 start time
     * @param end      结束 end
     */
    public AnimationEffects(int duration, int start, int end) {
        this(duration, 0, start, end);
    }

    /**
     * @param duration
     * @param delay
     * @param start    开始位置
     * @param end      结束位置
     */
    public AnimationEffects(int duration, int delay, int start, int end) {
        // The size slots start at 0, which onEditorUpdate reads as no previous size, so the first
        // update never counts as a size change.
        this();

        setTimeline(start, end);

        setHighSlot(0);
        setSlot(0);

        setCenter(0, 0);

        setTimelineSpan(duration, delay);
    }

    /**
     * 添加转场
     *
     * @param length
     * @param type   类型
     * @param start  开始位置
     * @param end    结束位置
     */
    public AnimationEffects(int length, M.AnimationType type, int start, int end) {
        this(length, type, start, end, null, null);
    }

    /**
     * @param length
     * @param type
     * @param start
     * @param end
     * @param src    输入 source rect
     * @param dst    输出 destination rect
     */
    public AnimationEffects(int length, M.AnimationType type, int start, int end, RectF src,
                            RectF dst) {

        this();

        setLength(length);

        setAnimationType(type);

        setCropRectsF(src, dst);

        setTimeline(start, end);

        setEnabledFlag(true);

        setCenter(0, 0);

    }

    /**
     * 添加转场
     * add effects on timeline
     *
     * @param type  类型
     * @param start 开始位置
     * @param end   结束位置
     */
    public AnimationEffects(M.AnimationType type, int start, int end) {
        this(0, type, start, end, null, null);
    }


    /**
     * @param length 长度
     * @param params 函数参数
     * @param start  开始位置
     * @param end    结束位置
     */
    public AnimationEffects(int length, EffectParams params, int start, int end) {
        this();

        setTimeline(start, end);

        setHighSlot(0);
        setSlot(0);

        setCenter(0, 0);

        applyEffect(length, params);

    }

    /**
     * Calls native_removeArrayData on arrays 0 and 1, and both calls always run because each
     * result is stored before the && is evaluated; the result is true only if both return
     * non-negative, and onEditorUpdate ignores it.
     */
    private boolean hasArrayData() {

        boolean m = this.native_removeArrayData(0) >= 0;
        boolean m1 = this.native_removeArrayData(1) >= 0;

        return m && m1;
    }

    /**
     * Writes the packed pixel rect to array 0 and the offset to array 1, both with index -1, so
     * the two arrays get matching entries in call order.
     */
    private void setClipPoint(Rect rect, int offset) {

        this.native_setArrayData(0, -1, packRect(rect));
        this.native_setArrayData(1, -1, offset);
    }

    /**
     * Writes the type only when firstTime is false, clamping a negative type to 0, but returns the
     * type unchanged; a null params still writes default EffectParams.
     */
    @Override
    protected int serialize(int type, EffectParams params, ParcelWriter dos, boolean firstTime, boolean hasAlpha) {

        if (!firstTime)
            dos.writeInt(type >= 0 ? type : 0);

        if (params == null)
            params = new EffectParams();

        params.writeTo(dos);

        return type;
    }

    /**
     * @param width
     * @param height
     * @param center normalized (0-1) or absolute position
     */
    @Override
    public void setAnchor(int width, int height, PointF center) {

        // off packs x from bit 16 and y in the low 16 bits; the centre (0.5, 0.5) gives x = y =
        // 5000, so off = 5000 << 16 | 5000.
        long off;

        // A point inside [0,1] on both axes counts as normalized and is scaled by 10000, so (1, 1)
        // is read as the far corner and not as pixel (1, 1).
        if (center.x >= 0 && center.x <= 1 && center.y >= 0 && center.y <= 1) {
            //normalize
            off = (long) (center.x * 10000.0F) << 16;
            off |= (long) (center.y * 10000.0F);
        } else if (center.x <= 4999 && center.y <= 4999 && center.x >= 0 && center.y >= 0) {
            // Absolute positions from 0 to 4999 are stored as truncated ints without scaling.
            off = (long) center.x << 16;
            off |= (long) center.y;
        } else {
            off = 327685000L;
        }

        // Negative sizes are wrapped into 16 bits, e.g. -1 becomes 65534.
        if (width < 0)
            width += 65535;

        if (height < 0)
            height += 65535;

        // Final layout: height in the low 16 bits, width in the next 16, and the anchor from bit
        // 32.
        this.native_setData(22, height | ((width << 16) | off << 32));

    }

    /**
     * Subclass hook; here it returns true, so hasValidRects turns true on the first update and
     * stays so until the size changes.
     */
    protected boolean isLayoutReady(EnhanceVideoEditor editor) {
        return true;
    }

    /**
     * onEditorUpdate
     *
     * @param videoWidth
     * @param videoHeight
     * @param editor
     */
    @Override
    public synchronized void onEditorUpdate(int videoWidth, int videoHeight, EnhanceVideoEditor editor) {

        // size changed: the layout has to be checked again
        if (videoWidth != getHighSlot() && getHighSlot() != 0 || videoHeight != getSlot() && getSlot() != 0)
            hasValidRects = false;

        // The slots remember the last size so the next call can detect a change.
        setHighSlot(videoWidth);
        setSlot(videoHeight);

        // Example: inRect (0.25, 0, 0.75, 1) at 1280x720 gives (320, 0, 960, 720); a rect that
        // rounds to empty is widened to the full frame.
        if (inRect != null) {
            Rect rect = new Rect(Math.round(inRect.left * videoWidth), Math.round(inRect.top * videoHeight),
                    Math.round(inRect.right * videoWidth), Math.round(inRect.bottom * videoHeight));

            if (rect.isEmpty())
                rect.set(0, 0, videoWidth, videoHeight);

            this.native_setData(14, packRect(rect));
        } else
            this.native_setData(14, 0);

        if (outRect != null) {
            Rect rect = new Rect(Math.round(outRect.left * videoWidth), Math.round(outRect.top * videoHeight),
                    Math.round(outRect.right * videoWidth), Math.round(outRect.bottom * videoHeight));

            if (rect.isEmpty())
                rect.set(0, 0, videoWidth, videoHeight);

            this.native_setData(15, packRect(rect));
        } else
            this.native_setData(15, 0);

        if (startRect != null) {
            Rect rect = new Rect(Math.round(startRect.left * videoWidth), Math.round(startRect.top * videoHeight),
                    Math.round(startRect.right * videoWidth), Math.round(startRect.bottom * videoHeight));

            if (rect.isEmpty())
                rect.set(0, 0, videoWidth, videoHeight);

            this.native_setData(16, packRect(rect));
        } else
            this.native_setData(16, 0);

        if (endRect != null) {

            Rect rect = new Rect(Math.round(endRect.left * videoWidth), Math.round(endRect.top * videoHeight),
                    Math.round(endRect.right * videoWidth), Math.round(endRect.bottom * videoHeight));

            if (rect.isEmpty())
                rect.set(0, 0, videoWidth, videoHeight);

            this.native_setData(17, packRect(rect));

        } else
            this.native_setData(17, 0);

        // drop the previously set clip point data
        hasArrayData();
        // Clip points are rebuilt in list order from their relative areas at the current size.
        for (int i = 0; i < clipPoints.size(); ++i) {
            Rect rect = new Rect();

            RectF src = clipPoints.get(i).area;
            rect.set(Math.round(src.left * videoWidth), Math.round(src.top * videoHeight), Math.round(src.right * videoWidth), Math.round(src.bottom * videoHeight));
            setClipPoint(rect, clipPoints.get(i).offset);
        }


        if (!hasValidRects)
            hasValidRects = isLayoutReady(editor);


    }

    /**
     * The rect is stored as given, in relative coordinates, and reaches native code only at the
     * next onEditorUpdate.
     */
    public void addClipPoint(RectF rectF, int offset) {
        clipPoints.add(new VideoObject.ClipPoint(rectF, offset));
    }

    @Override
    public void setCropRectsF(RectF src, RectF dst) {
        // Copies both rects so later changes by the caller do not affect this item.
        inRect = new RectF(src);
        outRect = new RectF(dst);
    }

    @Override
    protected void restoreFromParcel(Parcel in) {
        super.restoreFromParcel(in);
        // Mirrors writeToParcel: the superclass data, the hasValidRects byte, four presence-byte
        // and rect pairs, then the clip point array.
        hasValidRects = in.readByte() == 1;
        if (in.readByte() == 1)
            inRect = in.readParcelable(AnimationEffects.class.getClassLoader());
        if (in.readByte() == 1)
            outRect = in.readParcelable(AnimationEffects.class.getClassLoader());

        if (in.readByte() == 1)
            startRect = in.readParcelable(AnimationEffects.class.getClassLoader());
        if (in.readByte() == 1)
            endRect = in.readParcelable(AnimationEffects.class.getClassLoader());

        Parcelable[] clipPointArray = in.readParcelableArray(AnimationEffects.class.getClassLoader());

        // A null array leaves the list empty instead of null.
        clipPoints = new ArrayList<>();
        for (int i = 0; clipPointArray != null && i < clipPointArray.length; i++) {
            clipPoints.add((VideoObject.ClipPoint) clipPointArray[i]);
        }
    }

    @Override
    public void setAnimationType(M.AnimationType transAnimationType) {
        setAnimationType(transAnimationType, M.EaseType.LINER);
    }

    @Override
    public void setAnimationType(M.AnimationType transAnimationType, M.EaseType fadeType) {

        // The animation type ordinal goes in the low bits and the ease ordinal in bits 32 to 47 of
        // key 13; getAnimationType reads back only the low 16 bits.
        long param = transAnimationType.ordinal();

        param |= ((long) fadeType.ordinal() << 32) & 0xffff00000000L;

        this.native_setData(13, param);
    }

    public AnimationEffects setTargetRects(RectF startRect,
                                           RectF endRect) {

        // Copies both rects; they are scaled and sent at the next onEditorUpdate.
        this.startRect = new RectF(startRect);
        this.endRect = new RectF(endRect);

        return this;
    }

    @Override
    public M copyItem() {
        throw new UnsupportedOperationException("Not support!");
    }

    @Override
    public void setCenter(int width, int height) {
        // Keeps the given size and anchors it at the normalized centre.
        setAnchor(width, height, new PointF(0.5F, 0.5F));
    }

    /**
     * 长度
     *
     * @return
     */
    @Override
    public int getLength() {
        // A stored length of 0 falls back to the timeline span, e.g. start 1000 and end 3000 give
        // 2000.
        int len = super.getLength();
        return len == 0 ? getTimelineEnd() - getTimelineStart() : len;
    }

    public void setTimelineSpan(int duration, int delay) {
        // The delay travels inside EffectParams, and the duration is the effect offset.
        applyEffect(duration, new EffectParams(delay));
    }

    @Override
    protected int getType() {
        // Also sets the id to hashCode as a side effect on each call.
        setId(hashCode());
        return 7;
    }

    public void setEnabledFlag(boolean enable) {
        // Flag bit 2 toggles the enabled state.
        if (enable)
            addFlags(2L);
        else
            clearFlags(2L);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (hasValidRects ? 1 : 0));
        dest.writeByte((byte) (inRect != null ? 1 : 0));
        if (inRect != null)
            dest.writeParcelable(inRect, flags);
        dest.writeByte((byte) (outRect != null ? 1 : 0));
        if (outRect != null)
            dest.writeParcelable(outRect, flags);

        dest.writeByte((byte) (startRect != null ? 1 : 0));
        if (startRect != null)
            dest.writeParcelable(startRect, flags);
        dest.writeByte((byte) (endRect != null ? 1 : 0));
        if (endRect != null)
            dest.writeParcelable(endRect, flags);

        // The list is copied into an array because writeParcelableArray takes an array.
        VideoObject.ClipPoint[] clipPointArray = new VideoObject.ClipPoint[clipPoints.size()];
        clipPoints.toArray(clipPointArray);
        dest.writeParcelableArray(clipPointArray, flags);
    }

    @Override
    public M.AnimationType getAnimationType() {
        // Masks to the low 16 bits so the ease type packed above bit 32 is ignored.
        return M.AnimationType.fromIndex(this.native_getInteger(13) & 0xffff);
    }
}
