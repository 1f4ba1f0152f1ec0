/*
 * Represents a native-backed visual item whose settings go into numbered native slots through
 * inherited accessors. These include flag bits for enabled, smooth, muted, locked and flipped,
 * packed anchor, rect, rotation and animation longs, and crop corners in array slot 5. Effects are
 * recorded by serialize into a ParcelWriter whose bytes live in native byte slot 201; syncParams
 * loads or clears those bytes, appends a record and stores them back. A Java-side history list
 * collects the flags written, and flushEffects copies its first entry into the low 32 bits of
 * native slot 4, first adding a 65556 record when crop data is present. Width, height and aspect
 * come from base slots, swapped for rotations of 90 or 270.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.util.ParcelWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class VisualM extends M implements AspectProvider,
        EditorListener {
    /**
     * Mirrored into native array slot 2 by setGroup; release detaches this item from it.
     */
    private MGroup group;
    /**
     * Field initialisers run before either constructor body, so both constructors push 1 into
     * array slot 1; the copy constructor does not take the mode from its source.
     */
    private int mode = 1;
    /**
     * When true, a rebuild with a flag of 512 or more first writes a block holding only the basic
     * adjustment params.
     */
    private boolean cacheEnabled = true;
    /**
     * Holds the flags written by serialize, plus the results insertEffect puts at the front when
     * rebuilding. Serialize clears it on each rebuild, and flushEffects reads its first and last
     * entries.
     */
    private List<Integer> history = new ArrayList<>();

    public VisualM() {
        setGroup(null);
        setPath(null);
        setSmooth(true);
        setMode(getMode());
        setCenter(0, 0);
        setEnabled(false);
        setArrayLong(2, 0);
        setArrayLong(3, 0);
        setArrayLong(4, 0);
        setArrayLong(5, 0);
        // Must come before setFloatParam, which writes only while flag 256, set here, is on.
        setFlipped(true);
        setFloatParam(65547, 0.45f);

    }

    public VisualM(M mediaItem) {
        super(mediaItem);
        setMode(getMode());
    }

    /**
     * With clear, the stored bytes are dropped and the record starts a fresh buffer; otherwise the
     * existing bytes are loaded so the record is appended. The finally block stores the buffer
     * back and releases the writer even when serialize throws, and the method returns serialize's
     * result.
     */
    private int syncParams(int flag, EffectParams params, boolean clear) {

        int result = flag;

        ParcelWriter writer = ParcelWriter.create();

        try {

            if (clear) {
                native_setData(201, null);
            } else {
                byte[] bytes = native_getByteArray(201);
                if (null != bytes && bytes.length > 0) {
                    writer.unmarshallFrom(bytes, 0, bytes.length);
                }
            }
            result = serialize(flag, params, writer, clear, false);


        } finally {
            native_setData(201, writer.toBytes());
            writer.release();
        }

        return result;
    }

    protected int getLowBits() {
        return ((int) (native_getLong(4) & 0xffffffffl));
    }

    protected String getName() {
        return super.getPathAt(1);
    }

    /**
     * Calls the inherited getter explicitly because the getSlot override below calls this method,
     * so an unqualified call would recurse.
     */
    public int getBaseWidth() {
        return super.getSlot();
    }

    public int getBaseHeight() {
        return super.getHighSlot();
    }

    public int getMode() {
        return mode;
    }

    public MGroup getGroup() {
        return group;
    }

    public Rect getOutputRect() {
        return unpackRect(native_getLong(15));
    }

    public Rect getPreviewRect() {
        return unpackRect(native_getLong(14));
    }

    /**
     * Reads native slot 16, the slot that setRects fills from its innerRect argument.
     */
    protected Rect getInnerRect() {
        return getBorderRect();
    }

    /**
     * Tests flag bit 1, the same bit that setEnabled sets and clears.
     */
    public boolean isReversed() {
        return hasFlag(1L);
    }

    /**
     * setCrop(PointQuad) calls this to drop the old corners and flip code before appending new
     * ones; it returns true only when both removals report a result of zero or more.
     */
    public boolean hasEffectData() {
        // both entries are removed, even when the first one is missing
        boolean removedCorners = native_removeArrayData(5) >= 0;
        boolean removedFlip = native_removeArrayData(6) >= 0;
        return removedCorners && removedFlip;

    }

    int getLayerType() {
        return native_getInteger(12);
    }

    /**
     * The argument is ignored. In mode 0 with a non-empty preview rect, a 1280x720 rect gives
     * 1.78; otherwise the display aspect is used.
     */
    @Override
    public float getAspectRatio(float aspect) {
        Rect rect = getPreviewRect();
        if (getMode() == 0
                && !rect.isEmpty()) {
            aspect = rect.width() / (float) rect.height();
        } else {
            aspect = getDisplayAspect();
        }
        return aspect;
    }

    /**
     * A rebuild (reset) clears history. With caching on and a flag of 512 or more, it first
     * recurses with flag 0 on a copy trimmed to the basic params; that call writes the block with
     * no leading flag, and the method returns 0. The flag, clamped to zero or more, is then
     * written and added to history. Above 512, the basic params are dropped because the cached
     * block holds them. For example, flag 600 with caching writes the basic block, then 600 and
     * the remaining params, and returns 0.
     */
    protected int serialize(int flag, com.rd.xpk.editor.modal.VisualM.EffectParams params,
                            ParcelWriter writer, boolean reset, boolean ignore) {
        int result = flag;
        boolean writeFlag = true;
        if (reset) {
            history.clear();
            if (cacheEnabled && flag >= 512) {
                EffectParams tempParams = null;
                if (null != params) {
                    tempParams = params.copy();
                    tempParams.clearBasic();
                }
                serialize(0, tempParams, writer, true, flag > 512);
                result = 0;
            } else {
                // a reset without caching writes no leading flag
                writeFlag = false;
            }
        }
        if (writeFlag) {
            if (flag < 0) flag = 0;
            writer.writeInt(flag);
            history.add(flag);
        }
        if (null == params) {
            params = new EffectParams();
        }
        if (flag > 512) {
            params.clearNonBasic();
        }
        params.writeTo(writer);
        // Below 512 and without ignore, a float 'default' starting above 0 adds a 65555 record
        // built from the same params object. That nested call runs clearNonBasic on it, and
        // 'default' is removed afterwards, so the caller's params are changed.
        if (flag < 512) {
            if (!ignore) {
                if (params.getFloat("default") > 0) {
                    serialize(65555, params, writer, false, true);
                    params.remove("default");
                }

            }
        }
        return result;
    }

    protected VisualM setGroup(MGroup group) {
        this.group = group;
        // Stores the group's native pointer, or 0 when group is null, at index 0 of array slot 2.
        native_setArrayData(2, 0, null == group ? 0 : group.nativePtr);
        return this;
    }

    /**
     * Packs the offsets and the anchor into one value: a relative anchor (0..1) is stored
     * in 1/10000 units, an absolute one up to 4999 as is, anything else as 5000/5000.
     */
    public void setAnchor(int x, int y, PointF anchor) {
        long point;
        if (anchor.x >= 0f && anchor.x <= 1f && anchor.y >= 0f
                && anchor.y <= 1f) {
            long adjustX = ((long) (anchor.x * 10000)) << 16;
            long adjustY = (long) (anchor.y * 10000);
            point = adjustX | adjustY;
        } else if (anchor.x <= 4999f && anchor.y <= 4999f
                && anchor.x >= 0f && anchor.y >= 0f) {
            long adjustX = ((long) anchor.x) << 16;
            long adjustY = (long) anchor.y;
            point = adjustX | adjustY;
        } else {
            point = 327685000L;
        }

        // Negative offsets are shifted by 0xffff to fit 16 bits, so x = -10 is stored as 65525.
        if (y < 0) y += 0xffff;
        if (x < 0) x += 0xffff;
        // Layout: y offset in bits 0-15, x offset in bits 16-31 and the anchor in bits 32-63. The
        // fallback constant equals 5000 << 16 | 5000, which is also the packing of a (0.5, 0.5)
        // anchor.
        long value = (long) y | (((long) x) << 16) | point << 32;
        native_setData(22, value);
    }

    @Override
    public void onEditorUpdate(int what, int msg, EnhanceVideoEditor e) {
        // Every editor update, whatever its ids, flushes the recorded effects into native slot 4.
        flushEffects();
    }

    /**
     * record the effect
     *
     * @param type the effect type
     */
    public void addEffect(int type, EffectParams params) {
        // Appends a record to the stored bytes without rebuilding or flushing.
        insertEffect(type, params, false);
    }

    /**
     * record the effect
     *
     * @param type    the effect type
     * @param params  the effect params
     * @param apply   whether the effect data is rebuilt
     */
    public void insertEffect(int type, EffectParams params, boolean apply) {
        // While flag bit 1 is set, every effect is recorded with type 0.
        int offset = isReversed() ? 0 : type;
        int result = syncParams(offset, params, apply);
        if (apply) {
            // The rebuild cleared history, so this result becomes the entry flushEffects writes:
            // type 100 leaves [100], while type 600 with caching leaves [0, 600].
            history.add(0, result);
        }
    }

    @Override
    public void setCropRects(Rect innerRect, Rect borderRect) {
        super.setCropRects(innerRect, borderRect);
    }

    /**
     * @deprecated use {@link #setCropRects(Rect, Rect)}
     */
    @Deprecated
    public void setClipRects(Rect srcRect, Rect dstRect, int rotated, int mode) {
        setCropRects(srcRect, dstRect);
    }

    @Override
    public void setCropRectsF(RectF innerRect, RectF borderRect) {
        super.setCropRectsF(innerRect, borderRect);
    }

    /**
     * @deprecated use setCropRectsF(RectF, RectF)
     */
    @Deprecated
    public void setClipRectsF(RectF srcRect, RectF dstRect, int rotated,
                              int mode) {
        setCropRectsF(srcRect, dstRect);
    }

    @Override
    protected void restoreFromParcel(Parcel in) {
        super.restoreFromParcel(in);
        // Reads the mode after the parent's data, in the order writeToParcel writes it.
        setMode(in.readInt());
    }

    /**
     * @param type see {@link com.rd.xpk.editor.modal.M.AnimationType}
     */
    public void setAnimationType(AnimationType type) {
        setAnimationType(type, EaseType.LINER);
    }

    /**
     * @param type      see {@link com.rd.xpk.editor.modal.M.AnimationType}
     * @param easeType  ease type
     */
    public void setAnimationType(AnimationType type, EaseType easeType) {
        // The ease ordinal goes in the high 32 bits and the animation type ordinal in the low
        // bits; getAnimationType reads back the low 16 bits.
        long value = (((long) easeType.ordinal()) << 32) | type.ordinal();
        native_setData(13, value);
    }

    void setTransform(LinkedVisualPair pair) {
        native_setData(11, pair.getId());
    }

    public void setCrop(PointQuad quad) {
        // drops the previous crop data before writing the new one
        hasEffectData();
        setCrop(quad, -1, 0);

    }

    public void setCrop(PointQuad quad, int vflipped, int hFlipped) {

        // Four longs are always passed for array slot 5, zeros when quad is null. Unlike
        // setCrop(PointQuad), this overload does not drop earlier data first.
        if (quad != null) {
            native_setArrayData(5, -1, quad.getCorner1());
            native_setArrayData(5, -1, quad.getCorner2());
            native_setArrayData(5, -1, quad.getCorner3());
            native_setArrayData(5, -1, quad.getCorner4());
        } else {
            native_setArrayData(5, -1, 0);
            native_setArrayData(5, -1, 0);
            native_setArrayData(5, -1, 0);
            native_setArrayData(5, -1, 0);
        }

        // A negative vflipped skips the flip code; otherwise vflipped fills the low 32 bits and
        // hFlipped the high 32 bits of one long in array slot 6.
        if (vflipped >= 0) {
            long code = vflipped;
            code |= ((long) hFlipped) << 32;
            native_setArrayData(6, -1, code);
        }


    }

    public void setLabel(String text, int argb, int radius,
                         Rect borderRect) {
        // Writes the same timed path that setName writes, so each replaces the other's text.
        setTimedPath(1, 0, text);
        long value = (0x100000000l);
        // Sets bit 32, puts only the lowest byte of argb in bits 8-15 and the radius in bits 0-7;
        // argb 0xFF112233 with radius 300 gives 0x3300 and 44.
        int color = (argb << 8) & 0xff00;
        value |= color;
        value |= radius & 0xff;
        setArrayLong(2, value);
        long rect = packRect(borderRect);
        setArrayLong(3, rect);
    }


    /**
     * apply float parameters
     */
    public boolean setFloatParam(int key, float value) {
        // Applies only when flag 256 (setFlipped(true)) is on and the key is 65547 or 65548;
        // otherwise it returns false and writes nothing.
        boolean apply = hasFlag(256L);
        if (apply) {
            if (key == 65547 || key == 65548) {
                if (Float.isNaN(value)) value = 0.45f;
                // The value times 100 goes in the high 32 bits and the key in the low bits, so 0.5
                // for key 65547 gives (50 << 32) | 65547.
                long x = (long) (value * 100);
                x = x << 32;
                long param = x | (long) key;
                setArrayLong(4, param);
                x = native_getLong(4) & (~0xffffffffl) | getLowBits();
                native_setData(4, x);
            } else {
                apply = false;
            }
        }
        return apply;
    }


    @Override
    public int getSlot() {
        int s;
        // Odd multiples of 90 swap the base sides: a 1920x1080 base at rotation 90 gives 1080 here
        // and 1920 from getHighSlot.
        if ((getRotation() % 180) == 0) {
            s = getBaseWidth();
        } else {
            s = getBaseHeight();
        }

        return s;
    }

    /**
     * apply effect to this resource
     *
     * @param type   the type
     * @param params the params
     */
    public void applyEffect(int type, EffectParams params) {
        // Rebuilds the stored bytes with this effect, then flushEffects writes the first history
        // entry into slot 4.
        insertEffect(type, params, true);
        flushEffects();
    }

    /**
     * @param innerRect  inner
     * @param borderRect border
     */
    public void setRects(Rect innerRect, Rect borderRect) {
        // A null rect is stored as 0; the inner rect goes to slot 16 and the border to slot 17.
        long param = null != innerRect ? packRect(innerRect) : 0l;
        native_setData(16, param);
        // When the animation type is past static, the inner rect is non-empty and the border is
        // missing or empty, the border copies the inner rect.
        if (getAnimationType().ordinal() > AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal()
                && null != innerRect && !innerRect.isEmpty()
                && ((null == borderRect || borderRect.isEmpty()))) {
            borderRect = new Rect(innerRect);
        }
        param = null != borderRect ? packRect(borderRect) : 0l;
        native_setData(17, param);
    }

    void setPivotTransform(LinkedVisualPair pair) {
        native_setData(12, pair.getId());
    }

    public void setFlipped(boolean flipped) {
        if (flipped) {
            // Flag 256 also gates setFloatParam.
            addFlags(256L);
        } else {
            clearFlags(256L);
        }
    }

    /**
     *@param name the name
     */
    public void setName(String name) {
        setTimedPath(1, 0, name);
    }

    public void setLocked(boolean flags) {
        if (flags) {
            addFlags(512L);
        } else {
            clearFlags(512L);
        }
    }

    /**
     * the (offsetX,offsetY) of center
     *
     * @param centerX center x
     * @param centerY center y
     */
    public void setCenter(int centerX, int centerY) {
        // Uses a fixed (0.5, 0.5) relative anchor.
        setAnchor(centerX, centerY, new PointF(0.5f, 0.5f));
    }

    public void setMuted(boolean value) {
        if (value) {
            addFlags(128L);
        } else {
            clearFlags(128L);
        }
    }

    public void setEnabled(boolean flags) {
        if (flags) {
            addFlags(1L);
        } else {
            clearFlags(1L);
        }
    }

    /**
     * @param autoCache auto cache
     */
    public VisualM setAutoCache(boolean autoCache) {
        // Read by serialize on each rebuild; changing it does not touch bytes already stored.
        cacheEnabled = autoCache;
        return this;
    }

    public VisualM setSmooth(boolean value) {
        if (value) {
            addFlags(64L);
        } else {
            clearFlags(64L);
        }
        return this;
    }

    /**
     * set rotation, rounded down to a multiple of 90
     *
     * @param rotation the rotation
     */
    public void setRotation(int rotation) {
        // Integer division truncates, so 135 becomes 90 and 300 becomes 270; the high 32 bits of
        // native slot 20 are kept.
        rotation = (rotation / 90) * 90;
        long z = native_getLong(20) & 0xffffffff00000000l;
        z |= rotation;
        native_setData(20, z);
    }

    /**
     * @param type the type
     */
    public void applyDefaultEffect(int type) {
        applyEffect(type, null);
    }

    /**
     * @param mode the mode
     */
    public void setMode(int mode) {
        this.mode = mode;
        // getAspectRatio uses the preview rect only in mode 0.
        setArrayLong(1, mode);
    }

    @Override
    public int getHighSlot() {
        int s;
        if ((getRotation() % 180) == 0) {
            s = getBaseHeight();
        } else {
            s = getBaseWidth();
        }
        return s;
    }

    @Override
    public void release() {
        // Detaches from the group before the inherited release runs.
        if (null != group) {
            group.removeChild(this);
        }
        super.release();
    }

    int getTypeIndex() {
        return native_getInteger(11);
    }


    /**
     * save change effect
     */

    public void flushEffects() {
        // With crop corners present, a 65556 record is added in two cases. When no bytes are
        // stored, the record rebuilds only if history is empty and is appended otherwise. When
        // bytes exist, it is appended only if history's last entry is not 65556; bytes with an
        // empty history add nothing. A rebuild ends with 65556 as the last history entry, so the
        // next flush skips it.
        if (native_getArrayDataSize(5) > 0) {
            byte[] bytes = native_getByteArray(201);
            boolean flag = history.size() == 0;
            if (null == bytes) {
                insertEffect(65556, null, flag);
            } else if (history.size() > 0 && history.get(history.size() - 1) != 65556) {
                insertEffect(65556, null, flag);
            }
        }
        // Keeps the high 32 bits of native slot 4 and puts the first history entry, or 0, in the
        // low half.
        long value = native_getLong(4) & ((long) 0xffffffff00000000l);
        value |= history.size() > 0 ? history.get(0) : 0l;
        native_setData(4, value);
    }

    /**
     * get rotation value
     */
    public int getRotation() {
        return native_getInteger(20);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The mode goes after the parent's data; restoreFromParcel reads it back in that position.
        super.writeToParcel(dest, flags);
        dest.writeInt(mode);
    }


    public AnimationType getAnimationType() {
        // The low 16 bits hold the type ordinal that setAnimationType stored.
        int value = (int) (native_getInteger(13) & (long) 0xffff);
        return AnimationType.fromIndex(value);
    }

    public float getDisplayAspect() {
        // An empty inner rect gives getHighSlot over getSlot, which is 1080 / 1920 = 0.5625 for an
        // unrotated 1920x1080 base; a 400x300 rect gives 1.33.
        Rect rect = getInnerRect();
        float r;
        if (rect.isEmpty()) {
            r = getHighSlot() / (float) getSlot();
        } else {
            r = rect.width() / (float) rect.height();
        }
        return r;
    }

    public Rect getBorderRect() {
        return unpackRect(native_getLong(16));
    }

    private static class RectParam extends ValueParam<Rect> {

        RectParam(Rect start, Rect end, EaseType easeType) {
            super(start, end, easeType);
        }
    }

    private static class IntParam extends ValueParam<Integer> {

        IntParam(int start, int end, EaseType easeType) {
            super(start, end, easeType);
        }
    }

    private static class FloatParam extends ValueParam<Float> {
        FloatParam(float start, float end, EaseType easeType) {
            super(start, end, easeType);
        }
    }

    private static class RectFParam extends ValueParam<RectF> {

        RectFParam(RectF start, RectF end, EaseType easeType) {
            super(start, end, easeType);
        }
    }

    private static class PointFParam extends ValueParam<PointF> {

        PointFParam(PointF start, PointF end, EaseType easeType) {
            super(start, end, easeType);
        }
    }

    private static class PointParam extends ValueParam<Point> {

        PointParam(Point start, Point end, EaseType easeType) {
            super(start, end, easeType);
        }
    }

    /**
     * Holds a start and end value with an ease type. getValue returns only the start, and writeTo
     * writes the start, the end and the ease ordinal, using 0 when there is no ease.
     */
    private static class ValueParam<T> {
        private EaseType easeType;
        private T start;
        private T end;

        ValueParam(T start, T end, EaseType easeType) {
            super();
            this.easeType = easeType;
            this.start = start;
            this.end = end;
        }

        public T getValue() {
            return start;
        }

        public void writeTo(ParcelWriter writer) {
            writer.writeObject(start);
            writer.writeObject(end);
            writer.writeInt(null != easeType ? easeType.ordinal() : 0);
        }

    }

    /**
     * Collects one effect's frame range, typed start/end values and string params, and writes them
     * in the layout that serialize appends to the stored bytes.
     */
    public final static class EffectParams {
        private int endFrame;
        private int startFrame;
        private HashMap<String, String> stringParams = new HashMap<String, String>();
        private HashMap<String, ValueParam> valueParams = new HashMap<String, ValueParam>();

        public EffectParams() {
            // A duration of -1 skips setDuration, so no 'default' value is stored.
            this(-1);
        }

        public EffectParams(float duration) {
            this(duration, duration, EaseType.LINER);
        }

        public EffectParams(float start, float end, EaseType type) {
            super();
            if (start >= 0) {
                setDuration(start, end, type);
            }
        }

        /**
         * Stores 'default' as a RectF, so getFloat reports negative infinity and serialize adds no
         * 65555 record for it.
         */
        public EffectParams(RectF duration) {
            putRectF("default", duration);
        }

        public EffectParams(EffectParams params) {
            // Copies the entries of both maps and shares the value objects; the frame range is not
            // copied and stays 0 to 0.
            this();
            valueParams.putAll(params.valueParams);
            stringParams.putAll(params.stringParams);

        }

        /**
         * Negative infinity for a missing or non-float key keeps the '> 0' test in serialize
         * false.
         */
        private float getFloat(String key) {
            if (valueParams.containsKey(key)
                    && valueParams.get(key) instanceof FloatParam) {
                FloatParam p = (FloatParam) valueParams.get(key);
                return p.getValue().floatValue();
            } else {
                return Float.NEGATIVE_INFINITY;
            }
        }

        private String resolvePath() {
            // The first present key in this order wins; the result is null when none is present.
            String key;
            if (stringParams.containsKey("acvfitlerpath")) {
                key = "acvfitlerpath";
            } else if (stringParams.containsKey("lookupfilterpath")) {
                key = "lookupfilterpath";
            } else if (stringParams.containsKey("path_resource")) {
                key = "path_resource";

            } else if (stringParams.containsKey("stringshader")) {
                key = "stringshader";

            } else {
                return null;
            }
            return stringParams.get(key);
        }

        /**
         * the default duration
         *
         * @param duration duration
         * @return this self
         */
        public EffectParams setDuration(float duration) {
            setDuration(duration, duration, EaseType.LINER);
            return this;
        }

        /**
         * the duration
         *
         * @param start    from start time
         * @param end      end time
         * @param easeType see {@link com.rd.xpk.editor.modal.M.EaseType}
         * @return this self
         */
        public EffectParams setDuration(float start, float end, EaseType easeType) {
            putFloat("default", start, end, easeType);
            return this;
        }

        /**
         * Written first by writeTo; both values are 0 until set.
         */
        public EffectParams setFrameRange(int from, int to) {
            startFrame = from;
            endFrame = to;
            return this;
        }

        /**
         * remove the parameter
         *
         * @param key the key
         * @return this self
         */
        public EffectParams remove(String key) {
            this.valueParams.remove(key);
            this.stringParams.remove(key);
            return this;
        }

        /**
         * put float parameters
         *
         * @param key   the key
         * @param value the value
         * @return this self
         */
        public EffectParams putFloat(String key, float value) {
            putFloat(key, value, value, EaseType.LINER);
            return this;
        }

        /**
         * put float parameters
         *
         * @param key
         * @param start
         * @param end
         * @return this self
         */
        public EffectParams putFloat(String key, float start, float end) {
            putFloat(key, start, end, EaseType.LINER);
            return this;
        }

        /**
         * put float parameters, ignored when start is NaN
         *
         * @param key
         * @param start
         * @param end
         * @param type  see  {@link EaseType}
         * @return this self
         */
        public EffectParams putFloat(String key, float start, float end, EaseType type) {
            if (!Float.isNaN(start)) {
                // A NaN end falls back to the start, so putFloat(k, 2, NaN) stores 2 to 2.
                end = Float.isNaN(end) ? start : end;
                valueParams.put(key, new FloatParam(start, end, type));
            }
            return this;
        }

        /**
         * put integer parameters
         *
         * @param key   the key
         * @param value the value
         * @return this self
         */
        public EffectParams putInt(String key, int value) {
            int start = value;
            int end = value;
            putInt(key, start, end, EaseType.LINER);
            return this;
        }

        /**
         * put integer parameters
         *
         * @param start starting numerical
         * @param end   end numerical
         * @param type  see  {@link EaseType}
         * @return this self
         */
        public EffectParams putInt(String key, int start, int end, EaseType type) {
            valueParams.put(key, new IntParam(start, end, type));
            return this;
        }

        /**
         * put point
         *
         * @param key   the key
         * @param value the value
         * @return this self
         */
        public EffectParams putPoint(String key, Point value) {
            // The end is null, so writeTo writes a null end object.
            putPoint(key, value, null, EaseType.LINER);
            return this;
        }

        /**
         * put point with start and end
         *
         * @param key the key
         * @return this self
         */
        public EffectParams putPoint(String key, Point start, Point end, EaseType type) {
            valueParams.put(key, new PointParam(start, end, type));
            return this;
        }

        /**
         * put pointF
         *
         * @param key   the key
         * @param value the value
         * @return this self
         */
        public EffectParams putPointF(String key, PointF value) {
            putPointF(key, value, null, EaseType.LINER);
            return this;
        }

        /**
         * put pointF with start and end
         *
         * @param key the key
         * @return this self
         */
        public EffectParams putPointF(String key, PointF start, PointF end, EaseType type) {
            valueParams.put(key, new PointFParam(start, end, type));
            return this;
        }

        /**
         * put rect
         *
         * @param key   the key
         * @param value the value
         * @return this self
         */
        public EffectParams putRect(String key, Rect value) {
            putRect(key, value, null, EaseType.LINER);
            return this;
        }

        /**
         * put rect with start and end
         *
         * @param key the key
         * @return this self
         */
        public EffectParams putRect(String key, Rect start, Rect end, EaseType type) {
            valueParams.put(key, new RectParam(start, end, type));
            return this;
        }

        /**
         * put rectF
         *
         * @param key   the key
         * @param value the value
         * @return this self
         */
        public EffectParams putRectF(String key, RectF value) {
            putRectF(key, value, null, EaseType.LINER);
            return this;
        }

        /**
         * put rectF with start and end
         *
         * @param key the key
         * @return this self
         */
        public EffectParams putRectF(String key, RectF start, RectF end, EaseType type) {
            valueParams.put(key, new RectFParam(start, end, type));
            return this;
        }

        /**
         * put string
         *
         * @param key   the key
         * @param value the value
         * @return this self
         */
        public EffectParams putString(String key, String value) {
            stringParams.put(key, value);
            return this;
        }

        /**
         * drops the basic adjustment params (brightness, contrast, exposure,
         * saturation, white balance, feather) and keeps the others
         */
        void clearNonBasic() {
            HashMap<String, ValueParam> params = new HashMap<String, ValueParam>();
            for (String key : valueParams.keySet()) {
                boolean match = key.equals("brightness")
                        || key.equals("contrast")
                        || key.equals("exposure")
                        || key.equals("saturation")
                        || key.equals("whiteblance")
                        || key.equals("feather");
                if (!match) {
                    params.put(key, valueParams.get(key));
                }

            }
            this.valueParams = params;
        }

        /**
         * save all value
         * to the writer
         */
        public void writeTo(ParcelWriter writer) {
            // Layout: start frame, end frame and entry count, then a key and value for each entry,
            // then the resolved path; HashMap order decides the entry order.
            writer.writeInt(startFrame);
            writer.writeInt(endFrame);
            writer.writeInt(valueParams.size());
            for (String key : valueParams.keySet()) {
                ValueParam value = valueParams.get(key);
                // A null value is written as a null key with a zero float param, so the count
                // still matches.
                if (null == value) {
                    writer.writeString(null);
                    value = new FloatParam(0f, 0f, EaseType.LINER);
                    value.writeTo(writer);
                } else {
                    writer.writeString(key);
                    value.writeTo(writer);
                }
            }
            String path = resolvePath();
            writer.writeString(path);
        }

        EffectParams copy() {
            // Used by serialize so that trimming the copy leaves the caller's maps alone.
            EffectParams copy = new EffectParams(this);
            return copy;
        }

        /**
         * keeps only the basic adjustment params (brightness, contrast, exposure,
         * saturation, white balance, feather) and drops all string params
         */
        void clearBasic() {
            HashMap<String, ValueParam> params = new HashMap<String, ValueParam>();
            for (String key : valueParams.keySet()) {
                boolean value = key.equals("brightness")
                        || key.equals("contrast")
                        || key.equals("exposure")
                        || key.equals("saturation")
                        || key.equals("whiteblance")
                        || key.equals("feather");
                if (value) {
                    params.put(key, valueParams.get(key));
                }

            }
            this.valueParams = params;
            this.stringParams.clear();
        }
    }

}
