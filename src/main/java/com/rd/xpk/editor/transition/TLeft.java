/*
 * Sets up a horizontal move transition. The first clip is paired with its rect shifted left by
 * getHighSlot() plus an extra inset. The second clip is paired with its rect shifted right by the
 * same amount and with its resting rect. The inset, insideMoveX, is set only when the first clip
 * has mode 2, an empty border rect, and a rect covering all of (0, 0, getHighSlot(), getSlot()).
 * In that case the rect is passed through M.fitInsideFraction and written back before use.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;

public class TLeft extends LinkedVisualPair {


    private TLeft() {
    }

    public TLeft(VisualM first, VisualM second, int length) {
        super(first, second);
        setDuration(length);
        setSources(first, second);
        attach(first, second);
    }


    @Override
    protected boolean applyTo(EnhanceVideoEditor ep) {
        VisualM vo = findFirst(true);
        Rect outputeRect = vo.getOutputRect();
        Rect previewRect;

        int insideMoveX = 0;
        if (outputeRect.isEmpty()) {
            outputeRect = vo.getPreviewRect();
        }
        if (vo.getMode() == 2 && vo.getBorderRect().isEmpty()) {
            Rect projectSize = new Rect(0, 0, getHighSlot(), getSlot());
            if (outputeRect.contains(projectSize)) {
                M.fitInsideFraction(vo.getHighSlot(), vo.getSlot(), getHighSlot(), getSlot(), outputeRect);
                this.getFirst().setRects(outputeRect, outputeRect);
                // onEditorUpdate must run before the output rect is read again, because
                // insideMoveX comes from that rect's left edge.
                this.getFirst().onEditorUpdate(getHighSlot(), getSlot(), ep);
                outputeRect = this.getFirst().getOutputRect();
                insideMoveX = Math.abs(outputeRect.left);
            }
        }

        if (outputeRect.isEmpty())
            outputeRect.set(0, 0, getHighSlot(), getSlot());

        Rect outputLeftSide = new Rect(outputeRect);
        // With getHighSlot() at 720 and a rect of (-40,0,760,1280), insideMoveX is 40 and the
        // target is (-800,0,0,1280).
        outputLeftSide.offset(-getHighSlot(), 0);
        outputLeftSide.offset(-insideMoveX, 0);
        this.getFirst().setClipRects(outputeRect, outputLeftSide, getHighSlot(), getSlot());
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);

        vo = findSecond(true);
        previewRect = vo.getPreviewRect();
        if (vo.getMode() == 2 && vo.getBorderRect().isEmpty()) {
            Rect projectSize = new Rect(0, 0, getHighSlot(), getSlot());
            if (previewRect.contains(projectSize)) {
                M.fitInsideFraction(vo.getHighSlot(), vo.getSlot(), getHighSlot(), getSlot(), previewRect);
                this.getSecond().setRects(previewRect, previewRect);
                // Emptying the rect sends the second clip into the full-area branch below, after
                // its rects have been written.
                previewRect.setEmpty();
            }
        }

        if (previewRect.isEmpty()) {
            // Starts insideMoveX to the right. With 720 and 40 it becomes (40,0,760,1280), then
            // (760,0,1480,1280) after the shift below, and it ends at (0,0,720,1280).
            previewRect.set(insideMoveX, 0, getHighSlot() + insideMoveX, getSlot());
            outputeRect = new Rect(0, 0, getHighSlot(), getSlot());
        } else {
            outputeRect = new Rect(previewRect);
            previewRect.offset(insideMoveX, 0);
        }

        previewRect.offset(getHighSlot(), 0);

        this.getSecond().setClipRects(previewRect, outputeRect, getHighSlot(), getSlot());
        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        return true;
    }

    /**
     * Raised to at least 300.
     */
    public void setDuration(int duration) {
        defaultLength = Math.max(duration, 300);
    }


    public static final Parcelable.Creator<TLeft> CREATOR = new Parcelable.Creator<TLeft>() {
        public TLeft createFromParcel(Parcel in) {
            TLeft item = new TLeft();
            item.restoreFromParcel(in);
            return item;
        }

        public TLeft[] newArray(int size) {
            return new TLeft[size];
        }
    };
}
