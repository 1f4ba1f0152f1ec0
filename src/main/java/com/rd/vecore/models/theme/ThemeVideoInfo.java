/*
 * Describes one theme image or video and builds an ImageObject for it, clipped to beginTime
 * through beginTime plus duration. split can restrict the object to the left or right half of the
 * source. ThemeInfo reads the background flag to set sort weight and the hidden flag to drop the
 * object from its output.
 */
package com.rd.vecore.models.theme;

import android.graphics.Rect;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;

class ThemeVideoInfo {

	private int beginTime;
	private int duration;
	private String music;
	private String path;
	private boolean background;
	private boolean hidden;
	private int split;//0:none  1:left 2:right

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
     	this.background = background;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	@Override
	public String toString() {
		return "ThemeVideoInfo [src=" + path + ", begintime="
				+ beginTime  + ", duration=" + duration
				+ ", music=" + music + "]";
	}

	public void setSplit(int split) {
		this.split = split;
	}

	public M toMediaObject() {
		ImageObject io = (ImageObject) EnhanceVideoEditor.createMedia(path);
		io.setEnabled(true);
		io.setMode(2);
		// Only hidden items get an explicit timeline; the clip range below is set for every item.
		if (hidden)
			io.setTimeline(beginTime,beginTime+duration);
		io.setClipRange(beginTime,beginTime+duration);
			// split 1 keeps the left half and 2 the right half, taking half of getHighSlot as the
			// width and getSlot as the height; any other value leaves the rects unset.
			if (this.split == 1) {
				Rect src = new Rect(0, 0, io.getHighSlot() / 2, io.getSlot());
				io.setRects(src, src);
			} else if (this.split == 2) {
				Rect src = new Rect(io.getHighSlot() / 2, 0, io.getHighSlot(), io.getSlot());
				io.setRects(src, src);
			}


		return io;
	}

}
