package com.rd.veuisdk.ui;

/**
 * 缩略图条({@link ThumbNailLine})上的项被点中、拖动的回调（时间单位为毫秒）
 */
public interface ExportCallback {

    /**
     * 拖动某项时的新范围
     */
    void onProgress(int id, int start, int end);

    /**
     * 拖动结束
     */
    void onComplete();

    /**
     * 点中了某项
     *
     * @param success 是否点中
     * @param id      点中的项
     */
    void onResult(boolean success, int id);
}
