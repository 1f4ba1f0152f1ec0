package com.rd.xpk.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Wrapper object for a media item, backed by a native instance
 * 
 */
public abstract class M implements Parcelable {

	/**
	 * Animation type enumeration
	 */
	public enum AnimationType {

		MO_ANIMATION_TYPE_STATIC,

		MO_ANIMATION_TYPE_MOVE,

		MO_ANIMATION_TYPE_ZOOM_IN,

		MO_ANIMATION_TYPE_ZOOM_OUT,

		MO_ANIMATION_TYPE_FADE_IN,

		MO_ANIMATION_TYPE_FADE_OUT,

		MO_ANIMATION_TYPE_EXPAND,

		MO_ANIMATION_TYPE_SCROLL,

		MO_ANIMATION_TYPE_SHAKE,

		MO_ANIMATION_TYPE_STRETCH,

		MO_ANIMATION_TYPE_USER;

		/**
		 * @param index Animation index value as integer
		 * @return AnimationType at the index, or MO_ANIMATION_TYPE_STATIC if the
		 *         index is out of range
		 */
		public static AnimationType fromIndex(int index) {
			// Out-of-range indexes, including negative ones, fall back to a static animation
			// instead of throwing.
			return (index < 0 || index >= values().length) ? MO_ANIMATION_TYPE_STATIC : values()[index];
		}
	};

	public enum EaseType {
		LINER, ACCELERATE_DECELERATE, ACCELERATE, DECELERATE, CYCLE;

		public static EaseType fromIndex(int index) {
			// Out-of-range indexes fall back to LINER, the first constant.
			return (index < 0 || index >= values().length) ? LINER : values()[index];
		}
	}

	/**
	 * A single Matrix is shared by every instance, so its state is never owned by one item.
	 */
	protected static Matrix matrix = new Matrix();

	protected long nativePtr;

	/**
	 * native_setup must run before any other native call, because every property read and write
	 * goes through the native instance. getType() is called here, before subclass field
	 * initialisers run.
	 */
	protected M() {
		native_setup(null);
		native_setData(0, getType());
		// Defaults: in and out animation are 100 and duration percentage is 0.
		setAnimationParams(100, 100, 0);
	}

	public M(final M src) {
		native_setup(src);
		// The copy gets its own id from its own hashCode, so it does not share the source's id.
		setId(hashCode());
		native_setData(0, getType());
	}

	private Object userData;
	/**
	 * Integer.MIN_VALUE marks "no sort weight"; isUnset() and clearSortWeight() rely on this
	 * sentinel.
	 */
	private int sortWeight = Integer.MIN_VALUE;
	private String mimeType = "*/*";

	private final static int PROP_ANIIMATION_W = 9;
	protected final static int PROP_PATH_AE = 3, PROP_FLAGS_AE = 4, PROP_TIME_AE = 1, PROP_NAME_AE = 100,
			PROP_CROP_RECT_E = 14,
			PROP_CLIP_RECT_E = 15;

	private final static int PROP_PTR_E = 2;

	private final native void native_finalize();

	private final static native void native_init();

	private final native void native_setup(M mediaItem);

	static {
		// Runs once per class load, before any instance can call native_setup.
		native_init();
	}

	/**
	 * @return true if no sort weight has been set
	 */
	public boolean isUnset() {
		return sortWeight == Integer.MIN_VALUE;
	}

	public abstract M copyItem();

	/**
	 * Release native resources previously allocated by
	 * {@link M#native_setup}, if a native instance is held.
	 */
	public void release() {
		// Skips the native call when no native instance is held.
		if (nativePtr != 0) {
			native_finalize();
		}
	}

	/**
	 * Get instance ID
	 * 
	 * @return Instance ID
	 */
	public int getId() {
		return native_getInteger(PROP_TIME_AE);
	}

