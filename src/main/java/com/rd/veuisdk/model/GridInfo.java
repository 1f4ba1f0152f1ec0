/*
 * Describes one cell of a template layout: its rectangle, the paths of generated gray and
 * transparent images, and optionally a polygon outline.
 */
package com.rd.veuisdk.model;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.List;

/**
 * 模板信息
 *  
 */
public class GridInfo {
	/**
	 * 图片生成的路径
	 */
	private String grayPath, transPath;
	/**
	 * 图区域位置信息
	 */
	private RectF rect;
	/**
	 * 是否有掩码
	 */
	private boolean alien = false;
	/**
	 * 多边形顶点的位置
	 */
	private List<PointF> points;

	public GridInfo(RectF rectF, String grayPath, String transPath) {
		this.rect = rectF;
		this.grayPath = grayPath;
		this.transPath = transPath;
		// alien is true exactly when a non-empty gray image path was given; null or "" yields
		// false.
		alien = !TextUtils.isEmpty(grayPath);
	}

	public void setPoints(List<PointF> pointFs) {
		// A null list or one with fewer than three points is ignored and leaves the previous
		// polygon in place, since fewer than three vertices cannot form a polygon.
		if (pointFs != null && pointFs.size() >= 3) {
			points = pointFs;
		}
	}

	public List<PointF> getPoints() {
		return points;
	}

	public RectF getRect() {
		return rect;
	}

	public String getTransPath() {
		return transPath;
	}

	public boolean isAlien() {
		return alien;
	}

	@Override
	public String toString() {
		return "GridInfo{" + "isAlien=" + alien + ", mRectF=" + rect + ", mGrayPath='" + grayPath + '\''
				+ ", mTransPath='" + transPath + '\'' + '}';
	}

	public String getGrayPath() {
		return grayPath;
	}
}
