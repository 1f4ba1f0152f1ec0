/*
 * Mutable holder for one text layer's style in an AE template: the text box size and padding, font
 * file and size, fill colour and opacity, alignment, stroke, shadow, and bold and italic flags. It
 * has no logic. Every field is read and written through a getter and setter pair, and unset
 * numbers stay 0 and flags false.
 */
package com.rd.veuisdk.ae.model;

import android.graphics.Rect;

/**
 * AE模板中一个文字图层的样式：区域、字体、颜色、描边和阴影
 */
public class AETextLayerInfo {
    /**
     * 文字区域宽(像素)
     */
    private int width;
    /**
     * 文字区域高(像素)
     */
    private int height;
    /**
     * 文字区域内边距
     */
    private Rect padding = new Rect();
    /**
     * 竖排
     */
    private boolean vertical;
    /**
     * 字体文件
     */
    private String fontPath;
    /**
     * 字号，0为按区域自动
     */
    private float textSize;
    /**
     * Colour int; opacity is kept separately in textAlpha.
     */
    private int textColor;
    /**
     * 文字透明度[0,1]
     */
    private float textAlpha = 1f;
    /**
     * 对齐：left、right，其他为居中
     */
    private String alignment = "center";
    /**
     * 描边宽度，0为不描边
     */
    private int strokeWidth;
    private int strokeColor;
    /**
     * Starts at 1, fully opaque, like textAlpha.
     */
    private float strokeAlpha = 1f;
    /**
     * 阴影
     */
    private float shadowRadius;
    /**
     * Shadow offsets, stored as given; together with shadowRadius and shadowColor they make up the
     * shadow.
     */
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    /**
     * Style flags, false by default.
     */
    private boolean bold;
    private boolean italic;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the stored Rect itself, so changing it changes this layer's padding.
     */
    public Rect getPadding() {
        return padding;
    }

    /**
     * Keeps the caller's Rect rather than a copy; passing null makes getPadding return null.
     */
    public void setPadding(Rect padding) {
        this.padding = padding;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextAlpha() {
        return textAlpha;
    }

    /**
     * No range check is made: values outside [0,1] are stored as given.
     */
    public void setTextAlpha(float textAlpha) {
        this.textAlpha = textAlpha;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setStrokeAlpha(float strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }
}
