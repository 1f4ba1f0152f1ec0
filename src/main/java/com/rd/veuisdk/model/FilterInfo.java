/*
 * Extends ApiInfo with a filter id. Only the three-argument constructor sets filterId, passing
 * empty file and cover strings and update time 0; the path-based constructors leave filterId at 0.
 */
package com.rd.veuisdk.model;

/**
 * 滤镜信息
 *
 */
public class FilterInfo extends ApiInfo {
    private int filterId;

    public int getFilterId() {
        return filterId;
    }

    public FilterInfo(int index, String file, String cover, String name, String localPath,
                      long updatetime) {
        super(name, file, cover, localPath, updatetime);
    }

    public FilterInfo(int index, int filterId, String name) {
        super(name, "", "", 0);
        setIndex(index);
        this.filterId = filterId;
    }

    public void setIndex(int index) {
    }

    public FilterInfo(String file, String cover, String name, String localPath, long updatetime) {
        super(name, file, cover, localPath, updatetime);
    }
}
