/*
 * Parcelable value for a picked track: path, name, and the start and end of the chosen part. All
 * fields are set once, with getters only. The parcel constructor reads them in the same order
 * writeToParcel writes them (path, name, start, end), so the two must change together.
 */
package com.rd.veuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择音乐界面返回的音乐：文件路径、名称及截取的开始、结束时间（ms）
 */
public class AudioMusicInfo implements Parcelable {
    private String path;
    private String name;
    private int start;
    private int end;

    public AudioMusicInfo(String path, String name, int start, int end) {
        this.path = path;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    /**
     * Order must match writeToParcel exactly, or start and end would be read from the wrong slots.
     */
    protected AudioMusicInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        start = in.readInt();
        end = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(start);
        dest.writeInt(end);
    }

    /**
     * Used by Parcel to rebuild instances and typed arrays.
     */
    public static final Creator<AudioMusicInfo> CREATOR = new Creator<AudioMusicInfo>() {
        @Override
        public AudioMusicInfo createFromParcel(Parcel in) {
            return new AudioMusicInfo(in);
        }

        @Override
        public AudioMusicInfo[] newArray(int size) {
            return new AudioMusicInfo[size];
        }
    };
}
