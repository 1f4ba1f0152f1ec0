/*
 * Mirrors TLeft. The first clip is paired with its rect shifted right by getHighSlot() plus
 * insideMoveX. The second clip is paired with its rect shifted left by the same amount and with
 * its resting rect. insideMoveX is nonzero only when the first clip has mode 2, an empty border
 * rect, and a rect covering (0, 0, getHighSlot(), getSlot()). That rect is passed through
 * M.fitInsideFraction, written back, and read again after onEditorUpdate.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;

public class TRight extends LinkedVisualPair {


    private TRight() {
    }

    public TRight(VisualM first, VisualM second, int length) {
        super(first, second);
        setDuration(length);
        setSources(first, second);
        attach(first, second);
    }

    @Override
    protected boolean applyTo(EnhanceVideoEditor ep) {
        VisualM vo = findFirst(true);
        int insideMoveX = 0;
        Rect outputeRect = vo.getOutputRect();
        Rect previewRect = new Rect();
        if (outputeRect.isEmpty()) {
            outputeRect = vo.getPreviewRect();
        }

        if (vo.getMode() == 2 && vo.getBorderRect().isEmpty()) {
            Rect projectSize = new Rect(0, 0, getHighSlot(), getSlot());
            if (outputeRect.contains(projectSize)) {
                M.fitInsideFraction(vo.getHighSlot(), vo.getSlot(), getHighSlot(), getSlot(), outputeRect);
                this.getFirst().setRects(outputeRect, outputeRect);
                this.getFirst().onEditorUpdate(getHighSlot(), getSlot(), ep);
                outputeRect = this.getFirst().getOutputRect();
                // A refitted output rect starting at -40 gives an insideMoveX of 40.
                insideMoveX = Math.abs(outputeRect.left);
            }
        }

        if (outputeRect.isEmpty())
            outputeRect.set(0, 0, getHighSlot(), getSlot());

        Rect outputRightSide = new Rect(outputeRect);
        // With getHighSlot() at 720 and a rect of (-40,0,760,1280), an insideMoveX of 40 gives
        // (720,0,1520,1280).
        outputRightSide.offset(getHighSlot() + insideMoveX, 0);
        this.getFirst().setClipRects(outputeRect, outputRightSide, getHighSlot(), getSlot());
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        vo = findSecond(true);
        previewRect = vo.getPreviewRect();

        if (vo.getMode() == 2 && vo.getBorderRect().isEmpty()) {
            Rect projectSize = new Rect(0, 0, getHighSlot(), getSlot());
            if (previewRect.contains(projectSize)) {
                M.fitInsideFraction(vo.getHighSlot(), vo.getSlot(), getHighSlot(), getSlot(), previewRect);
                this.getSecond().setRects(previewRect, previewRect);
                // Emptying the rect routes the second clip to the full-area case below, after its
                // rects are set.
                previewRect.setEmpty();
            }
        }

        if (previewRect.isEmpty()) {
            outputeRect = new Rect(0, 0, getHighSlot(), getSlot());
            previewRect.set(outputeRect);
        } else {
            outputeRect = new Rect(previewRect);
        }
        // The two shifts together: with 720 and 40, (0,0,720,1280) starts at (-760,0,-40,1280) and
        // ends at (0,0,720,1280).
        previewRect.offset(-getHighSlot(), 0);
        previewRect.offset(-insideMoveX, 0);
        this.getSecond().setClipRects(previewRect, outputeRect, getHighSlot(), getSlot());
        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        return true;
    }

    public void setDuration(int duration) {
        // Raised to at least 300.
        defaultLength = Math.max(duration, 300);
    }

    public static final Parcelable.Creator<TRight> CREATOR = new Parcelable.Creator<TRight>() {
        public TRight createFromParcel(Parcel in) {
            TRight item = new TRight();
            item.restoreFromParcel(in);
            return item;
        }
        public TRight[] newArray(int size) {
            return new TRight[size];
        }
    };
}
