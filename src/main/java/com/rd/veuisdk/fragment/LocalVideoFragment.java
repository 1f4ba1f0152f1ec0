/*
 * Lists videos from the media store through the music list, changing only the queried table.
 */
package com.rd.veuisdk.fragment;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * 本地视频：选用视频中的声音作为音乐
 */
public class LocalVideoFragment extends LocalMusicFragment {

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
