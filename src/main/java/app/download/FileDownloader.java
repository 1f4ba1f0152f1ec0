/*
 * Downloads a URL into a file on a TaskExecutor task and reports progress, success or failure to a
 * listener on the main thread. start checks the URL and hands downloadFile to the executor.
 * downloadFile streams the body into a temporary '.io' file, then renames it to the path from
 * buildSavePath. Failures go through handleError, which either reports them or sleeps and calls
 * downloadFile again on the same thread. Worker code only posts messages to the main-looper
 * handler, which turns them into listener calls. The pause and cancel flags are static, so setting
 * them stops the running download of every instance.
 */
package app.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.device.DensityUtils;
import app.device.HttpConnector;
import app.device.Logger;
import app.device.TaskExecutor;
import app.util.FileNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class FileDownloader {
    /**
     * Static and shared by all instances; checked between reads, before a retry, and before the
     * worker starts.
     */
    private static boolean cancelled;
    private static boolean paused;
    private String tag = "DownLoadUtils";
    private Context context;
    private long fileSize = 0;
    private DownloadListener listener;
    /**
     * Minimum milliseconds between progress reports; configure sets it unclamped, while
     * setProgressInterval clamps it to 50..1000.
     */
    private int progressInterval = 600;
    /**
     * Minimum percent gap: a new report needs a percent greater than the last reported one plus
     * this value.
     */
    private int progressStep = 8;
    /**
     * Incremented at the start of each attempt; start resets it to 1, so attempts run with 2, 3
     * and 4, and handleError stops retrying once it exceeds 3, allowing at most three attempts.
     */
    private int retryCount = 1;
    private long taskId;
    private String url;
    private boolean usePost = false;
    /**
     * Holds the constructor's path argument: an absolute path is the target file itself, anything
     * else becomes the file extension.
     */
    private String extension;
    /**
     * Highest percent reported so far; reset only when start's task begins, so a retry does not
     * report percents at or below it again.
     */
    private int lastProgress = 0;
    /**
     * Bound to the main looper, so listener methods run on the main thread; message codes are 8000
     * for progress in arg2, 2000 for success with the path in obj, -8001 for failure, and -8000
     * for a network error.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8000:
                    listener.onProgress(taskId, msg.arg2);
                    break;
                case 2000:
                    listener.onSuccess(taskId, (String) msg.obj);
                    break;
                case -8001:
                    listener.onFailed(taskId);
                    break;
                case -8000:
                    // Only posted after handleError has checked that the listener is a
                    // NetworkDownloadListener, so the cast holds.
                    NetworkDownloadListener networkDownloadListener = (NetworkDownloadListener) FileDownloader.this.listener;
                    networkDownloadListener.onNetworkError(taskId, -1);
                    break;
            }
        }
    };

    /**
     * @param url   下载地址
     * @param path  下载路径
     * @param tasId 任务id
     */
    @Deprecated
    public FileDownloader(long tasId, String url, String path) {
        // Without a context, the file gets no package-named subfolder and handleError skips the
        // network check.
        this(null, tasId, url, path);
    }

    /**
     * @param context 上下文
     * @param tasId   任务id
     * @param url     下载地址
     * @param path    下载路径
     */
    public FileDownloader(Context context, long tasId, String url, String path) {
        this.context = context;
        this.taskId = tasId;
        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            this.url = this.url.replace(" ", "");
            this.url = this.url.trim();
        } else {
            // An empty URL is only logged here; start later reports it as a failure.
            Logger.logError(tag, "DownLoadUtils param url:" + url);
        }
        this.extension = path;
    }

    /**
     * 停止所有下载任务
     */
    public static void pause() {
        // Static: stops the running download of every instance at its next read, which then
        // reports failure and deletes its temp file.
        paused = true;
    }

    public void setUsePost(boolean usePost) {
        this.usePost = usePost;
    }

    /**
     * @param fileSize     文件大小,大于0时代替响应的长度
     * @param progressStep 进度回调次数
     * @param interval     进度回调间隔
     */
    public void configure(long fileSize, int progressStep, int interval) {
        this.fileSize = fileSize;
        // Turns a count of callbacks into a percent step: 4 gives 100/4 = 25; values outside 2..99
        // keep the current step.
        if (progressStep > 1 && progressStep < 100) {
            this.progressStep = 100 / progressStep;
        }
        // Not clamped, unlike in setProgressInterval.
        this.progressInterval = interval;
    }

    public void setProgressStep(int step) {
        // Clamps the step to 1..20 percent.
        this.progressStep = Math.max(1, step);
        this.progressStep = Math.min(20, this.progressStep);
    }

    /**
     * 取消
     */
    public void cancel() {
        // Sets the same static flag used by all instances, not just this one.
        cancelled = true;
    }

    /**
     * 设置下载进度回调间隔
     */
    public void setProgressInterval(int millis) {
        progressInterval = Math.max(50, millis);
        progressInterval = Math.min(1000, progressInterval);
    }

    private void prepareDirectory(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // An empty .nomedia file keeps Android media scanners from indexing the folder.
        File file = new File(directory, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    private String buildSavePath(String downloadUrl, String path) {
        if (!TextUtils.isEmpty(path)) {
            // An absolute path is used unchanged as the target file.
            if (path.startsWith("/")) {
                return path;
            }
        }

        // Otherwise the file goes in the public Downloads folder, or in 'rd' under external
        // storage if that is null, plus a package-named subfolder when a context exists.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (file == null) {
            file = new File(Environment.getExternalStorageDirectory(), "rd");
        }
        if (context != null)
            file = new File(file, context.getPackageName());
        prepareDirectory(file);
        // The name is the sanitized URL, then '_.', then the path argument; e.g. path 'apk' gives
        // '<sanitized url>_.apk'.
        file = new File(file.getAbsolutePath(), String.format("%s_.%s", FileNames.sanitize(downloadUrl), path));
        return file.toString();
    }

    public void start(DownloadListener downloadListener) {
        // Resets the attempt counter and both static flags, so a new start clears a pause or
        // cancel set by any instance.
        this.retryCount = 1;
        cancelled = false;
        paused = false;
        this.listener = downloadListener;
        // With a null listener, nothing is started and nothing is reported.
        if (null != this.listener) {
            // The prefix check ignores case, so 'https' and 'HTTP' URLs also pass.
            if (TextUtils.isEmpty(this.url) || !(this.url.toLowerCase().startsWith("http".toLowerCase()) || this.url.toLowerCase().startsWith("ftp".toLowerCase()))) {
                Logger.logError(tag, "DownFile: url is error,url: " + this.url);
                handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
            } else {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flags are checked again on the worker in case pause or cancel came
                        // after start.
                        if (!cancelled && !paused) {
                            lastProgress = 0;
                            downloadFile();
                        }
                    }
                });
            }
        }
    }

    private void downloadFile() {
        Logger.logInfo(tag,"downloadFileTask:"+url);
        HttpURLConnection httpURLConnection = null;
        InputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        // Counted before connecting, so each retry through handleError uses up one attempt.
        retryCount++;
        try {
            byte[] buffer = new byte[8192];
            httpURLConnection = HttpConnector.openConnection(url);

            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-type", "application/x-java-serialized-object");
            httpURLConnection.setRequestMethod(usePost ? "POST" : "GET");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charsert", "UTF-8");
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setConnectTimeout(100000);
            httpURLConnection.setReadTimeout(300000);
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                // Only response codes 200..299 are treated as success here.
                String savePath = buildSavePath(url, extension);
                // Writes to a '.io' temp file, so the target path only appears once the download
                // is complete and renamed.
                File file = new File(savePath + ".io");
                if (file.exists()) {
                    try {
                        file.delete();
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                fileOutputStream = new FileOutputStream(file);
                bufferedInputStream = httpURLConnection.getInputStream();
                long downloadSize;
                long totalRead = 0;
                // A configured size wins; otherwise Content-Length is used, which is -1 when
                // unknown, making percents negative so no progress is reported.
                long fileSize = this.fileSize > 0 ? this.fileSize : (long) httpURLConnection.getContentLength();
                long lastReportTime = 0;
                int lastPercent = -1;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    // Pause or cancel ends the loop after the current read, without writing those
                    // bytes.
                    if (read == -1 || paused || cancelled) {
                        fileOutputStream.flush();
                        break;
                    } else {
                        downloadSize = totalRead + read;
                        fileOutputStream.write(buffer, 0, read);
                        // totalRead briefly holds the whole percent, e.g. 300000 of 1200000 bytes
                        // gives 25; it is set back to the byte count below.
                        totalRead = (long) ((int) (((100 * downloadSize) / ((float) fileSize + 0.0f))));
                        // Reports only when the percent is more than progressStep above the last
                        // report, the interval has passed and it exceeds lastProgress;
                        // lastReportTime starts at 0, so the first qualifying chunk reports at
                        // once. With step 8 and a last report of 10, the next needs 19.
                        if (totalRead > lastPercent + progressStep && (System.currentTimeMillis() - lastReportTime > progressInterval) && totalRead > lastProgress) {
                            if (lastProgress < 100) {
                                lastReportTime = System.currentTimeMillis();
                                lastProgress = (int) totalRead;
                                // Drops an older progress message still in the queue, so the main
                                // thread only sees the newest.
                                handler.removeMessages(8000);
                                handler.obtainMessage(8000, (int) taskId, lastProgress).sendToTarget();
                                lastPercent = (int) totalRead;
                            }
                        }
                        totalRead = downloadSize;
                    }
                }

                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                    httpURLConnection = null;
                }
                // A stopped download is reported as a failure and its partial temp file is
                // removed.
                if (cancelled || paused) {
                    handler.removeMessages(-8001);
                    handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
                    file.delete();
                    return;
                }
                File file2 = new File(savePath);
                // Any existing file at the target path is replaced.
                if (file2.exists()) {
                    file2.delete();
                }
                if (file.renameTo(file2)) {
                    Message obtainMessage = handler.obtainMessage(2000, (int) taskId, 0);
                    obtainMessage.obj = file2.getAbsolutePath();
                    obtainMessage.sendToTarget();
                    return;
                }
                Logger.logInfo(tag, "renameto failed:" + file.getAbsolutePath() + "...." + file2.getAbsolutePath());
                // A failed rename goes through handleError and may start the download again.
                handleError(null);
                return;
            } else {
                // 405 switches between POST and GET, 411 forces GET, and 404 or 502 set the
                // counter past 3 so handleError does not retry; each case then throws into the
                // catch.
                if (responseCode == 405) {
                    this.usePost = !this.usePost;
                } else if (responseCode == 411) {
                    this.usePost = false;
                } else if (responseCode == 404 || responseCode == 502) {
                    this.retryCount = 8;
                }
                if (httpURLConnection != null) {
                    throw new Exception("responscode:" + responseCode + "..->" + this.url);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
            // The connection is closed first because handleError may start a new attempt on this
            // thread.
            handleError(exception);
        } finally {
            // These streams close only after handleError returns, so during a retry the previous
            // attempt's streams stay open until the nested attempt ends.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    private void handleError(Exception exception) {
        // With a context and network type 0, no retry is made: a NetworkDownloadListener gets
        // onNetworkError, and any other listener gets onFailed.
        if (context != null && DensityUtils.getNetworkType(context) == 0) {
            //无网络
            if (listener instanceof NetworkDownloadListener) {
                handler.obtainMessage(-8000, (int) taskId,-1).sendToTarget();
            } else {
                handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
            }
        } else if (retryCount <= 3 && !paused && !cancelled) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadFile();
        } else {
            // Reached when attempts are used up or the download was paused or cancelled.
            handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
        }
    }
}
