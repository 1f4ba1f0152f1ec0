// Stand-in for the native editing engine (libRdBase, libRdVECore, libRdVECoreImpl) under Robolectric.
package natives.xpk;

import com.rd.xpk.editor.modal.M;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native side of a media item (libRdVECore): keeps the key/value slots, byte
 * slots and arrays that the Java hands it, as the native instance would.
 */
@Implements(M.class)
public class ShadowM {
    private static final AtomicLong nextPointer = new AtomicLong(1);

    @RealObject
    private M realItem;
    private final Map<Integer, Long> values = new HashMap<>();
    private final Map<Integer, byte[]> bytes = new HashMap<>();
    private final Map<Integer, List<Long>> arrays = new HashMap<>();

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(M source) {
        if (source != null) {
            ShadowM from = Shadow.extract(source);
            values.putAll(from.values);
            bytes.putAll(from.bytes);
            for (Map.Entry<Integer, List<Long>> e : from.arrays.entrySet()) {
                arrays.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
        ReflectionHelpers.setField(realItem, "nativePtr", nextPointer.getAndIncrement());
    }

    @Implementation
    protected void native_finalize() {
        values.clear();
        bytes.clear();
        arrays.clear();
        ReflectionHelpers.setField(realItem, "nativePtr", 0L);
    }

    @Implementation
    protected long native_getLong(int key) {
        Long v = values.get(key);
        return v == null ? 0 : v;
    }

    @Implementation
    protected int native_getInteger(int key) {
        return (int) native_getLong(key);
    }

    @Implementation
    protected void native_setData(int key, int value) {
        values.put(key, (long) value);
    }

    @Implementation
    protected void native_setData(int key, long value) {
        values.put(key, value);
    }

    @Implementation
    protected int native_setData(int key, byte[] data) {
        if (data == null) {
            bytes.remove(key);
        } else {
            bytes.put(key, data.clone());
        }
        return 0;
    }

    @Implementation
    protected byte[] native_getByteArray(int key) {
        byte[] data = bytes.get(key);
        return data == null ? null : data.clone();
    }

    /** An index outside the array appends. */
    @Implementation
    protected void native_setArrayData(int what, int index, long value) {
        List<Long> array = arrays.get(what);
        if (array == null) {
            array = new ArrayList<>();
            arrays.put(what, array);
        }
        if (index >= 0 && index < array.size()) {
            array.set(index, value);
        } else {
            array.add(value);
        }
    }

    /** -1 for an index outside the array. */
    @Implementation
    protected long native_getArrayData(int what, int index) {
        List<Long> array = arrays.get(what);
        return array != null && index >= 0 && index < array.size() ? array.get(index) : -1;
    }

    @Implementation
    protected int native_getArrayDataSize(int what) {
        List<Long> array = arrays.get(what);
        return array == null ? 0 : array.size();
    }

    /** The number of entries removed, -1 when there was no such array. */
    @Implementation
    protected int native_removeArrayData(int what) {
        List<Long> array = arrays.remove(what);
        return array == null ? -1 : array.size();
    }
}
