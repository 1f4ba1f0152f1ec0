package com.rd.xpk.editor.modal;

import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * Base for objects that link two visuals, keeping trimmed copies of both.
 */
public abstract class LinkedVisualPair extends M implements EditorListener {
    /**
     * Length reported by getDuration and getLength until the pair is synced, and the upper bound
     * used when trimming both copies.
     */
    protected int defaultLength = 0;
    private boolean synced;
    /**
     * The trimmed copy owned by this object; released and finalized together with it and written
     * to the parcel, unlike the source.
     */
    private VisualM firstVisual;
    /**
     * Set only by the two-argument constructor and never parcelled, so after a restore the lookup
     * falls back to the editor by the copy's id.
     */
    private VisualM firstSource;
    private VisualM secondVisual;
    private VisualM secondSource;

    protected LinkedVisualPair() {
    }

    protected LinkedVisualPair(VisualM first, VisualM second) {
        firstSource = first;
        secondSource = second;
    }

    /**
     * Returns the first visual. When {@code source} is set, the given source or the editor's
     * object with the copy's id is preferred.
     *
     * @param source whether to prefer the source visual
     * @return the first visual
     */
    private VisualM resolveFirst(boolean source, EnhanceVideoEditor se) {
        // Without a source or an editor match this still returns the copy, so callers get the copy
        // rather than null when nothing live is found.
        if (source) {
            if (firstSource != null) {
                return firstSource;
            } else {
                M copy = firstVisual;
                if (copy != null && se != null) {
                    VisualM live = (VisualM) se.getMediaById(copy.getId());
                    if (live != null) {
                        return live;
                    }
                }
            }
        }
        return firstVisual;
    }

    /**
     * Returns the second visual. When {@code fromBucket} is set, the given source or the editor's
     * object with the copy's id is preferred.
     *
     * @param fromBucket whether to prefer the source visual
     * @return the second visual
     */
    private VisualM resolveSecond(boolean fromBucket, EnhanceVideoEditor se) {
        if (fromBucket) {
            if (secondSource != null) {
                return secondSource;
            } else {
                M copy = secondVisual;
                if (copy != null && se != null) {
                    VisualM live = (VisualM) se.getMediaById(copy.getId());
                    if (live != null) {
                        return live;
                    }
                }
            }
        }
        return secondVisual;
    }


    /**
     * Trims the copies and applies them to the editor.
     */
    private boolean prepare(EnhanceVideoEditor se) {
        trimToFit(se);
        return applyTo(se);
    }

    @Override
    public int getDuration() {
        // Before the first successful prepare the copy may be untrimmed, so the fixed default is
        // reported instead of its duration.
        return firstVisual != null && synced ? firstVisual.getDuration() : defaultLength;
    }

    @Override
    public void onEditorUpdate(int hi, int hj, EnhanceVideoEditor editor) {
        synchronized (this) {
            synchronized (this) {
                // A slot value of 0 counts as unset, so the first assignment of either slot does
                // not force a re-prepare; only a change away from a non-zero value does.
                if ((hi != getHighSlot() && getHighSlot() != 0) ||
                        (hj != getSlot() && getSlot() != 0)) {
                    synced = false;
                }
                setHighSlot(hi);
                setSlot(hj);
                if (!synced) {
                    // A failed apply leaves synced false, so preparation is retried on the next
                    // update.
                    synced = prepare(editor);
                }
                // Index 0 carries the first copy and index 1 the second; a missing copy is passed
                // as a 0 pointer.
                native_setArrayData(2, 0, firstVisual == null ? 0 : firstVisual.nativePtr);
                native_setArrayData(2, 1, secondVisual == null ? 0 : secondVisual.nativePtr);
            }
        }
    }

    @Override
    protected void restoreFromParcel(Parcel in) {
        super.restoreFromParcel(in);
        // Read order must match writeToParcel exactly: synced byte, default length, then a
        // presence byte before each visual.
        synced = in.readByte() == 1;
        defaultLength = in.readInt();
        if (in.readByte() == 1)
            firstVisual = in.readParcelable(ImageObject.class.getClassLoader());
        if (in.readByte() == 1)
            secondVisual = in.readParcelable(ImageObject.class.getClassLoader());
    }

