/*
 * A MusicInfo backed by plain fields, filled through setters, for a previously used track: id,
 * path, name and duration. Duration follows the MusicInfo contract of milliseconds.
 */
package com.rd.veuisdk.model;

public class MusicHistory implements MusicInfo {
    private long id;
    private String path;
    private String name;
    private int duration;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "MusicHistory [path=" + path + ", name=" + name + ", duration="
                + duration + ", id=" + id + "]";
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * The media id is stored as this entry's id and returned unchanged by getId.
     */
    public void setId(long mediaId) {
        this.id = mediaId;
    }

    @Override
    public long getId() {
        return id;
    }

}
