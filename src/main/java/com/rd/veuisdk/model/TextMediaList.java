/*
 * Holds a category name and its AETextMediaInfo entries; the list starts null and stays so until
 * setItems, so getItems may return null.
 */
package com.rd.veuisdk.model;

import java.util.List;

/**
 * 动效字幕分类列表
 *
 */
public class TextMediaList {
    private String name;
    private List<AETextMediaInfo> items;

    public TextMediaList(String path, String name) {
        this.name = name;
    }

    public List<AETextMediaInfo> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setItems(List<AETextMediaInfo> items) {
        this.items = items;
    }
}
