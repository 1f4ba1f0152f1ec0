/*
 * Builds a blink transition in which each clip of the pair that is an ImageObject is filled with a
 * single pixel of one solid color. The constructor sets the duration, writes the pixel into both
 * images and then links the pair. applyTo crops both clips to (0, 0, getHighSlot(), getSlot()) and
 * sets no rotation.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.LinkedVisualPair;
import com.rd.xpk.editor.modal.VisualM;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TBlinkWhite extends LinkedVisualPair {

    /**
     * Order matters here. setDuration needs getFirst() and getSecond(), which exist only after
     * super runs, and attach runs last, after the pixel data and resetIds.
     */
    protected TBlinkWhite(VisualM first, VisualM second, int length, int color) {
        super(first, second);
        setSourcesWithOption(first, second, true);
        setDuration(length);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).rewind();
        buffer.putInt(color);
        // Little-endian order puts the low byte first. So 0xffffffff gives ff ff ff ff, and
        // 0xff000000 gives 00 00 00 ff.
        byte pixel[] = buffer.array();

        if (getFirst() instanceof ImageObject) {
            ImageObject imageObject = (ImageObject) getFirst();
            imageObject.setImageData(pixel, 1, 1);
        }

        if (getSecond() instanceof ImageObject) {
            ImageObject imageObject2 = (ImageObject) getSecond();
            imageObject2.setImageData(pixel, 1, 1);
        }
        resetIds();
        attach(first, second);
    }

    public TBlinkWhite(VisualM first, VisualM second, int length) {
        this(first, second, length, 0xffffffff);
    }

    protected TBlinkWhite() {
    }

    @Override
    public boolean applyTo(EnhanceVideoEditor ep) {
        Rect rectOut = new Rect(0, 0, getHighSlot(), getSlot());
        this.getFirst().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        // The two clips get mirrored ranges: (first duration, 0) for the first and (0, second
        // duration) for the second.
        this.getFirst().setRange9And10(this.getFirst().getDuration(), 0);
        this.getFirst().setCropRects(rectOut, null);
        this.getFirst().setRects(null, null);
        this.getFirst().setRotation(0);

        this.getSecond().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        this.getSecond().setCropRects(rectOut, null);
        this.getSecond().setRange9And10(0, this.getSecond().getDuration());
        this.getSecond().setRotation(0);
        this.getSecond().setRects(null, null);
        return true;
    }

    public void setDuration(int duration) {
        // Only defaultLength is floored at 300. Each image gets half of the raw value, so 200
        // gives a defaultLength of 300 but images of 100 each.
        defaultLength = Math.max(duration, 300);

        if (getFirst() instanceof ImageObject)
            ((ImageObject) getFirst()).setLength(duration / 2);

        if (getSecond() instanceof ImageObject)
            ((ImageObject) getSecond()).setLength(duration / 2);
    }


    public static final Parcelable.Creator<TBlinkWhite> CREATOR = new Parcelable.Creator<TBlinkWhite>() {
        public TBlinkWhite createFromParcel(Parcel in) {
            TBlinkWhite item = new TBlinkWhite();
            item.restoreFromParcel(in);
            return item;
        }

        public TBlinkWhite[] newArray(int size) {
            return new TBlinkWhite[size];
        }
    };
}
