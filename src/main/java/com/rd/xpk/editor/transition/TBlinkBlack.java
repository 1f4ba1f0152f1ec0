/*
 * Blink transition that passes 0xff000000 as the fill color and otherwise reuses TBlinkWhite,
 * including applyTo, setDuration and parceling.
 */
package com.rd.xpk.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.VisualM;

public class TBlinkBlack extends TBlinkWhite {


    public TBlinkBlack(VisualM first, VisualM second, int length) {
        super(first, second, length, 0xff000000);
    }

    /**
     * Used only by CREATOR, before state is restored from the parcel.
     */
    private TBlinkBlack() {
    }

    public static final Parcelable.Creator<TBlinkBlack> CREATOR = new Parcelable.Creator<TBlinkBlack>() {
        public TBlinkBlack createFromParcel(Parcel in) {
            TBlinkBlack item = new TBlinkBlack();
            item.restoreFromParcel(in);
            return item;
        }

        public TBlinkBlack[] newArray(int size) {
            return new TBlinkBlack[size];
        }
    };

}
