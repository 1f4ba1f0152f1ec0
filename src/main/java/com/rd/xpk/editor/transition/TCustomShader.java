/*
 * Sets up a moving transition driven by shader ids and their effect parameters. Parameters are
 * serialized with a ParcelWriter into native data key 201. syncShaderIds packs the first id in
 * shaderIds into the low 32 bits of key 4; it runs after each append and again in applyTo.
 * shaderIds is parceled after the base fields, so a restored object can sync again.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.util.ParcelWriter;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

public class TCustomShader extends LinkedVisualPair {

    /**
     * The newest appended id sits at index 0, and only that entry reaches native data.
     */
    private List<Integer> shaderIds = new ArrayList<>();

    /**
     * Despite its name, reader is the output writer. Without append, the id is written first, with
     * negatives written as 0. Null params are replaced by a default EffectParams, so parameters
     * are always written.
     */
    private int applyShaderParams(int shaderId, VisualM.EffectParams params, ParcelWriter reader, boolean append) {
        if (!append) {
            reader.writeInt(shaderId < 0 ? 0 : shaderId);
        }


        if (params == null)
            params = new VisualM.EffectParams();

        params.writeTo(reader);
        return shaderId;
    }

    /**
     * Append mode clears key 201 and writes only the params into a fresh buffer. Otherwise the
     * existing bytes are loaded, and the id and params are added after them. The finally block
     * stores the buffer back and releases it even if writing throws.
     */
    private int writeShader(int shaderId, VisualM.EffectParams params, boolean append) {
        ParcelWriter reader = ParcelWriter.create();
        try {

            if (append)
                native_setData(201, null);
            else {
                byte data[] = native_getByteArray(201);
                if (data != null && data.length > 0)
                    reader.unmarshallFrom(data, 0, data.length);
            }
            applyShaderParams(shaderId, params, reader, append);
        } finally {
            native_setData(201, reader.toBytes());
            reader.release();
        }
        return shaderId;
    }

    private void addShader(int shaderId, VisualM.EffectParams params, boolean append) {
        writeShader(shaderId, params, append);
        // Only appended ids are recorded, and each goes to the front of the list.
        if (append)
            shaderIds.add(0, shaderId);
    }

    private void syncShaderIds() {
        long higher32BitsPart = native_getLong(4);
        long lower32BitsPart = shaderIds.size() > 0 ? shaderIds.get(0) : 0;
        // Keeps the high 32 bits of the current value and puts the id below them. For example,
        // 0x0000000500000009 with id 7 becomes 0x0000000500000007; an empty list puts 0 there.
        long value = ((0xffffffffL << 32) & higher32BitsPart) | (lower32BitsPart);
        native_setData(4, value);
    }

    public void appendShader(int shaderId, VisualM.EffectParams params) {
        addShader(shaderId, params, true);
        syncShaderIds();
    }

    private TCustomShader() {
    }

    @Override
    protected void restoreFromParcel(Parcel parcel) {
        super.restoreFromParcel(parcel);
        // readList adds to the existing list, which is empty on objects made by CREATOR.
        parcel.readList(shaderIds, Integer.class.getClassLoader());
    }

    /**
     * appendShader runs after setSources and attach. Flag 1 and then flag 512 (through setReverse)
     * are set afterwards.
     */
    public TCustomShader(MGroup first, MGroup second, int shaderId, VisualM.EffectParams params, int length) {
        super(first, second);
        setDuration(length);
        setSources(first, second);
        attach(first, second);
        appendShader(shaderId, params);
        addFlags(1L);
        setReverse(true);
    }

    @Override
    protected boolean applyTo(EnhanceVideoEditor ep) {
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        Rect preview = findFirst(true).getOutputRect();
        if (preview.isEmpty())
            preview = findFirst(true).getPreviewRect();

        if (preview.isEmpty())
            preview.set(0, 0, getHighSlot(), getSlot());

        this.getFirst().setRange9And10(0, 0);
        this.getFirst().setCropRects(preview, null);

        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        preview = findSecond(true).getPreviewRect();

        if (preview.isEmpty())
            preview.set(0, 0, getHighSlot(), getSlot());

        this.getSecond().setCropRects(preview, null);
        this.getSecond().setRange9And10(0, 0);
        // The length follows the first clip's duration rather than defaultLength.
        setLength(this.getFirst().getDuration());
        syncShaderIds();
        return true;
    }

    public void setReverse(boolean reverse) {
        if (reverse)
            addFlags(512L);
        else
            clearFlags(512L);
    }

    public void setDuration(int duration) {
        // Values under 300 are raised to 300.
        duration = Math.max(duration, 300);
        defaultLength = duration;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(shaderIds);
    }


    public static final Parcelable.Creator<TCustomShader> CREATOR = new Parcelable.Creator<TCustomShader>() {
        public TCustomShader createFromParcel(Parcel in) {
            TCustomShader item = new TCustomShader();
            item.restoreFromParcel(in);
            return item;
        }

        public TCustomShader[] newArray(int size) {
            return new TCustomShader[size];
        }
    };
}
