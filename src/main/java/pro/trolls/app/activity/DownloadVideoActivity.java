/*
 * Builds a file path under the public Movies folder from the "key" extra, shows the post's counts,
 * and hands the "url" extra to a FileDownloader that reports back through this activity's
 * DownloadListener callbacks. onProgress moves the bar and the percent text together. onSuccess
 * pins the bar at 100 and shows the path the downloader reports. onFailed changes only the text
 * and leaves the bar where it stopped.
 */
package pro.trolls.app.activity;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.download.DownloadListener;
import app.download.FileDownloader;
import pro.trolls.app.R;

/**
 * Saves a post's video on the device (the Movies folder, named by the post's key) and shows the
 * download's progress. Started from a post's "Download" with its "url", "key", "seen_count" and,
 * from some screens, "likes_count".
 */
public class DownloadVideoActivity extends AppCompatActivity implements DownloadListener {

    ProgressBar progressBar;
    TextView statusText;
    String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_video);

        progressBar = findViewById(R.id.download_progress);
        statusText = findViewById(R.id.download_status);

        String seenCount = getIntent().getStringExtra("seen_count");
        // With no "likes_count" extra the seen-only string is used; otherwise both counts go into
        // the longer string.
        String likesCount = getIntent().getStringExtra("likes_count");
        ((TextView) findViewById(R.id.download_counts)).setText(likesCount == null
                ? getString(R.string.download_seen, seenCount)
                : getString(R.string.download_seen_likes, seenCount, likesCount));

        String key = getIntent().getStringExtra("key");
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        // A key with no dot gets ".mp4" added, so "abc" is saved as abc.mp4 in Movies while
        // "abc.webm" keeps its name; a null key throws here, before any download starts.
        savePath = new File(folder, key.contains(".") ? key : key + ".mp4").getAbsolutePath();

        statusText.setText(getString(R.string.download_progress, 0));
        // The task id is fixed at 1 and none of the callbacks read it, since this screen runs a
        // single download.
        new FileDownloader(getApplicationContext(), 1, getIntent().getStringExtra("url"), savePath).start(this);
    }

    @Override
    public void onProgress(long taskId, int progress) {
        progressBar.setProgress(progress);
        statusText.setText(getString(R.string.download_progress, progress));
    }

    @Override
    public void onSuccess(long taskId, String filePath) {
        progressBar.setProgress(100);
        statusText.setText(getString(R.string.download_saved, filePath));
    }

    @Override
    public void onFailed(long taskId) {
        statusText.setText(R.string.download_failed);
    }
}
