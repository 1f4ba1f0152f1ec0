/*
 * Image item positioned by a pair of integers packed into property 2 and carrying one or more
 * timed paths. The two-slot constructor marks it locked and muted with mode 0 and writes -1 into
 * slots 6 and 7 of the flag array; setRects packs the source and destination rects into properties
 * 16 and 17.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class SEO extends ImageObject {

	public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {

		@Override
		public SEO createFromParcel(Parcel source) {
			// Built through the protected constructor, so the slot and flag defaults of the public
			// constructors are not applied here; those values come from the parcel instead.
			SEO obj = new SEO();
			obj.restoreFromParcel(source);
			return obj;
		}
		
		@Override
		public SEO[] newArray(int size) {
			return new SEO[size];
		}
	};

	protected SEO() {
		super();
	}

	public SEO(int slot, int slot1) {
		// The first slot fills the high 32 bits of property 2 and the second fills the low 32
		// bits.
		setHighSlot(slot);
		setSlot(slot1);
		setMode(0);
		setTimelineStart(-1);
		setTimelineEnd(-1);
		setLocked(true);
		setMuted(true);
	}
	
	public SEO(String path, int slot, int slot1) {
		this(slot, slot1);
		setPath(path);
	}

	@Override
	protected void restoreFromParcel(Parcel in) {
		super.restoreFromParcel(in);
	}

	/**
	 * Add animated path timed
	 *  
	 * @param timeMs
	 * @param absolutePath
	 * @return
	 */
	public boolean addTimedPath(long timeMs, String absolutePath) {
		// Index -1 always lies outside the existing slots, so each call appends a new path; the
		// time is stored in microseconds.
		return setTimedPath(-1, timeMs, absolutePath);
	}


	/**
	 * Source and destination rects. If the item is animated and only a
	 * source rect is given, the destination rect is a copy of it.
	 */
	@Override
	public void setRects(Rect sourceRect, Rect destinationRect) {
	
		native_setData(16, sourceRect != null ? packRect(sourceRect) : 0L);
		// For an animated item given only a source rect, such as (0,0,100,50), the destination
		// becomes the same rect, so the item stays in place.
		if((this.getAnimationType().ordinal() > AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal()) && 
				sourceRect != null && !sourceRect.isEmpty() && (destinationRect == null || destinationRect.isEmpty())){
			
			destinationRect = new Rect(sourceRect);
		}
		native_setData(17, destinationRect != null ? packRect(destinationRect) : 0L);
	}

	@Override
	public boolean setTimeline(int startTimeMs, int endTimeMs) {
		return super.setTimeline(startTimeMs, endTimeMs);
	}

	@Override
	protected int getType() {
			setId(hashCode());
		return 5;
	}
	
	
	/**
	 * Writes slot 7 of the flag array, not property 8, which setTimeline sets.
	 */
	public void setTimelineEnd(int startTimeMs) {
		setArrayLong(7, startTimeMs);
	}

	public void setTimelineStart(int startTimeMs) {
		setArrayLong(6, startTimeMs);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	
}
