/*
 * Abstract base for parcelable timeline items. Subclasses supply the start/end range, while this
 * class keeps an index, a length and a changed flag; setLength and subclass setters raise the flag
 * and clearChanged lowers it.
 */
package com.rd.veuisdk.model;

import android.os.Parcelable;

import com.rd.veuisdk.config.Defaults;

abstract public class ICommon implements Parcelable {

    /**
     * Stays -1 until setIndex assigns a position.
     */
    public int index = -1;

    protected int length = Defaults.DEFAULT_LENGTH;

    protected boolean changed = false;

    public abstract void setRange(long start, long end);

    public abstract long getStart();

    public abstract long getEnd();

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLength(int length) {
        this.length = length;
        markChanged();
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public void clearChanged() {
        changed = false;
    }

    public void markChanged() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

}
