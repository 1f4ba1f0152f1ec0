/*
 * Describes one audio track for a list: title, sort key, size, artist, album, path and list
 * position, all set through setters after construction. getIndexLetter turns the first character
 * of titleKey into a section letter for alphabetical grouping, and the static isAudioFile screens
 * file names by extension before they become items.
 */
package com.rd.veuisdk.model;

import android.text.TextUtils;

public class AudioItem {

    /**
     * 组件位置
     */
    private int position;

    /**
     * 标题
     */
    private String title;

    /**
     * 搜索Key
     */
    private String titleKey;

    /**
     * 大小
     */
    private long size;

    /**
     * 艺术家
     */
    private String artist;

    /**
     * 专辑
     */
    private String album;

    /**
     * 引用Url
     */
    private String path;

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public long getSize() {
        return size;
    }

    public int getPosition() {
        return position;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    /**
     * Never returns null: a null or empty title becomes the empty string, so callers can sort or
     * display it directly.
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            return "";
        }
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String toString() {
        return String.format("Title:%s,title key:%s,path:%s", title, titleKey, path);
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The index comes from titleKey, not title; a null or empty key falls into the '*' bucket.
     */
    public char getIndexLetter() {
        if (!TextUtils.isEmpty(titleKey)) {
            char indexLetter = Character.toUpperCase(getTitleKey().charAt(0));
            char indexLetterL = Character
                    .toLowerCase(getTitleKey().charAt(0));

            // Characters below 'A', such as '3', go to '*'. A character above 'Z' whose lowercase
            // is still below 'a', such as '[' or '_', also goes to '*'. Lowercase letters were
            // already upper-cased, so 'b' yields 'B'.
            if (indexLetter < 'A' || (indexLetter > 'Z' && indexLetterL < 'a')) {
                return '*';
            }

            // Anything still above 'Z', such as '{' or an accented letter like 'é' whose
            // upper-case form lies above 'Z', goes to '#'.
            if (indexLetter > 'Z')
                return '#';

            return indexLetter;
        }

        return '*';
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    /**
     * Compared against the end of the name with both sides lower-cased, so "Track.M4A" and
     * "song.mp3" both match.
     */
    private final static String[] audioSuffixes ={
                                                 "aac", "mp3", "mp2", "amr", "ac3",
            "wmv", "wma", "wav","m4a"};

    /**
     * 是否是支持的文件
     */
    public static boolean isAudioFile(String file) {
        // Null or empty names return false before toLowerCase is reached, so no
        // NullPointerException can occur.
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        for (String s : audioSuffixes) {
            if (file.toLowerCase().endsWith(s.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public void setFlag(boolean b) {
    }
}
