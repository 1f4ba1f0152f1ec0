/*
 * Fluent writer over an android Parcel that the instance obtains at creation and owns. Primitive
 * writes append straight to the parcel, while writeObject prefixes each value with an int type
 * code and recurses through lists, maps, sparse arrays and object arrays. Containers write -1 for
 * null, otherwise their count followed by their elements. toBytes marshals everything written so
 * far, and release recycles the parcel, so it must be the last call.
 */
package com.rd.xpk.editor.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.SparseArray;

import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings ("WeakerAccess")
public final class ParcelWriter {
    
    // Owned by this writer; it is invalid after release.
    private Parcel parcel;
    
    private ParcelWriter () {
        parcel = Parcel.obtain();
    }
    
    // Writes -1 for a null array, else the length and then each entry through writeCharSequence;
    // {"a", null} gives 2, (1,"a"), (1,null).
    private void writeCharSequenceArray (CharSequence[] c) {
        if (c != null) {
            int N = c.length;
            writeInt(N);
            for (int i = 0; i < N; i++) {
                writeCharSequence(c[i]);
            }
        } else {
            writeInt(-1);
        }
    }
    
    // The only way to get an instance; each one holds a fresh parcel.
    public static ParcelWriter create () {
        return new ParcelWriter();
    }
    
    public ParcelWriter writeDouble (double d) {
        parcel.writeDouble(d);
        return this;
    }
    
    public ParcelWriter writeFloat (float f) {
        parcel.writeFloat(f);
        return this;
    }
    
    public ParcelWriter writeInt (int i) {
        parcel.writeInt(i);
        return this;
    }
    
    public ParcelWriter writeLong (long i) {
        parcel.writeLong(i);
        return this;
    }
    
    // Null gives -1; otherwise the size, then each key followed by its tagged value, in index
    // order.
    public final ParcelWriter writeSparseArray (SparseArray<?> val) {
        if (val == null) {
            writeInt(-1);
            return this;
        }
        
        int N = val.size();
        writeInt(N);
        for (int i = 0; i < N; i++) {
            writeInt(val.keyAt(i));
            writeObject(val.valueAt(i));
        }
        return this;
    }
    
    // Writes a type code and then the payload; null writes only -1. Integer, Short, Byte and
    // Boolean share the int payload written at the end, so true gives 8, 1. Order of the checks
    // matters: String before CharSequence, String[] before CharSequence[], boxed arrays before the
    // Object[] case. Unsupported types throw a RuntimeException.
    public ParcelWriter writeObject (Object v) {
        int value;
        if (v == null) {
            value = -1;
        } else if (v instanceof String) {
            writeInt(0);
            return writeString((String) v);
        } else if (v instanceof Integer) {
            writeInt(1);
            value = (Integer) v;
        } else if (v instanceof Map) {
            writeInt(2);
            // Code 2 followed by the map's size and its tagged key/value pairs.
            return writeMap((Map) v);
        } else if (v instanceof Short) {
            writeInt(4);
            value = (Short) v;
        } else if (v instanceof Long) {
            writeInt(5);
            return writeLong((Long) v);
            
        } else if (v instanceof Float) {
            writeInt(6);
            return writeFloat((Float) v);
        } else if (v instanceof Double) {
            writeInt(7);
            return writeDouble((Double) v);
        } else if (v instanceof Boolean) {
            writeInt(8);
            value = (Boolean) v ? 1 : 0;
        } else if (v instanceof Byte) {
            writeInt(3);
            value = (Byte) v;
        } else if (v instanceof CharSequence) {
            // Must be after String
            writeInt(9);
            writeCharSequence((CharSequence) v);
            return this;
            
        } else if (v instanceof List) {
            writeInt(20);
            // Code 20 followed by the list's size and each element tagged.
            writeList((List) v);
            return this;
        } else if (v instanceof SparseArray) {
            writeInt(21);
            writeSparseArray((SparseArray<?>) v);
            return this;
        } else if (v instanceof boolean[]) {
            writeInt(28);
            // Arrays from here on use Parcel's own array writers, which carry their length.
            parcel.writeBooleanArray((boolean[]) v);
            return this;
        } else if (v instanceof byte[]) {
            writeInt(22);
            parcel.writeByteArray((byte[]) v);
            return this;
        } else if (v instanceof String[]) {
            writeInt(23);
            parcel.writeStringArray((String[]) v);
            return this;
        } else if (v instanceof CharSequence[]) {
            // Must be after String[] and before Object[]
            writeInt(29);
            writeCharSequenceArray((CharSequence[]) v);
            return this;
        } else if (v instanceof int[] || v instanceof Integer[]) {
            writeInt(24);
            // Boxed arrays are copied into primitive arrays first; a null element throws
            // NullPointerException while unboxing.
            if (v instanceof Integer[]) {
                Integer[] intArray = (Integer[]) v;
                int size = intArray.length;
                int[] unboxedArray = new int[size];
                for (int i = 0; i < size; i++) unboxedArray[i] = intArray[i];
                parcel.writeIntArray(unboxedArray);
            } else parcel.writeIntArray((int[]) v);
            return this;
        } else if (v instanceof long[] || v instanceof Long[]) {
            writeInt(25);
            
            if (v instanceof Long[]) {
                Long[] longArray = (Long[]) v;
                int size = longArray.length;
                long[] unboxedArray = new long[size];
                for (int i = 0; i < size; i++) unboxedArray[i] = longArray[i];
                parcel.writeLongArray(unboxedArray);
            } else parcel.writeLongArray((long[]) v);
            return this;
        } else if (v instanceof double[] || v instanceof Double[]) {
            writeInt(27);
            
            if (v instanceof Double[]) {
                Double[] doubleArray = (Double[]) v;
                int size = doubleArray.length;
                double[] unboxedArray = new double[size];
                for (int i = 0; i < size; i++) unboxedArray[i] = doubleArray[i];
                writeDoubleArray(unboxedArray);
            } else writeDoubleArray((double[]) v);
            return this;
        } else if (v instanceof float[] || v instanceof Float[]) {
            writeInt(26);
            if (v instanceof Float[]) {
                Float[] floatArray = (Float[]) v;
                int size = floatArray.length;
                float[] unboxedArray = new float[size];
                for (int i = 0; i < size; i++) unboxedArray[i] = floatArray[i];
                writeFloatArray(unboxedArray);
            } else writeFloatArray((float[]) v);
            return this;
        } else if (v instanceof Point) {
            writeInt(40);
            ((Point) v).writeToParcel(parcel, 0);
            return this;
        } else if (v instanceof PointF) {
            writeInt(41);
            ((PointF) v).writeToParcel(parcel, 0);
            return this;
        } else if (v instanceof Rect) {
            writeInt(42);
            ((Rect) v).writeToParcel(parcel, 0);
            return this;
        } else if (v instanceof RectF) {
            writeInt(43);
            ((RectF) v).writeToParcel(parcel, 0);
            return this;
        } else {
            Class<?> clazz = v.getClass();
            // Only arrays whose component type is exactly Object reach here, e.g. new
            // Object[]{1,"a"} gives 30, 2, 1, 1, 0, "a"; other arrays and types throw.
            if (clazz.isArray() && clazz.getComponentType() == Object.class) {
                writeInt(30);
                writeObjectArray((Object[]) v);
                return this;
            } else {
                throw new RuntimeException("Parcel: unable to marshal value " + v);
            }
        }
        // Payload for null, Integer, Short, Boolean and Byte, all widened to int.
        writeInt(value);
        return this;
    }
    