    /**
     * Trims the copied visuals so that they fit the default length and the neighbouring linked
     * objects, then shortens the longer one to the length of the shorter one.
     *
     * @param mEditor the editor used to look up the live objects
     */
    protected void trimToFit(EnhanceVideoEditor mEditor) {
        if (firstVisual != null) {
            VisualM vi = resolveFirst(true, mEditor);
            // Throws if the first copy exists but resolve returns null, since vi is dereferenced
            // without a check.
            LinkedVisualPair bt = (LinkedVisualPair) mEditor.getMediaById(vi.getTypeIndex());
            int leftoverDuration = bt != null ? bt.getDuration() : 0;
            int end = firstVisual.getClipEnd();
            // The clip keeps its end and grows backwards, never below 300. For example, a trimmed
            // duration of 5000, leftover of 1000 and default of 2000 give min(3700, 2000) = 2000,
            // so start = end - 2000.
            int start = end - Math.max(300, Math.min(vi.computeDuration(true) - 300 - leftoverDuration, defaultLength));
            firstVisual.setClipRange(start, end);
        }
        if (secondVisual != null) {
            VisualM vi = resolveSecond(true, mEditor);
            LinkedVisualPair bt = (LinkedVisualPair) mEditor.getMediaById(vi.getLayerType());
            int delay = 0;
            if (bt != null) {
                delay = bt.getDuration();
                // When the default, the delay and the 300 margin do not fit into the source, half
                // of the trimmed duration is used as the delay instead.
                if (defaultLength + delay + 300 > vi.getDuration()) {
                    delay = vi.computeDuration(true) / 2;
                }
            }
            int start = secondVisual.getClipStart();
            // Here the start is kept and the end moves. The 300 floor applies before the default
            // cap, so a default below 300 still wins.
            int end = start + Math.min(Math.max(300, vi.computeDuration(true) - 300 - delay), defaultLength);
            secondVisual.setClipRange(start, end);
        }
        if (firstVisual != null && secondVisual != null) {
            // The longer copy is cut to the shorter one: the first keeps its end, the second keeps
            // its start.
            if (firstVisual.getDuration() != secondVisual.getDuration()) {
                int length = Math.min(firstVisual.getDuration(), secondVisual.getDuration());
                if (firstVisual.getDuration() != length) {
                    int end = firstVisual.getClipEnd();
                    // For video the length is multiplied by the scale to turn it into source clip
                    // time, since the duration is reported after speed.
                    int start = end - (firstVisual instanceof VideoObject ? (int) (length * ((VideoObject) firstVisual).getScale()) : length);
                    firstVisual.setClipRange(start, end);
                }
                if (secondVisual.getDuration() != length) {
                    int start = secondVisual.getClipStart();
                    int end = start + (secondVisual instanceof VideoObject ? (int) (length * ((VideoObject) secondVisual).getScale()) : length);
                    secondVisual.setClipRange(start, end);
                }
            }
        }
    }

    /**
     * Stores clones of the two given sources.
     *
     * @param firstSource  the first source
     * @param secondSource the second source
     */
    protected void setSources(VisualM firstSource, VisualM secondSource) {
        setSourcesWithOption(firstSource, secondSource, false);
    }

    /**
     * Stores clones of the two given sources, or blank images carrying their ids.
     *
     * @param firstSource  the first source
     * @param secondSource the second source
     * @param staticImage  whether to use blank images instead of clones
     */
    protected void setSourcesWithOption(VisualM firstSource, VisualM secondSource, boolean staticImage) {
        // Throws on a null source, because its id is read right after. Video sources are copied
        // with the VideoObject copy constructor so the reversed flag is kept.
        firstVisual = staticImage ? new ImageObject() :
                firstSource instanceof VideoObject ? new VideoObject((VideoObject) firstSource) :
                        (VisualM) firstSource.copyItem();
        // Copying the id lets resolveFirst find the live object in the editor later.
        firstVisual.setId(firstSource.getId());

        this.secondVisual = staticImage ? new ImageObject() :
                secondSource instanceof VideoObject ? new VideoObject((VideoObject) secondSource) :
                        (VisualM) secondSource.copyItem();
        this.secondVisual.setId(secondSource.getId());

        if (!staticImage) {
            this.firstVisual.setAnimationType(AnimationType.MO_ANIMATION_TYPE_MOVE);
            this.secondVisual.setAnimationType(AnimationType.MO_ANIMATION_TYPE_MOVE);
        }
    }

    /**
     * Returns the first visual without an editor.
     *
     * @param source whether to prefer the source visual
     * @return the first visual
     */
    protected VisualM findFirst(boolean source) {
        return resolveFirst(source, null);
    }

    /**
     * Links this object to the two given visuals.
     *
     * @param first  the first visual
     * @param second the second visual
     */
    protected void attach(VisualM first, VisualM second) {
        first.setPivotTransform(this);
        second.setTransform(this);
    }

    /**
     * Applies the prepared visuals using the given editor.
     *
     * @param engine the editor
     * @return the new synced state
     */
    protected abstract boolean applyTo(EnhanceVideoEditor engine);

    /**
     * Returns the second visual without an editor.
     *
     * @param source whether to prefer the source visual
     * @return the second visual
     */
    protected VisualM findSecond(boolean source) {
        return resolveSecond(source, null);
    }

    @Override
    public M copyItem() {
        // Always throws; a pair cannot be cloned.
        throw new RuntimeException("Not support!");
    }

    @Override
    public int getLength() {
        return firstVisual != null && synced ? firstVisual.getDuration() : defaultLength;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (firstVisual != null) {
            firstVisual.finalize();
            firstVisual = null;
        }
        if (secondVisual != null) {
            secondVisual.finalize();
            secondVisual = null;
        }
    }

    @Override
    protected int getType() {
        // Each call assigns the identity hash as the id, overwriting any previous id.
        setId(hashCode());
        return 0;
    }

    @Override
    public void release() {
        super.release();
        if (firstVisual != null) {
            firstVisual.release();
            firstVisual = null;
        }
        if (secondVisual != null) {
            secondVisual.release();
            secondVisual = null;
        }
    }

    /**
     * Returns the current first visual.
     *
     * @return the first visual
     */
    protected VisualM getFirst() {
        return findFirst(false);
    }

    /**
     * Returns the current second visual.
     *
     * @return the second visual
     */
    protected VisualM getSecond() {
        return findSecond(false);
    }

    protected void resetIds() {
        if (firstVisual != null) {
            firstVisual.setId(firstVisual.hashCode());
        }
        if (secondVisual != null) {
            // Each copy receives an id derived from its own hash.
            secondVisual.setId(secondVisual.hashCode());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.synced ? 1 : 0));
        dest.writeInt(this.defaultLength);
        // The presence byte allows a null visual; restoreFromParcel only reads a parcelable when
        // it finds 1.
        if (firstVisual != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.firstVisual, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (secondVisual != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.secondVisual, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

}
