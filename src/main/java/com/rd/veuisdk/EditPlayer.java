/*
 * Lets an editing panel drive the host's preview. A panel changes the shared edit content and
 * calls reload to rebuild the preview. PlayerListener tells it when the preview is ready and as it
 * plays, and the panel calls onPrepared once it has handled that. The panel closes with onSure to
 * keep its changes or with onBack after undoing them.
 */
package com.rd.veuisdk;

import android.widget.FrameLayout;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;

/**
 * 编辑界面的播放器：编辑面板通过宿主Activity控制预览（时间单位为毫秒）
 */
public interface EditPlayer extends BaseView {

    /**
     * 预览的播放事件（时间单位为毫秒）
     */
    interface PlayerListener {

        /**
         * 预览已构建，可以播放
         */
        void onPlayerPrepared();

        /**
         * @param position 当前播放位置
         * @param duration 总时长
         */
        void onPositionChanged(int position, int duration);

        /**
         * 播放到结尾
         */
        void onPlayerCompletion();
    }

    void stop();

    /**
     * 预览所用的虚拟视频
     */
    VirtualVideo getVirtualVideo();

    /**
     * 与预览内容相同、不绑定播放器的虚拟视频，用于截取缩略图
     */
    VirtualVideo getSnapshotVideo();

    VirtualVideoView getVideoView();

    /**
     * 播放器的父容器，面板可在播放器上方加入自己的视图
     */
    FrameLayout getPlayerContainer();

    void addPlayerListener(PlayerListener listener);

    void removePlayerListener(PlayerListener listener);

    /**
     * 是否循环播放
     */
    void setAutoRepeat(boolean autoRepeat);

    /**
     * 面板正在编辑（未确定或取消前）
     */
    void setEditing(boolean editing);

    /**
     * 按当前的编辑内容(场景、配乐、滤镜、字幕...)重新构建预览
     *
     * @param showLoading 构建时是否显示加载框
     */
    void reload(boolean showLoading);

    /**
     * 面板已处理完预览的准备事件（关闭加载框）
     */
    void onPrepared();

    /**
     * 确定：保留面板的修改，关闭面板
     */
    void onSure();

    /**
     * 返回：关闭面板（面板已还原自己的修改）
     */
    void onBack();

    /**
     * @param aspectRatio 宽高比，0为原比例
     */
    void onProportionChanged(float aspectRatio);

    void onProportionSure();

    void onProportionCancel();
}
