/*
 * Callbacks for one download task, keyed by taskId: progress percent, saved file path, or failure.
 */
package app.download;

public interface DownloadListener {
    /**
     * 下载进度
     */
    void onProgress(long taskId, int progress);

    /**
     * 下载成功
     */
    void onSuccess(long taskId,String filePath);

    /**
     * 下载失败
     */
    void onFailed(long taskId);
}
