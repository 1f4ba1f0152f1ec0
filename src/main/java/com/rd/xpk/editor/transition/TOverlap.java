/*
 * Sets up a transition in which both clips keep their rects and only their ranges differ: the
 * first gets (0, its duration) and the second (its duration, 0). Each rect falls back from the
 * output rect (first clip only) to the preview rect, then to (0, 0, getHighSlot(), getSlot()).
 * setClipRects gets null as its second rect for both clips.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;

public class TOverlap extends LinkedVisualPair {


    private TOverlap() {
    }

    public TOverlap(VisualM first, VisualM second, int length) {
        super(first, second);
        setDuration(length);
        setSources(first, second);
        attach(first, second);
    }


    @Override
    protected boolean applyTo(EnhanceVideoEditor ep) {
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        Rect preview = findFirst(true).getOutputRect();
        if (preview.isEmpty())
            preview = findFirst(true).getPreviewRect();

        if (preview.isEmpty())
            preview.set(0, 0, getHighSlot(), getSlot());

        // Paired with the reversed range set on the second clip below.
        this.getFirst().setRange9And10(0, this.getFirst().getDuration());
        this.getFirst().setClipRects(preview, null, getHighSlot(), getSlot());

        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        preview = findSecond(true).getPreviewRect();
        if (preview.isEmpty())
            preview.set(0, 0, getHighSlot(), getSlot());

        this.getSecond().setClipRects(preview, null, getHighSlot(), getSlot());
        this.getSecond().setRange9And10(this.getSecond().getDuration(), 0);
        return true;
    }


    public void setDuration(int duration) {
        // Raised to at least 300.
        defaultLength = Math.max(duration, 300);
    }


    public static final Parcelable.Creator<TOverlap> CREATOR = new Parcelable.Creator<TOverlap>() {
        public TOverlap createFromParcel(Parcel in) {
            TOverlap item = new TOverlap();
            item.restoreFromParcel(in);
            return item;
        }

        public TOverlap[] newArray(int size) {
            return new TOverlap[size];
        }
    };
}
