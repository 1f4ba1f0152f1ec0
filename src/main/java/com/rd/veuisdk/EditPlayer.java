package com.rd.veuisdk;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;

/**
 * 编辑界面的播放器：编辑面板通过宿主Activity控制预览（时间单位为毫秒）
 */
public interface EditPlayer {

    void seekTo(int msec);

    void start();

    void pause();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    VirtualVideo getVirtualVideo();

    VirtualVideoView getVideoView();

    /**
     * @param aspectRatio 宽高比，0为原比例
     */
    void onProportionChanged(float aspectRatio);

    void onProportionSure();

    void onProportionCancel();
}
