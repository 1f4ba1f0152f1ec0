/*
 * Holds a parsed theme's metadata and its lists of videos, titles, effects, animation tracks and
 * music, and flattens them into one list of M objects. The list getters create an empty list on
 * first call, so parsers can add to them directly. toMediaObjects reads the fields themselves and
 * skips any list that was never created. Output order is videos, titles, animation segments,
 * effects, then music.
 */
package com.rd.vecore.models.theme;

import android.util.Log;

import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

public class ThemeInfo {
	
	private String name;
	private String author;
	private String thumbnail;
    private  ArrayList<String> imagePaths;
	public void setImagePaths(ArrayList<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	private int width, height;
	private ArrayList<ThemeVideoInfo> videos;
	private ArrayList<ThemeTitles> titles;
	private ArrayList<ThemeEffect> effects;
	private ArrayList<ThemeAnimationTrack> animations;
	private ArrayList<ThemeMusicInfo> music;

	public void setName(String name) {
		this.name = name;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public ArrayList<String> getImagePaths() {
		return imagePaths;
	}

	/**
	 * 获得主题音乐
	 * @return 音乐对象数组
	 */
	public List<M> getMusicMedia() {
		// Returns null, not an empty list, when there is no music; entries whose conversion fails
		// are dropped.
		if (music != null && music.size() > 0) {
			ArrayList<M> MObject = new ArrayList<M>();
			for (ThemeMusicInfo dz : music) {
				M mu = dz.toMediaObject(this);
				if (mu != null)
					MObject.add(mu);
			}
			return MObject;
		}
		return null;
	}

	public void setTimestamp(long timestamp) {

	}

	public int getWidth() {
		return width;
	}

	public ArrayList<ThemeVideoInfo> getVideos() {
		if (videos == null)
			videos = new ArrayList<ThemeVideoInfo>();
		return videos;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getHeight() {
		return height;
	}

	public List<ThemeEffect> getEffects() {
		if (effects == null)
			effects = new ArrayList<ThemeEffect>();
		return effects;
	}

	public String getAuthor() {
		return author;
	}

	public String getName() {
		return name;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public List<ThemeMusicInfo> getMusic() {
		if (music == null)
			music = new ArrayList<ThemeMusicInfo>();
		return music;
	}

	public List<ThemeTitles> getTitles() {
		if (titles == null)
			titles = new ArrayList<ThemeTitles>();
		return titles;
	}

	public List<ThemeAnimationTrack> getAnimations() {
		if (animations == null)
			animations = new ArrayList<ThemeAnimationTrack>();
		return animations;
	}

	/**
	 * 转换为视频、字幕、动画、特效和音乐的媒体对象。
	 * 
	 * @param forceAlternate
	 *            忽略字幕的主色调，强制使用备用色调
	 * @param forceNobgm
	 *            是否忽略背景音乐
	 */
	public ArrayList<M> toMediaObjects(boolean forceAlternate,
										  boolean forceNobgm) {
		ArrayList<M> mo = new ArrayList<M>();
		if (videos != null) {
			// Counts background videos so they can be given distinct negative sort weights.
			int base = 0;
			for (ThemeVideoInfo dz : videos) {
				if (dz.isBackground())
					base++;
			}

			for (ThemeVideoInfo dz : videos) {
				M mediaObject = dz.toMediaObject();
				if (mediaObject != null) {
					if (dz.isBackground()) {
						// With three background videos, the first gets -3, the next -2 and the
						// last -1, so the weights follow list order.
						mediaObject.setSortWeight(-base);
						base--;
					}
					// Hidden videos are still converted, and a failed conversion is still logged,
					// but they are not added to the output.
					if (!dz.isHidden())
						mo.add(mediaObject);
				} else
					Log.e("ThemeInfo", "Theme image video:" + dz.toString() + ",toMediaObjects failed");
			}
		}
		if (titles != null) {
			int base = 0;
			for (ThemeTitles dz : titles) {
				// Titles with loop count 0 are weighted the same way as background videos.
				if (dz.getLoopCount() == 0)
					base++;
			}
			for (ThemeTitles dz : titles) {
				M m = dz.toMGroup();
				if (m != null) {
					if (dz.getLoopCount() == 0) {
						m.setSortWeight(-base);
						base--;
					}
					mo.add(m);
				} else
					Log.e("ThemeInfo", "Theme title:" + dz.toString() + ",toMediaObjects failed");
			}

		}

		if (animations != null && animations.size() > 0) {
			for (ThemeAnimationTrack ae : animations) {
				List<M> mos = ae.toMediaObjects(this);
				if (mos != null) {
					mo.addAll(mos);
				}
			}
		}
		if (effects != null) {
			for (ThemeEffect dz : effects) {
				// The "buildin" effect produces no object of its own; the animation tracks pick up
				// its id instead.
				if ("buildin".equalsIgnoreCase(dz.getType()))
					continue;
				M m;
				if (forceAlternate) {
					// forceAlternate swaps in each effect's alternate object.
					m = dz.toAlternateMediaObject(this);
				} else {
					m = dz.toMediaObject(this);
				}
				if (m != null)
					mo.add(m);
				else
					Log.e("ThemeInfo", "Theme effect:" + dz.toString() + ",toMediaObjects failed");
			}
		}
		// forceNobgm leaves out all music.
		if (!forceNobgm && music != null && music.size() > 0) {
			for (ThemeMusicInfo dz : music) {
				M m = dz.toMediaObject(this);
				if (m != null)
					mo.add(m);
			}
		}

		return mo;
	}

}
