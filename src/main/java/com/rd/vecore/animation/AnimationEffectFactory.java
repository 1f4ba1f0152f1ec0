/*
 * Turns one effect resource into a list of timed AnimationEffects and reconciles overlapping
 * effect resources. createEffects looks up a generator registered per effect type, or builds a
 * StaticAnimation from the filter id when that id is not -1, and hands it the resource's start and
 * end times in seconds. mergeEffects groups resources by filter id or effect type and rewrites
 * their time ranges so that a later resource in the input list trims earlier groups. The static
 * matrix is scratch state shared with the generators in this package.
 */
package com.rd.vecore.animation;

import android.graphics.Matrix;
import android.util.SparseArray;

import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.ObjectHolder;
import com.rd.vecore.models.layer.EffectResource;
import com.rd.xpk.editor.modal.AnimationEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class AnimationEffectFactory {
    /**
     * Scratch matrix shared by every generator in the package; AwakeAnimation resets it before
     * each use, so no state carries over between calls.
     */
    static Matrix matrix = new Matrix();
    /**
     * Filled once by the static block below, so each effect type has a single generator instance
     * and any fields on it are shared by all calls.
     */
    private static Map<EffectType, EffectGenerator> generators = new HashMap<EffectType, EffectGenerator>();

    static {
        register(EffectType.AWAKENE, new AwakeAnimation());
        register(EffectType.HEARTBEAT, new HeartbeatAnimation());
        register(EffectType.TREMBLE, new TrembleAnimation());
        register(EffectType.SPOTLIGHT, new SpotlightAnimation());
    }

    private static void register(EffectType type, EffectGenerator generator) {
        generators.put(type, generator);
    }

    /**
     * Returns null, not an empty list, when no generator applies or when start is not before end.
     * A filter id other than -1 always takes the StaticAnimation path, even if an effect type is
     * also set; a null type with id -1 returns null.
     */
    public static List<AnimationEffects> createEffects(EffectResource editor) {
        List<AnimationEffects> ret = null;
        if (editor.getEffectType() != null && editor.getFilterId() == -1) {
            EffectGenerator generator = generators.get(editor
                    .getEffectType());
            if (editor.getTimeStart() < editor.getTimeEnd() && generator != null) {
                ret = generator.generate(editor.getTimeStart(),
                        editor.getTimeEnd(), editor);
            }
        } else if (editor.getFilterId() != -1) {
            // A new instance per call because the generator carries the filter id as its animation
            // type.
            EffectGenerator generator = new StaticAnimation(
                    editor.getFilterId()
            );
            if (editor.getTimeStart() < editor.getTimeEnd()) {
                ret = generator.generate(editor.getTimeStart(),
                        editor.getTimeEnd(), editor);
            }
        }
        return ret;
    }

    public interface EffectGenerator {
        List<AnimationEffects> generate(float startTime,
                                             float endTime, ObjectHolder resource);
    }

    /**
     * Groups effects by filter id, or by effect type ordinal when the id is -1, and resolves
     * overlaps. Returns false and leaves dst untouched for fewer than two effects. Filter ids and
     * ordinals are grouped separately, so an id equal to an ordinal still forms its own group.
     */
    public static boolean mergeEffects(List<EffectResource> dst, List<EffectResource> src) {
        if (src.size() <= 1) {
            return false;
        }

        int len = src.size();
        SparseArray<List<EffectResource>> holders = new SparseArray<List<EffectResource>>();
        SparseArray<List<EffectResource>> typedHolders = new SparseArray<List<EffectResource>>();
        // Only the first resource of each group opens a list; later members are consumed by the
        // inner scan, and their own outer pass finds the list already present and does nothing.
        for (int i = 0; i < len; i++) {
            EffectResource e1 = src.get(i);
            List<EffectResource> list0 = null;
            SparseArray<List<EffectResource>> groups;
            int key;
            // Resources with a filter id, or without a type, are keyed by filter id; the rest are
            // keyed by the type's ordinal in a separate array.
            if (e1.getEffectType() == null || e1.getFilterId() != -1) {
                key = e1.getFilterId();
                groups = holders;
                list0 = groups.get(key);
            } else {
                key = e1.getEffectType().ordinal();
                groups = typedHolders;
                list0 = groups.get(key);
            }

            if (list0 == null) {
                list0 = new ArrayList<EffectResource>();
                groups.append(key, list0);
                list0.add(e1);
                // Scans only later entries, so a resource can trim groups opened before it but
                // never the other way round; input order decides which one wins.
                for (int j = i + 1; j < src.size(); j++) {
                    EffectResource e2 = src.get(j);
                    if (e2.getEffectType() == e1.getEffectType()
                            && e2.getFilterId() == e1.getFilterId()) {
                        // A disjoint resource is appended as a new EffectResource built from e2;
                        // an overlapping one is merged with every entry in the group, and entries
                        // the merged range fully covers are dropped before it is appended.
                        if (!e2.overlapsAny(list0)) {
                            list0.add(new EffectResource(e2));
                        } else {// merge
                            EffectResource e3 = new EffectResource(e2);
                            e3.mergeAll(list0);
                            ListIterator<EffectResource> iterator = list0
                                    .listIterator();
                            while (iterator.hasNext()) {
                                EffectResource e4 = iterator.next();
                                if (e3.covers(e4)) {//e3合并了所有e4
                                    iterator.remove();
                                }
                            }
                            list0.add(e3);
                        }
                    } else {
                        ListIterator<EffectResource> listIterator = list0
                                .listIterator();
                        while (listIterator.hasNext()) {
                            EffectResource e3 = listIterator.next();
                            if (e2.covers(e3)) {// e2中包含了e3
                                listIterator.remove();
                            } else if (e3.covers(e2)) {// e3中包含了e2;说明e3包含的effect效果在被覆盖
                                listIterator.remove();
                                if (e3.getTimeStart() < e2.getTimeStart()) {
                                    EffectResource e4 = new EffectResource(e3.getFilterId(), e3.getEffectType(), e3.getTimeStart(), e2
                                            .getTimeStart(), e3.getResourceStore());
                                    // ListIterator.add inserts before the cursor, so the new
                                    // pieces are not visited again in this pass.
                                    listIterator.add(e4);
                                }
                                if (e2.getTimeEnd() < e3.getTimeEnd()) {
                                    EffectResource e4 = new EffectResource(e3.getFilterId(), e3.getEffectType(), e2.getTimeEnd(),
                                            e3.getTimeEnd(), e3.getResourceStore());
                                    listIterator.add(e4);
                                }
                            } else {
                                if (e2.overlaps(e3)) {
                                    if (e3.getTimeEnd() > e2.getTimeStart() && e3.getTimeStart() < e2.getTimeStart()) {
                                        e3.setTimeEnd(e2.getTimeStart());
                                    } else if (e3.getTimeStart() < e2.getTimeEnd() && e3.getTimeStart() > e2.getTimeStart()) {
                                        e3.setTimeStart(e2.getTimeEnd());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Merges the two groupings by ascending key, since SparseArray keeps its keys sorted. On
        // equal keys the filter-id group comes first: filter-id keys {3} and type keys {1,3}
        // append in the order type 1, filter 3, type 3.
        len = holders.size();
        int typedLen = typedHolders.size();
        for (int i = 0, j = 0; i < len || j < typedLen; ) {
            List<EffectResource> list;
            if (j >= typedLen || (i < len && holders.keyAt(i) <= typedHolders.keyAt(j))) {
                list = holders.valueAt(i++);
            } else {
                list = typedHolders.valueAt(j++);
            }
            dst.addAll(list);
        }
        return true;
    }
}
