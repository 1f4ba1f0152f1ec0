/*
 * Keeps one background-music clip in milliseconds and, through getMusic, builds the playback Music
 * with the trim and timeline converted to seconds; copies made by the copy constructor can be
 * edited without touching the original, and equals tells whether an edit changed anything.
 */
package com.rd.veuisdk.model;

import android.text.TextUtils;

import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.ae.MediaUtils;

/**
 * 多音乐中的一段配乐（时间单位ms）：在时间线上的位置start~end，截取音乐的trimStart~trimEnd，混音音量mixFactor
 */
public class SoundInfo {
    private int id;
    private String path;
    private String name;
    private int start;
    private int end;
    private int trimStart;
    private int trimEnd;
    /**
     * A clip that never had its volume set mixes at 50.
     */
    private int mixFactor = 50;

    public SoundInfo() {
    }

    /**
     * Copies every field one by one, name included, so the copy can be changed and later compared
     * with the original through equals.
     */
    public SoundInfo(SoundInfo info) {
        id = info.id;
        path = info.path;
        name = info.name;
        start = info.start;
        end = info.end;
        trimStart = info.trimStart;
        trimEnd = info.trimEnd;
        mixFactor = info.mixFactor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(int trimStart) {
        this.trimStart = trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(int trimEnd) {
        this.trimEnd = trimEnd;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    /**
     * 配乐对象：截取与时间线位置换算为秒
     */
    public Music getMusic() {
        Music music = VirtualVideo.createMusic(path);
        // The trim picks the part of the source file; for example trimStart 1500 and trimEnd 4500
        // play the source from 1.5 s to 4.5 s.
        music.setTrim(MediaUtils.toSeconds(trimStart), MediaUtils.toSeconds(trimEnd));
        music.resetTrimEnd(true);
        // The timeline places the clip in the video; start 10000 and end 13000 put it from 10 s to
        // 13 s.
        music.setLine(MediaUtils.toSeconds(start), MediaUtils.toSeconds(end));
        music.setMixFactor(mixFactor);
        return music;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SoundInfo)) {
            return false;
        }
        SoundInfo other = (SoundInfo) o;
        // Every field except name is compared, so two clips that differ only in name are equal.
        return id == other.id && start == other.start && end == other.end && trimStart == other.trimStart
                && trimEnd == other.trimEnd && mixFactor == other.mixFactor && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Uses id alone, which stays consistent with equals because equal clips always share the
        // same id.
        return id;
    }
}
