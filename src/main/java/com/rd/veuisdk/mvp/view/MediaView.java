/*
 * The screen that a MediaPresenter loads media into.
 */
package com.rd.veuisdk.mvp.view;

import com.rd.veuisdk.model.MediaItem;

import java.util.List;

/**
 * 媒体列表界面
 */
public interface MediaView {

    void showLoading();

    void onMediaLoaded(List<MediaItem> results);
}
