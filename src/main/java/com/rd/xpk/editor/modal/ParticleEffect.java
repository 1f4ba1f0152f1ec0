/*
 * Visual item whose payload is a raw byte array stored under native property 0 and carried through
 * parcels after the base fields. Cropping, clip ranges and every effect-list operation throw, and
 * editor updates are ignored, so its state changes only through the base setters and the parcel.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

public final class ParticleEffect extends VisualM {

	public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {

		@Override
		public ParticleEffect createFromParcel(Parcel source) {
			return new ParticleEffect(source);
		}
		
		@Override
		public ParticleEffect[] newArray(int size) {
			return new ParticleEffect[size];
		}
		
	};

	private ParticleEffect(Parcel in) {
		
		restoreFromParcel(in);
	}
	
	protected ParticleEffect() {
		super();
	}

	public ParticleEffect(ParticleEffect src) {
		super(src);
	}
	
	@Override
	protected void restoreFromParcel(Parcel in) {
		super.restoreFromParcel(in);
		// Read after the base fields, matching the write order in writeToParcel.
		native_setData(0, in.createByteArray());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByteArray(native_getByteArray(0));
	}

	
	private Rect dstRect = new Rect();
	/**
	 * Does nothing and skips the base update, so display size changes never reach this item.
	 */
	@Override
	public void onEditorUpdate(int displayWidth, int displayHeight, EnhanceVideoEditor editor) {
		
	}
	
	@Override
	public void flushEffects() {
		throw new RuntimeException("Not support!");
	}
	
	@Override
	public void addEffect(int index, EffectParams params) {
		throw new RuntimeException("Not support!");
	}

	@Override
	public void insertEffect(int start, EffectParams params, boolean replace) {
		throw new RuntimeException("Not support!");		
	}

	@Override
	public void setCrop(PointQuad quad, int rotation, int flip) {
		throw new RuntimeException("Not support!");		
	}
	
	@Override
	public boolean setClipRange(int startTimeMs, int endTimeMs) {
		throw new RuntimeException("Not support!");
	}
	
	@Override
	public M copyItem() {
		return new ParticleEffect(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copyItem();
	}
	
	@Override
	protected int getType() {
		// The base constructors store the returned 9 as property 0; as a side effect, the id is
		// set from hashCode.
		setId(hashCode());
		return 9;
	}

}
