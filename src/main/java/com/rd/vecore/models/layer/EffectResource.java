/*
 * Describes an effect or filter applied over a time range, identified by effect type and filter
 * id, with optional extra arguments. When the first extra argument is an ObjectHolder it becomes
 * the resource store, and setObject and getObject forward to it. Ranges can be tested for overlap
 * and containment, and an entry can absorb the range of another entry with the same type and
 * filter.
 */
package com.rd.vecore.models.layer;

import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.ObjectHolder;

import java.util.Arrays;
import java.util.List;

/**
 * 特效/滤镜部分
 */
public final class EffectResource implements ObjectHolder {
    private EffectType effectType;

    private int filterId = -1;

    private float timeStart;

    private float timeEnd;

    private ObjectHolder resourceStore;

    private Object[] extraArgs;


    private EffectResource() {
    }

    public Object[] getExtraArgs() {
        return extraArgs;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public int getFilterId() {
        return filterId;
    }

    public float getTimeStart() {
        return timeStart;
    }


    public float getTimeEnd() {
        return timeEnd;
    }

    public ObjectHolder getResourceStore() {
        return resourceStore;
    }

    public void setTimeStart(float timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(float timeEnd) {
        this.timeEnd = timeEnd;
    }

    public EffectResource(int filterId, EffectType effectType, float timeStart, float timeEnd, Object... object) {
        this.filterId = filterId;
        this.effectType = effectType;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.extraArgs = object;
        // Only the first argument is examined; instanceof is already false for null.
        if (object != null && object.length > 0) {
            if (object[0] != null && object[0] instanceof ObjectHolder) {
                this.resourceStore = (ObjectHolder) object[0];
            }
        }
    }

    public EffectResource(EffectInfo info) {
        // Built from an EffectInfo, there are no extra arguments and no resource store.
        this.filterId = info.getFilterId();
        this.effectType = info.getType();
        this.timeStart = info.getStartTime();
        this.timeEnd = info.getEndTime();
    }

    public EffectResource(EffectResource e) {
        // The delegated varargs call passes no arguments, so the copy gets an empty extraArgs
        // array and no resource store.
        this(e.getFilterId(), e.getEffectType(), e.getTimeStart(), e.getTimeEnd());
    }

    public EffectResource copy() {
        // Unlike the copy constructor, this keeps the resource store and extra arguments, sharing
        // the same holder and array with the source.
        EffectResource me = new EffectResource();
        me.effectType = this.effectType;
        me.filterId = this.filterId;
        me.timeStart = this.timeStart;
        me.timeEnd = this.timeEnd;
        me.resourceStore = this.resourceStore;
        me.extraArgs = this.extraArgs;
        return me;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * 判断是否重叠
     */
    public boolean overlaps(EffectResource e) {
        // Uses strict comparisons, so ranges that only touch, such as [0,2] and [2,4], do not
        // overlap.
        return timeStart < e.getTimeEnd() && timeEnd > e.getTimeStart();
    }

    public boolean overlapsAny(List<EffectResource> effectList) {
        // An empty list gives false.
        for (EffectResource effectResource : effectList) {
            if (this.overlaps(effectResource)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 与同类型、同滤镜的特效合并时间范围
     *
     * @return 未合并时为 true
     */
    public boolean mergeWith(EffectResource r) {
        // The result reads inverted: a match returns false and a mismatch returns true. On a match
        // this range widens to span both, e.g. [2,5] with [1,3] becomes [1,5]. Disjoint ranges are
        // joined too, so [0,1] with [4,5] becomes [0,5], gap included.
        if (r.getEffectType() == this.getEffectType() && r.getFilterId() == this.getFilterId()) {
            if (r.getTimeStart() < this.timeStart) {
                this.timeStart = r.getTimeStart();
            }
            if (r.getTimeEnd() > this.timeEnd) {
                this.timeEnd = r.getTimeEnd();
            }
            return false;
        }
        return true;
    }

    /**
     * Every matching entry still widens this range; the result is true when at least one entry
     * differed in type or filter id.
     */
    public boolean mergeAll(List<EffectResource> range) {
        boolean isMerge = false;
        for (EffectResource resource : range) {
            if (mergeWith(resource)) {
                isMerge = true;
            }
        }
        return isMerge;
    }

    public boolean covers(EffectResource r) {
        // The first test compares this range with itself, so only a non-empty range can cover.
        // Bounds are inclusive, e.g. [1,5] covers both [1,5] and [2,3].
        if (this.timeStart < timeEnd && this.timeStart <= r.getTimeStart() && this.timeEnd >= r.getTimeEnd()) {
            return true;
        }
        return false;
    }


    @Override
    public void setObject(Object object) {
        // Without a store, set values are dropped and getObject returns null.
        if (resourceStore != null) {
            resourceStore.setObject(object);
        }
    }

    @Override
    public Object getObject() {
        if (resourceStore != null) {
            return resourceStore.getObject();
        } else {
            return null;
        }
    }


    @Override
    public String toString() {
        return "EffectResource{" +
                "mEffectType=" + effectType +
                ", nFilterId=" + filterId +
                ", mTimeStart=" + timeStart +
                ", mTimeEnd=" + timeEnd +
                ", mResourceStore=" + resourceStore +
                ", extraArgs=" + Arrays.toString(extraArgs) +
                '}';
    }

}
