/*
 * Sets up a vertical move transition using crop rects, where startTop is the first clip's top. The
 * first clip is paired with its rect and a copy shifted by startTop minus getSlot(). The second
 * clip is paired with its rect shifted by getSlot() minus startTop and with its unshifted rect.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;

public class TUp extends LinkedVisualPair {


    private TUp() {
    }

    public TUp(VisualM first, VisualM second, int length) {
        super(first, second);
        setDuration(length);
        setSources(first, second);
        attach(first, second);
    }


    @Override
    protected boolean applyTo(EnhanceVideoEditor ep) {
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        VisualM object = findFirst(true);
        Rect preview = object.getOutputRect();

        if (preview.isEmpty()) {
            preview = object.getPreviewRect();

            if (preview.isEmpty())
                preview.set(0, 0, object.getHighSlot(), object.getSlot());
        }

        int startTop = preview.top;
        Rect transitionRect = new Rect(preview);
        // With a top of 100 and getSlot() at 1280, the shift is -1180, so (0,100,720,1280) becomes
        // (0,-1080,720,100).
        transitionRect.offset(0, -getSlot() + startTop);
        this.getFirst().setCropRects(preview, transitionRect);
        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        preview = findSecond(true).getPreviewRect();

        if (preview.isEmpty()) {
            transitionRect = new Rect(0, 0, getHighSlot(), getSlot());
            preview = new Rect(transitionRect);
        } else {
            transitionRect = new Rect(preview);
        }

        // With the same numbers, (0,0,720,1280) becomes (0,1180,720,2460).
        preview.offset(0, getSlot() - startTop);
        this.getSecond().setCropRects(preview, transitionRect);
        return true;
    }

    public void setDuration(int duration) {
        // Raised to at least 300.
        defaultLength = Math.max(duration, 300);
    }

    public static final Parcelable.Creator<TUp> CREATOR = new Parcelable.Creator<TUp>() {
        public TUp createFromParcel(Parcel in) {
            TUp item = new TUp();
            item.restoreFromParcel(in);
            return item;
        }

        public TUp[] newArray(int size) {
            return new TUp[size];
        }
    };
}
