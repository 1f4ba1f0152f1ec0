/*
 * Parcelable with no fields: writeToParcel writes nothing and the parcel constructor reads
 * nothing, so an instance carries no data through a parcel. Any field added must be written and
 * read in both places, in the same order.
 */
package com.rd.veuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云音乐授权信息：由宿主传给多音乐界面，再随选择音乐界面的启动参数传递
 */
public class CloudAuthorizationInfo implements Parcelable {

    public CloudAuthorizationInfo() {
    }

    protected CloudAuthorizationInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CloudAuthorizationInfo> CREATOR = new Creator<CloudAuthorizationInfo>() {
        @Override
        public CloudAuthorizationInfo createFromParcel(Parcel in) {
            return new CloudAuthorizationInfo(in);
        }

        @Override
        public CloudAuthorizationInfo[] newArray(int size) {
            return new CloudAuthorizationInfo[size];
        }
    };
}