	/**
	 * Restore properties from a parcel written by {@link #writeToParcel(Parcel, int)}
	 * 
	 * @param in
	 *            Source parcel
	 */
	protected void restoreFromParcel(final Parcel in) {
		// The read order must match writeToParcel exactly: mime type, sort weight, properties 0 to
		// 22, path slots, flag array, then a user-data tag.
		mimeType = in.readString();
		sortWeight = in.readInt();
		for (int i = 0; i <= 22; i++) {
			native_setData(i, in.readLong());
		}

		int plen = in.readInt();
		if (plen > 0) {
			for (int i = 0; i < plen; i++) {
				// writeToParcel stores times in milliseconds via getTimeAt, and setTimedPath
				// converts them back, so the round trip keeps the value. Indexes past the existing
				// slots append.
				setTimedPath(i, in.readLong(), in.readString());
			}
		}

		int arrayLen = in.readInt();
		if (arrayLen > 0) {
			for (int i = 0; i < arrayLen; i++) {
				// Index -1 appends, so restored flags are added after any entries already present.
				setArrayLong(-1, in.readLong());
			}
		}

		// Tag 0 reads nothing and leaves userData as it was.
		int dataType = in.readByte();
		switch (dataType) {
			case 1:
				userData = in.readSerializable();
				break;
			case 2:
				userData = in.readParcelable(getClass().getClassLoader());
				break;
		}
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	/**
	 * Same as calling setTimedPath(0,0, path)
	 * 
	 * @param path
	 */
	protected void setPath(final String path) {
		setTimedPath(0, 0, path);
	}

	/**
	 * Set path and time for the slot at specified <var>index</var>. An index
	 * outside the existing slots appends a new slot.
	 * 
	 * @param index
	 *            Slot index
	 * @param timeMs
	 *            Time in milliseconds
	 * @param absolutePath
	 *            Path to store, may be null
	 * @return true if the native store succeeded
	 */
	protected boolean setTimedPath(int index, long timeMs, final String absolutePath) {
		// Decide whether to append before storing, because the store changes the array size.
		boolean append = !(index >= 0 && index < native_getArrayDataSize(PROP_PATH_AE));
		// Times are stored in microseconds, for example 1500 ms becomes 1500000.
		this.native_setArrayData(PROP_PATH_AE, index, timeMs * 1000L);
		if(append){
			// A newly appended slot is always the last one.
			index = this.native_getArrayDataSize(PROP_PATH_AE) - 1;
		}
		// The path for slot i is kept under key 100 + i, for example slot 2 uses key 102. It is
		// encoded with the default charset, which getPathAt decodes the same way.
		return this.native_setData(index + PROP_NAME_AE, absolutePath == null ? null : absolutePath.getBytes()) >= 0;
	}

	/**
	 * Low 32 bits of property 2
	 * 
	 * @return
	 */
	protected int getSlot() {
		// The cast to int keeps only the low 32 bits.
		return (int) (native_getLong(PROP_PTR_E) & 0xFFFFFFFF);
	}

	protected String getPathAt(int index) {
		byte[] nativeStr = native_getByteArray(index + PROP_NAME_AE);
		if (nativeStr != null) {
			return new String(nativeStr);
		}
		return null;
	}

	/**
	 * Set the low 32 bits of property 2, keeping the high bits.
	 * 
	 * @param index
	 *            Ignored if negative
	 */
	protected void setSlot(int index) {
		if (index >= 0)
			native_setData(PROP_PTR_E, (native_getLong(PROP_PTR_E) >> 32 << 32) | index);
	}

	/**
	 * @return High 32 bits of property 2
	 */
	protected int getHighSlot() {
		return (int) (native_getLong(PROP_PTR_E) >> 32);
	}

	/**
	 * Set the high 32 bits of property 2, keeping {@link #getSlot()} as the
	 * low bits.
	 * 
	 * @param index
	 *            Ignored if negative
	 */
	protected void setHighSlot(final int index) {
		if (index >= 0) {
			native_getLong(PROP_PTR_E);
			// The result is (index << 32) | getSlot(), for example index 5 with slot 3 gives
			// 0x0000000500000003.
			native_setData(PROP_PTR_E, ((long) (index)) << 32 | getSlot());
		}
	}

	/**
	 * Get instance's mime type
	 * 
	 * @return
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Set instance's mime type
	 * 
	 * @param mimeType
	 */
	public M setMimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	/**
	 * Check whether all bits of the given flag are set
	 * 
	 * @param flag
	 *            Flag bits
	 * @return true if flag has been set
	 */
	protected boolean hasFlag(long flag) {
		// A negative flag word is treated as 0, so no flag reads as set.
		return (Math.max(0L, getArrayLong(0)) & flag) == flag;
	}

	protected void clearFlags(long flags) {
		// A negative word is reset to 0 before bits are cleared or added.
		setArrayLong(0, ~flags & Math.max(0L, getArrayLong(0)));
	}

	protected void addFlags(long flags) {
		setArrayLong(0, flags | Math.max(0L, getArrayLong(0)));
	}

	/**
	 * Get length of the object in milliseconds
	 * 
	 * @return Length in milliseconds of item duration
	 */
	public int getLength() {
		return native_getInteger(3);
	}

	/**
	 * @return Path of the first slot
	 */
	public String getPath() {
		return getPathAt(0);
	}

	/**
	 * Get duration of the object in milliseconds
	 * 
	 * @return Duration in milliseconds of item duration
	 */
	public int getDuration() {
		return computeDuration(false);
	}

	/**
	 * Compute object duration internally
	 * 
	 * @return Clip end minus clip start, at least 0
	 */
	protected int computeDuration(boolean surface) {
		return Math.max(getClipEnd() - getClipStart(), 0);
	}

	protected void setId(int id) {
		native_setData(1, id);
	}

	/**
	 * Set length
	 * 
	 * @param millis
	 *            Length of media item in milliseconds
	 */
	protected void setLength(int millis) {
		native_setData(3, millis);
	}

	protected abstract int getType();

	public boolean setClipRange(int startTimeMs, int endTimeMs) {
		// Accepts start < end, or both 0 to reset the range. Both ends are clamped to getLength().
		// Any other input returns false and stores nothing.
		if (startTimeMs < endTimeMs || (startTimeMs == endTimeMs && startTimeMs == 0)) {
			native_setData(5, Math.min(startTimeMs, getLength()));
			native_setData(6, Math.min(endTimeMs, getLength()));
			return true;
		}
		return false;
	}

	public int getClipStart() {
		return native_getInteger(5);
	}

	/**
	 * Get clip end offset for this item
	 * 
	 * @return Clip end offset in milliseconds, or {@link #getLength()} if no
	 *         clip end is set
	 */
	public int getClipEnd() {
		int value = native_getInteger(6);
		// A stored 0 means "unset", so a clip end of exactly 0 always reads back as the full
		// length.
		if (value == 0) {
			return getLength();
		}
		return value;
	}

	/**
	 * Set timeline start and end position for this item
	 * 
	 * @param startTimeMs
	 *            Start position in milliseconds
	 * @param endTimeMs
	 *            End position in milliseconds
	 * @return true
	 */
	public boolean setTimeline(int startTimeMs, int endTimeMs) {
		native_setData(7, startTimeMs);
		native_setData(8, endTimeMs);
		return true;
	}

	/**
	 * @return Timeline start time of the item
	 */
	public int getTimelineStart() {
		return native_getInteger(7);
	}

	/**
	 * @return Timeline end time of the item
	 */
	public int getTimelineEnd() {
		return native_getInteger(8);
	}

	/**
	 * Values outside 0 - 100 leave the stored value unchanged.
	 * 
	 * @param inAnimation
	 *            Stored in bits 16-23 of property 9
	 * @param outAnimation
	 *            Stored from bit 16 of property 10
	 * @param durationPercentage
	 *            Stored from bit 24 of property 9
	 */
	public void setAnimationParams(final int inAnimation, final int outAnimation, final int durationPercentage) {
		final int val = native_getInteger(PROP_ANIIMATION_W);
		// Property 9 layout: the low 16 bits are kept for setRange9And10, bits 16 to 23 hold the
		// in animation, and bits 24 and up hold the duration percentage. For example, in=50 and
		// duration=20 over a low half of 0x0010 give 0x14320010.
		native_setData(PROP_ANIIMATION_W,
				((val & 0xFFFF) | ((inAnimation < 0 || inAnimation > 100 ? ((val >> 16) & 0xFF) : inAnimation) << 16)
						| ((durationPercentage < 0 || durationPercentage > 100 ? (val >> 24)
								: durationPercentage) << 24)));
		if (!(outAnimation < 0 || outAnimation > 100)) {
			// The value replaces the bits of property 10 above its low 16 bits.
			native_setData(10, (native_getInteger(10) & 0xFFFF) | (outAnimation << 16));
		}
	}

	/**
	 * see {@link #isUnset()} for details
	 * 
	 * @param sortWeight
	 */
	public void setSortWeight(int sortWeight) {
		this.sortWeight = sortWeight;
	}

	/**
	 * @return sort weight of the item
	 */
	public int getSortWeight() {
		return sortWeight;
	}

	public void clearSortWeight() {
		this.sortWeight = Integer.MIN_VALUE;
	}

	/**
	 * see {@link #setUserData(Object)} for details
	 * 
	 * @return the userData with {@link #setUserData(Object)}
	 */
	public Object getUserData() {
		return userData;
	}

	protected long getArrayLong(int index) {
		return native_getArrayData(PROP_FLAGS_AE, index);
	}

	protected void setArrayLong(final int index, final long value) {
		native_setArrayData(PROP_FLAGS_AE, index, value);
	}

	protected long getTimeAt(int index) {
		long val = native_getArrayData(PROP_PATH_AE, index);
		// Stored microseconds are converted back to milliseconds. Negative stored values read as
		// 0.
		return val >= 0 ? (val / 1000L) : 0;
	}

	protected final native long native_getLong(int index);

	protected final native void native_setArrayData(final int what, final int index, final long value);

	protected final native void native_setData(final int key, final int value);

	protected final native int native_removeArrayData(int what);

	protected final native long native_getArrayData(final int what, final int index);

	protected final native int native_getArrayDataSize(final int what);

	protected final native void native_setData(int key, long value);

	protected final native int native_setData(int key, byte[] bytes);

	protected final native byte[] native_getByteArray(int key);

	protected final native int native_getInteger(int key);

	@Override
	protected void finalize() throws Throwable {
		try {
			// Frees the native instance if the owner never called release().
			release();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Rounds down to one decimal place; NaN is returned unchanged.
	 * @return
	 */
	protected static float roundToTenth(float r) {
		if (!Float.isNaN(r))
			return new BigDecimal(Float.toString(r)).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();

		return r;
	}

	/**
	 * Compute a rect of the given ratio, centred in the container, that covers
	 * the whole container.
	 *
	 * @param ratio Target width / height ratio
	 * @param width Container width
	 * @param height Container height
	 * @param crop Receives the result
	 */
	public static void fitInside(final float ratio, final int width, final int height, final Rect crop) {
		// The result covers the container, so it may extend past the edges. For example, ratio 2
		// in 100x100 gives 200x100 with left -50.
		final int rvWidth = (width / (float) height) > ratio ? width : Math.round(height * ratio);
		final int rvHeight = (width / (float) height) < ratio ? height : Math.round(width / ratio);
		crop.left = (width - rvWidth) / 2;
		crop.right = crop.left + rvWidth;
		crop.top = (height - rvHeight) / 2;
		crop.bottom = crop.top + rvHeight;
	}

	/**
	 * Same as {@link #fitInsideRatio(int, int, float, Rect)} with the ratio
	 * contentWidth / contentHeight.
	 * 
	 * @param width
	 *            Container width
	 * @param height
	 *            Container height
	 * 
	 * @param crop
	 *            Receives the result
	 */
	public static void fitInsideFraction(final int width, final int height, final int contentWidth, final int contentHeight,
			final Rect crop) {
		fitInsideRatio(width, height, (float) contentWidth / contentHeight, crop);
	}
	
	/**
	 * Compute a rect of the given ratio, centred in the container, that fits
	 * inside the container.
	 */
	public static void fitInsideRatio(final int width, final int height, final float ratio, final Rect crop){
		final float containerRatio = width / (float) height;
		
		// The result fits inside the container. For example, ratio 2 in 100x100 gives 100x50 with
		// top 25.
		final int rvWidth = ratio > containerRatio ? width : Math.round(height * ratio);
		final int rvHeight = ratio < containerRatio ? height : Math.round(width / ratio);
		
		crop.left = (width - rvWidth) / 2;
		crop.right = crop.left + rvWidth;
		crop.top = (height - rvHeight) / 2;
		crop.bottom = crop.top + rvHeight;
	}

	/**
	 * Unpack a rect stored as four 16 bit values by {@link #packRect(Rect)}.
	 */
	protected Rect unpackRect(long rectLong) {
		final Rect rvRect = new Rect();
		// Each edge is a 16-bit field. Values above Short.MAX_VALUE are mapped back to negatives
		// using the same 0xFFFF offset packRect adds, so -1 packs to 65534 and unpacks to -1.
		rvRect.left = (int) (rectLong & 0xffff);
		if (rvRect.left > Short.MAX_VALUE) {
			rvRect.left = rvRect.left - 0xffff;
		}
		rvRect.top = (int) ((rectLong >> 16) & 0xffff);
		if (rvRect.top > Short.MAX_VALUE) {
			rvRect.top = rvRect.top - 0xffff;
		}
		rvRect.right = (int) ((rectLong >> 32) & 0xffff);
		if (rvRect.right > Short.MAX_VALUE) {
			rvRect.right = rvRect.right - 0xffff;
		}
		rvRect.bottom = (int) ((rectLong >> 48) & 0xffff);
		if (rvRect.bottom > Short.MAX_VALUE) {
			rvRect.bottom = rvRect.bottom - 0xffff;
		}

		return rvRect;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copyItem();
	}

	/**
	 * Set the low 16 bits of properties 9 and 10; values outside 0 - 65534
	 * are ignored.
	 * 
	 * @param widthRatio
	 * @param heightRatio
	 * @return
	 */
	public M setRange9And10(int widthRatio, int heightRatio) {
		int val = native_getInteger(PROP_ANIIMATION_W);
		// 65535 and negative values are rejected and leave the current value in place. The upper
		// 16 bits are preserved.
		if (widthRatio >= 0 && widthRatio < 65535) {
			native_setData(PROP_ANIIMATION_W, (val >> 16) << 16 | widthRatio);
		}
		if (heightRatio >= 0 && heightRatio < 65535) {
			native_setData(10, heightRatio | (native_getInteger(10) >> 16 << 16));
		}

		return this;
	}

	protected long packRect(Rect rect) {
		if (rect == null)
			return 0;
		long rvl = 0L;
		// Negative edges get a 0xFFFF offset to match unpackRect. Fields are left, top, right,
		// bottom from the low bits up.
		rvl |= rect.left < 0 ? rect.left + 0xFFFFL : rect.left;
		rvl |= (rect.top < 0 ? rect.top + 0xFFFFL : rect.top) << 16;
		rvl |= (rect.right < 0 ? rect.right + 0xFFFFL : rect.right) << 32;
		rvl |= (rect.bottom < 0 ? rect.bottom + 0xFFFFL : rect.bottom) << 48;
		return rvl;
	}

	protected long packRectF(RectF rectF) {
		return packRect(new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
				Math.round(rectF.bottom)));
	}

	protected void setCropRects(Rect crop, Rect clip) {
		// A null or empty rect is stored as 0.
		native_setData(PROP_CROP_RECT_E, (crop != null && !crop.isEmpty()) ? packRect(crop) : 0L);
		native_setData(PROP_CLIP_RECT_E, (clip != null && !clip.isEmpty()) ? packRect(clip) : 0L);
	}

	protected void setCropRectsF(RectF crop, RectF clip) {
		// Unlike setCropRects, an empty RectF is still packed. Only null gives 0.
		native_setData(PROP_CROP_RECT_E, crop != null ? packRectF(crop) : 0L);
		native_setData(PROP_CLIP_RECT_E, clip != null ? packRectF(clip) : 0L);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "Media path:%s,sort weight:%d,clip time(%d,%d),timeline(%d,%d),duration(%d,#%d),%s",
				getPath(), getSortWeight(), getClipStart(), getClipEnd(), getTimelineStart(), getTimelineEnd(), getDuration(), getLength(),
				super.toString());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mimeType);
		out.writeInt(sortWeight);
		// Properties 0 to 22 must match the range read in restoreFromParcel.
		for (int i = 0; i <= 22; i++) {
			out.writeLong(native_getLong(i));
		}

		int plen = native_getArrayDataSize(PROP_PATH_AE);
		out.writeInt(plen);
		if (plen > 0) {
			for (int i = 0; i < plen; i++) {
				out.writeLong(getTimeAt(i));
				out.writeString(getPathAt(i));
			}
		}

		plen = native_getArrayDataSize(PROP_FLAGS_AE);

		out.writeInt(plen);
		if (plen > 0) {
			for (int i = 0; i < plen; i++) {
				out.writeLong(getArrayLong(i));
			}
		}

		// Serializable is checked first, so an object that is both is written as Serializable and
		// read back with tag 1.
		if (userData instanceof Serializable) {
			out.writeByte((byte) 1);
			out.writeSerializable((Serializable) userData);
		} else if (userData instanceof Parcelable) {
			out.writeByte((byte) 2);
			out.writeParcelable((Parcelable) userData, flags);
		} else {
			out.writeByte((byte) 0);
		}

	}

	/**
	 * Number of timed frames (animated paths) the item holds; 0 for a plain file.
	 */
	public int getFrameCount() {
		return native_getArrayDataSize(PROP_PATH_AE);
	}
}
