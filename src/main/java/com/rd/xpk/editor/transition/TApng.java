/*
 * Configures a pair of visuals as a static transition in which the second clip is given a stored
 * path as its name. The path is the only state added beyond the base pair. It travels through the
 * parcel after the base fields, and applyTo reads it when it sets up the second clip.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.LinkedVisualPair;

public class TApng extends LinkedVisualPair {

    private String path;


    /**
     * No public constructor is shown, so here instances come only from CREATOR, which fills them
     * through restoreFromParcel.
     */
    private TApng() {
    }

    @Override
    protected void restoreFromParcel(Parcel parcel) {
        super.restoreFromParcel(parcel);
        // Must be read after the base fields, in the same order writeToParcel writes them.
        path = parcel.readString();
    }

    @Override
    protected boolean applyTo(EnhanceVideoEditor ep) {
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        // The rect falls back in steps: first the output rect, then the preview rect, then (0, 0,
        // getHighSlot(), getSlot()).
        Rect preview = findFirst(true).getOutputRect();
        if (preview.isEmpty())
            preview = findFirst(true).getPreviewRect();

        if (preview.isEmpty())
            preview.set(0, 0, getHighSlot(), getSlot());

        this.getFirst().setRange9And10(0, 0);
        this.getFirst().setClipRects(preview, null, getHighSlot(), getSlot());
        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        this.getSecond().setName(path);
        preview = findSecond(true).getPreviewRect();

        if (preview.isEmpty())
            preview.set(0, 0, getHighSlot(), getSlot());

        this.getSecond().setClipRects(preview, null, getHighSlot(), getSlot());
        this.getSecond().setRange9And10(0, 0);
        return true;
    }


    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<TApng> CREATOR = new Parcelable.Creator<TApng>() {
        public TApng createFromParcel(Parcel in) {
            TApng item = new TApng();
            item.restoreFromParcel(in);
            return item;
        }

        public TApng[] newArray(int size) {
            return new TApng[size];
        }
    };
}
