/*
 * Sets up a vertical move transition between two visuals. The first clip is paired with its rect
 * and a copy shifted so that its top sits at getSlot(). The second clip is paired with its rect
 * shifted up by that same distance and with its unshifted rect, so both clips move by one offset.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;

public class TDown extends LinkedVisualPair {


    private TDown() {
    }

    public TDown(VisualM first, VisualM second, int length) {
        super(first, second);
        setDuration(length);
        setSources(first, second);
        attach(first, second);
    }


    @Override
    public boolean applyTo(EnhanceVideoEditor ep) {
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        VisualM object = findFirst(true);
        Rect preview = object.getOutputRect();
        if (preview.isEmpty()) {
            preview = object.getPreviewRect();
            if (preview.isEmpty())
                preview.set(0, 0, getHighSlot(), getSlot());
        }

        int startTop = preview.top;
        Rect transitionRect = new Rect(preview);
        // With getSlot() at 1280 and a top of 100, the offset is 1180, which moves
        // (0,100,720,1180) to (0,1280,720,2360).
        transitionRect.offset(0, getSlot() - startTop);

        this.getFirst().setClipRects(preview, transitionRect, getHighSlot(), getSlot());
        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        preview = findSecond(true).getPreviewRect();
        if (preview.isEmpty()) {
            transitionRect = new Rect(0, 0, getHighSlot(), getSlot());
            preview = new Rect(transitionRect);
        } else {
            transitionRect = new Rect(preview);
        }

        // Reuses startTop from the first clip. With a top of 100 and getSlot() at 1280,
        // (0,0,720,1280) becomes (0,-1180,720,100).
        preview.offset(0, -getSlot() + startTop);
        this.getSecond().setClipRects(preview, transitionRect, getHighSlot(), getSlot());
        return true;
    }

    public void setDuration(int duration) {
        // Values below 300 are raised to 300.
        defaultLength = Math.max(duration, 300);
    }


    public static final Parcelable.Creator<TDown> CREATOR = new Parcelable.Creator<TDown>() {
        public TDown createFromParcel(Parcel in) {
            TDown item = new TDown();
            item.restoreFromParcel(in);
            return item;
        }

        public TDown[] newArray(int size) {
            return new TDown[size];
        }
    };
}
