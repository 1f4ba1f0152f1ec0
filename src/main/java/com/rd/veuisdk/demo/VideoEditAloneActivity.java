/*
 * Opens the edit screen with the watermark-removal panel showing straight away, and closes the
 * screen when the panel reports that all changes were discarded.
 */
package com.rd.veuisdk.demo;

import android.os.Bundle;

import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.fragment.DewatermarkFragment;

/**
 * 单独去水印：编辑界面打开时即显示去水印面板；放弃修改时退出，确定后可导出
 */
public class VideoEditAloneActivity extends VideoEditActivity {

    /**
     * 面板的编辑事件
     */
    public interface OnEditListener {
        /**
         * @param state 1 放弃了全部修改
         */
        void onEdit(int state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity; in that case no panel is created.
        if (isFinishing()) {
            return;
        }
        final DewatermarkFragment fragment = createDewatermarkPanel();
        fragment.setEditListener(new OnEditListener() {
            @Override
            public void onEdit(int state) {
                // Any other state leaves the screen open.
                if (state == 1) {
                    finish();
                }
            }
        });
        // 面板按播放器的大小放置区域，播放器布局后再显示
        getPlayerContainer().post(new Runnable() {
            @Override
            public void run() {
                showPanel(fragment);
            }
        });
    }
}
