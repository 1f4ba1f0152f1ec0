/*
 * Parcelable value describing a text image: its text, text color and background color, set once in
 * the constructor and read through getters. The parcel constructor reads text, textColor and
 * backgroundColor in the order writeToParcel writes them. Reordering only one side would swap the
 * two colors.
 */
package com.rd.veuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文字图片(用文字生成的图片媒体)的信息：文字、颜色与背景色
 */
public class ExtPicInfo implements Parcelable {
    private String text;
    private int textColor;
    private int backgroundColor;

    public ExtPicInfo(String text, int textColor, int backgroundColor) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Must mirror writeToParcel's order: string first, then the two int colors.
     */
    protected ExtPicInfo(Parcel in) {
        text = in.readString();
        textColor = in.readInt();
        backgroundColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(textColor);
        dest.writeInt(backgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel to rebuild instances and typed arrays.
     */
    public static final Creator<ExtPicInfo> CREATOR = new Creator<ExtPicInfo>() {
        @Override
        public ExtPicInfo createFromParcel(Parcel in) {
            return new ExtPicInfo(in);
        }

        @Override
        public ExtPicInfo[] newArray(int size) {
            return new ExtPicInfo[size];
        }
    };
}
