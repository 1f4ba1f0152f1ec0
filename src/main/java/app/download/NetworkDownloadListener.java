/*
 * Listener variant that is also told when a download failed with no network.
 */
package app.download;

public interface NetworkDownloadListener extends DownloadListener {
    /**
     * 网络连接错误
     */
    void onNetworkError(long taskId,int progress);
}
