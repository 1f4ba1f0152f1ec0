package com.rd.vecore.listener;

/**
 * 导出进度回调
 */
public interface ExportCallback {
    /**
     * 导出开始
     */
    void onExportStart();

    /**
     * 导出中
     *
     * @param progress 当前进度
     * @param max      最大进度
     * @return 返回false取消导出
     */
    boolean onExporting(int progress, int max);

    /**
     * 导出结束
     *
     * @param result 结果码，>=0 成功
     */
    void onExportEnd(int result);
}
