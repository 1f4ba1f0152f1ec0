/*
 * Sets up a moving transition that gives the second clip a label taken from a required file path.
 * The path is checked in the constructor, kept in grayPath, parceled after the base fields, and
 * applied in applyTo. There both clips also get zero ranges and clip rects taken from their own
 * rects or a fallback.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;

import java.security.InvalidParameterException;

public class TGray extends LinkedVisualPair {
    private String grayPath;

    private TGray() {
    }

    public TGray(VisualM first, VisualM second, String path, int length) {
        super(first, second);
        // A null or empty path is rejected with InvalidParameterException. The check can only come
        // after super, so the base constructor has already run when it throws.
        if (TextUtils.isEmpty(path)) {
            throw new InvalidParameterException("gray file path is null");
        }
        setDuration(length);
        setSources(first, second);
        attach(first, second);
        grayPath = path;
    }

    @Override
    protected void restoreFromParcel(Parcel parcel) {
        super.restoreFromParcel(parcel);
        // Read in the same order writeToParcel writes: base fields first, then the path.
        grayPath = parcel.readString();
    }

    @Override
    protected boolean applyTo(EnhanceVideoEditor ep) {
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        // Falls back from the output rect to the preview rect, then to (0, 0, getHighSlot(),
        // getSlot()).
        Rect preview = findFirst(true).getOutputRect();
        if (preview.isEmpty())
            preview = findFirst(true).getPreviewRect();

        if (preview.isEmpty())
            preview.set(0, 0, getHighSlot(), getSlot());

        this.getFirst().setRange9And10(0, 0);
        this.getFirst().setClipRects(preview, null, getHighSlot(), getSlot());

        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        // Passes grayPath, with zeros and null for the other arguments.
        this.getSecond().setLabel(grayPath, 0, 0, null);
        preview = findSecond(true).getPreviewRect();

        if (preview.isEmpty())
            preview.set(0, 0, getHighSlot(), getSlot());

        this.getSecond().setClipRects(preview, null, getHighSlot(), getSlot());
        this.getSecond().setRange9And10(0, 0);
        return true;
    }

    public void setDuration(int duration) {
        // Raised to at least 300 before it is stored.
        duration = Math.max(duration, 300);
        defaultLength = duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(grayPath);
    }


    public static final Parcelable.Creator<TGray> CREATOR = new Parcelable.Creator<TGray>() {
        public TGray createFromParcel(Parcel in) {
            TGray item = new TGray();
            item.restoreFromParcel(in);
            return item;
        }

        public TGray[] newArray(int size) {
            return new TGray[size];
        }
    };
}
