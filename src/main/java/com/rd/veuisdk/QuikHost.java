/*
 * Lets the quik style panel get the style manager from its host and tell the host which style was
 * picked.
 */
package com.rd.veuisdk;

import com.rd.veuisdk.animation.QuikManager;
import com.rd.veuisdk.animation.QuikStyle;

/**
 * 一键风格(quik)面板的宿主：提供风格列表，应用所选的风格
 */
public interface QuikHost {

    QuikManager getQuikManager();

    /**
     * 选中了一个风格，宿主按它重建预览
     */
    void onQuikSelected(QuikStyle style);
}
