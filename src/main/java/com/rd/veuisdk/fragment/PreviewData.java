package com.rd.veuisdk.fragment;

/**
 * 图片选择界面的宿主：是否限制了可选的数量
 */
public interface PreviewData {

    /**
     * @return true while no more media may be added
     */
    boolean isLimited();
}
