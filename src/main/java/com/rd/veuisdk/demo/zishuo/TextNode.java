/*
 * One line of inscription text: its start and end on the timeline in seconds and its look, with
 * colours kept as strings for Color.parseColor. New nodes default to white text, a black stroke
 * colour, no stroke and no shadow.
 */
package com.rd.veuisdk.demo.zishuo;

/**
 * 字说的一行文字：内容、在时间线上的起止(秒)与样式
 */
public class TextNode implements Cloneable {
    private String text;
    private float left;
    private float right;
    private String textColor = "#ffffff";
    /**
     * When this is null or the file is missing, the default typeface is used for drawing.
     */
    private String fontPath;
    /**
     * Relative to the text size; StyleOption turns it into pixels as width times text size divided
     * by 10.
     */
    private float strokeWidth = 0;
    private String strokeColor = "#000000";
    /**
     * 0 means unset; the alpha panel stores its value here (see TextListAdapter.setShadowRadius)
     */
    private float shadowRadius = 0;

    public TextNode() {
    }

    public TextNode(String text, float left, float right) {
        this.text = text;
        this.left = left;
        this.right = right;
    }

    @Override
    public TextNode clone() {
        // Object.clone copies fields shallowly, which is enough here because every field is a
        // String or a primitive.
        try {
            return (TextNode) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 开始时间(秒)
     */
    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    /**
     * 结束时间(秒)
     */
    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }
}