    public ParcelWriter writeString (String val) {
        parcel.writeString(val);
        return this;
    }
    
    // Null gives -1; otherwise the size, then each element tagged, by index.
    public final ParcelWriter writeList (List val) {
        if (val == null) {
            writeInt(-1);
            return this;
        }
        
        int N = val.size();
        int i;
        writeInt(N);
        for (i = 0; i < N; i++) {
            writeObject(val.get(i));
        }
        return this;
    }
    
    // Null gives -1; entry order follows the map's own iteration order.
    public ParcelWriter writeMap (Map val) {
        if (val == null) {
            writeInt(-1);
            return this;
        }
        Set<Map.Entry> entries = val.entrySet();
        writeInt(entries.size());
        
        for (Map.Entry e : entries) {
            writeObject(e.getKey());
            writeObject(e.getValue());
        }
        return this;
    }
    
    public ParcelWriter writeBoolean (boolean val) {
        // Same 1/0 int that writeObject uses as a Boolean payload, without the type code.
        parcel.writeInt(val ? 1 : 0);
        return this;
    }
    
    public ParcelWriter writeDoubleArray (double[] val) {
        parcel.writeDoubleArray(val);
        return this;
    }
    
    public ParcelWriter writeFloatArray (float[] val) {
        parcel.writeFloatArray(val);
        return this;
    }
    
    
    // Always writes 1 first, then the text; a null value becomes a null string, not -1. Only
    // toString is kept, so styling is lost.
    public final void writeCharSequence (CharSequence val) {
        parcel.writeInt(1);
        if (val != null) parcel.writeString(val.toString());
        else parcel.writeString(null);
    }
    
    // Fills the parcel with length bytes of data starting at offset, as Parcel.unmarshall does.
    public void unmarshallFrom (byte[] data, int offset, int length) {
        parcel.unmarshall(data, offset, length);
    }
    
    // Null gives -1; otherwise the length and each element tagged through writeObject.
    public final void writeObjectArray (Object[] val) {
        if (val == null) {
            writeInt(-1);
            return;
        }
        int N = val.length;
        writeInt(N);
        for (int i = 0; i < N; i++)
            writeObject(val[i]);
    }
    
    // Snapshot of all bytes written so far; writing may go on afterwards.
    public byte[] toBytes () {
        return parcel.marshall();
    }
    
    
    // Returns the parcel to Android's pool; this writer must not be used again.
    public void release () {parcel.recycle();}
    
}
