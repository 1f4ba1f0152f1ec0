/*
 * A plain holder for one list entry, whose getters return null or 0 until set.
 */
package com.rd.veuisdk.model.bean;

/**
 * One entry of a resource list: its name, file and cover addresses and when it last changed.
 */
public class DataBean {
    private String name;
    private String file;
    private String cover;
    /**
     * A long, so large time values fit.
     */
    private long updatetime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }
}
