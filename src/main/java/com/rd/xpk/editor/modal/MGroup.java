/*
 * Groups visual items into one composite item whose length and native child list follow its
 * children. Children are kept both in an ordered list and in a sparse map keyed by id, and each
 * child holds a reference back to the group, so a child can belong to only one group at a time.
 * Adding or removing a child reruns the layout pass. That pass gives children without a timeline
 * back-to-back slots, sets the group length to the furthest end, and rebuilds the native child
 * array from each child's native pointer. Parcelling writes the base properties, then a bundle
 * with the child list, then the ratio, and restoring reads them in that order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MGroup extends VisualM {

	public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {

		@Override
		public MGroup createFromParcel(Parcel in) {
			return new MGroup(in);
		}

		@Override
		public MGroup[] newArray(int size) {
			return new MGroup[size];
		}

	};
	
	/**
	 * Field initialisers have already run at this point, so restoreFromParcel can fill the child
	 * collections.
	 */
	private MGroup(Parcel in) {
		restoreFromParcel(in);
	}

	public MGroup(MGroup src) {
		super(src);

		// Each child is copied with copyItem, because addChild rejects a child that already
		// belongs to a group; the layout runs once after all copies are added.
		for (int i=0;i<src.children.size();i++) {
			M mi = src.children.get(i);
			addChild((VisualM) mi.copyItem(), false);
		}

		updateLayout();
	}
	
	
	
	public MGroup(List<VisualM> children) {
		addChildren(children);
	}
	
	public MGroup(VisualM ...children) {
		ArrayList<VisualM> ch = new ArrayList<VisualM>(children.length);
		Collections.addAll(ch, children);
		addChildren(ch);
		setMode(0);
	}
	
	/**
	 * Places children without a timeline one after another and updates the
	 * group length and the native child list.
	 */
	private void updateLayout() {
		// Example: A lasts 2000 ms with no timeline and gets 0-2000; B already spans 1000-5000, so
		// the offset jumps to 5000; C lasts 1000 ms with no timeline and gets 5000-6000, making
		// the group length 6000.
		int offset = 0;
		// The native list is cleared first so that appending with index -1 below rebuilds it in
		// child order.
		native_removeArrayData(PROP_CHILDREN_E);
		for (M mi : children) {
			if (mi.getTimelineStart() <= 0 && mi.getTimelineEnd() <= 0) {
				mi.setTimeline(offset, offset + mi.getDuration());
				offset += mi.getDuration();
			} else {
				offset = Math.max(offset, mi.getTimelineEnd());
			}
			native_setArrayData(PROP_CHILDREN_E, -1, mi.nativePtr);
		}

		setLength(offset);
	}

	private void addChildren(List<VisualM> children) {
		if (children != null) {
			for (int i=0;i<children.size();++i) {
				// Only the last child triggers the layout pass, so the pass runs once per batch.
				addChild(children.get(i), i == (children.size() - 1));
			}
		}
		// Sets flag bit 8 even when the list is null or empty.
		setFixedSize(true);
	}

	public void removeAllChildren() {
		// Both collections are detached separately before they are cleared, so every child loses
		// its group reference and can join another group.
		for (VisualM child : children) {
			child.setGroup(null);
		}
		children.clear();
		for (int i=0;i<childById.size();++i) {
			VisualM child = childById.valueAt(i);
			child.setGroup(null);
		}
		childById.clear();
		setLength(0);
		native_removeArrayData(PROP_CHILDREN_E);
	}

	public int getChildCount() {
		return children.size();
	}

	@Override
	public float getAspectRatio(float zoom) {
		float ratio = super.getAspectRatio(zoom);

		// Float.compare returns 0 here only for NaN, so any base ratio that is non-zero and not
		// NaN is used as is.
		if (ratio != 0 && Float.compare(ratio, Float.NaN) != 0) return ratio;

		// The fallbacks, in order, are the single child's ratio, then an explicitly set positive
		// ratio, then a ratio the editor computes from all children.
		if (children.size() == 1) {
			return children.get(0).getAspectRatio(zoom);
		}

		if (this.ratio > 0) return this.ratio;

		return EnhanceVideoEditor.computeSizeFromAspects(new ArrayList(children), null, zoom, 640, false, false);
	}

	@Override
	public void onEditorUpdate(int displayWidth, int displayHeight,
			EnhanceVideoEditor editor) {

		for (VisualM child : children) {
			child.onEditorUpdate(displayWidth, displayHeight, editor);
		}
		
		// Children update first; if the group has no base size yet, the display width goes into
		// the high 32 bits and the height into the low 32 bits of property 2 before the base
		// update runs.
		if (getBaseHeight() == 0 || getBaseWidth() == 0) {
			setHighSlot(displayWidth);
			setSlot(displayHeight);
		}
		
		super.onEditorUpdate(displayWidth, displayHeight, editor);
	}

	@Override
	public void setCropRects(Rect cropRect, Rect clipRect) {
		super.setCropRects(cropRect, clipRect);
	}

	public boolean addChild(VisualM child) {
		return addChild(child, true);
	}

	public boolean addChild(VisualM child, boolean updateLayout) {
		// Rejects null, a child whose id is already held, and a child that already has a group;
		// the id must stay stable while the child is held, because removal looks it up by id.
		if (child != null && childById.get(child.getId()) == null && child.getGroup() == null) {
			children.add(child);
			childById.put(child.getId(), child);
			child.setGroup(this);
			if (updateLayout) {
				updateLayout();
			}
			return true;
		}
		return false;
	}

	
	/**
	 * set VisualM rects, Crop rect, clip rect.
	 * @param cropRect
	 * @param clipRect
	 */
	 @Override
	 public void setRects(Rect cropRect, Rect clipRect) {
		 super.setRects(cropRect, clipRect);
	 }
	 
	 public boolean removeChild(VisualM child) {
		// The lookup goes by id, so the held item with that id is the one removed and detached,
		// even if it is a different instance from the argument.
		VisualM item = childById.get(child.getId());

		if (item != null) {
			childById.remove(child.getId());
			children.remove(item);
			item.setGroup(null);
			updateLayout();
			return true;
		}

		return false;
	}
	
	@Override
	protected void restoreFromParcel(Parcel in) {
		super.restoreFromParcel(in);

		Bundle data = new Bundle(MGroup.class.getClassLoader());
		data.readFromParcel(in);
		ArrayList<VisualM> children = data.getParcelableArrayList("child");
		// Existing children are detached before the parcelled ones are added; the last one added
		// triggers a single layout pass.
		removeAllChildren();
		
		if (children != null) {
			for (int i=0;i<children.size();i++) {
				VisualM vis = children.get(i);
				addChild(vis, i == children.size() - 1);
			}
		}

		data.clear();
		// Read last, mirroring writeToParcel.
		ratio = in.readFloat();
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	
	@Override
	public boolean setTimeline(int startTimeMs, int endTimeMs) {
		return super.setTimeline(startTimeMs, endTimeMs);
	}
	
	@Override
	public M copyItem() {
		return new MGroup(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copyItem();
	}

	@Override
	protected int getType() {
		// The base constructors in M store the returned 4 as property 0; as a side effect, the id
		// is set from hashCode.
		setId(hashCode());
		return 4;
	}
	
	public void setReversed(boolean reversed){
		if (reversed) {
			// Flag bits live in slot 0 of the flag array; addFlags and clearFlags change only the
			// bits passed in.
			addFlags(8192L);
		} else {
			clearFlags(8192L);
		}
	}
	
	public void setMuted2(boolean muted) {
		if (muted) {
			addFlags(1024L);
		} else {
			clearFlags(1024L);
		}
	}

	@Override
	public void applyDefaultEffect(int stage) {
		// Only a top-level group forwards the stage to its children; a nested group does nothing,
		// and the group itself never receives a default effect.
		if (getGroup() == null) {
			for (VisualM vm : children) {
				vm.applyDefaultEffect(stage);
			}
		}
	}

	public void setFrozen(boolean frozen){
		if (frozen) {
			addFlags(4096L);
		} else {
			clearFlags(4096L);
		}
	}
	

	
	public MGroup setFixedSize(boolean fixedSize) {
		if (fixedSize) {
			addFlags(8L);
		} else {
			clearFlags(8L);
		}
		return this;
	}

	public M getChild(int index) {
		if (index < 0 || index >= getChildCount()) {
			throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + getChildCount());
		}
		return children.get(index);
	}

	@Override
	public void release() {
		// Children are detached before the native instance is released.
		removeAllChildren();
		super.release();
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "%s,gray apng path:%s,childCount(%d)", super.toString(),getName(), getChildCount());
	}
	
	/**
	 * Keeps insertion order for layout and parcelling, while childById mirrors the same items by
	 * id for duplicate checks and removal.
	 */
	private ArrayList<VisualM> children = new ArrayList<VisualM>();
	private SparseArray<VisualM> childById = new SparseArray<VisualM>();

	private float ratio = 0F;

	/**
	 * Array-data key that holds the list of child native pointers.
	 */
	private final static int PROP_CHILDREN_E = 7;

	@Override
	public void writeToParcel(Parcel out, int flag) {
		super.writeToParcel(out, flag);
		// The write order here (base, bundle, ratio) must match restoreFromParcel.
		Bundle cb = new Bundle();
		cb.putParcelableArrayList("child", children);
		cb.writeToParcel(out, flag);
		cb.clear();
		out.writeFloat(ratio);
	}

}
