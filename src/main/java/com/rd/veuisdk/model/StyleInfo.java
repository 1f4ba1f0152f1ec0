/*
 * Extends ApiInfo with a style id, a set parameter value and a level. styleId stays -1 unless an
 * index-taking constructor or setStyleId assigns it. Constructors without an update time pass 0,
 * and the four-argument form with an update time leaves localPath null.
 */
package com.rd.veuisdk.model;

/**
 * 风格特效数据结构
 */
public class StyleInfo extends ApiInfo {

    private int styleId = -1;
    /**
     * 已设置的参数值
     */
    private int value = 0;
    /**
     * Starts at 0 and, like value, changes only through its setter.
     */
    private int level = 0;

    public StyleInfo(String file, String cover, String name, long updatetime) {
        super(name, file, cover, updatetime);
    }

    public StyleInfo(String file, String cover, String name, String localPath) {
        super(name, file, cover, localPath, 0);
    }

    public StyleInfo(int index, String file, String cover, String name, String localPath) {
        super(name, file, cover, localPath, 0);
        setStyleId(index);
    }


    public StyleInfo(int index, String file, String cover, String name, String localPath, long
            updatetime) {
        super(name, file, cover, localPath, updatetime);

        setStyleId(index);
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setStyleId(int index) {
        this.styleId = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getValue() {
        return value;
    }

    public int getStyleId() {
        return styleId;
    }

    public int getLevel() {
        return level;
    }
}
