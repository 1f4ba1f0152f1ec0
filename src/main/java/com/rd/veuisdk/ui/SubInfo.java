/*
 * Holds one timeline item: a fixed id used as its lookup key, a time range in milliseconds and a
 * label; the range and label setters are package-private, so only classes in this package can
 * change them.
 */
package com.rd.veuisdk.ui;

/**
 * 缩略图条上的一项：时间范围(毫秒)、显示的文字
 */
public class SubInfo {
    private final int id;
    private int start;
    private int end;
    private String text;

    public SubInfo(int start, int end, int id) {
        this(start, end, id, "");
    }

    public SubInfo(int start, int end, int id, String text) {
        this.start = start;
        this.end = end;
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
