/*
 * Fills the filter list from bundled lookup tables, or, when a "param_url" argument is present,
 * from a list loaded off the main thread. Each loaded entry gets its local file path before it
 * reaches the adapter, and a "none" entry is put at position 0. Selecting an entry applies it at
 * once when no download is needed. Otherwise its table is downloaded, and it is applied only if
 * the entry is still selected when the download ends.
 */
package com.rd.veuisdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rd.vecore.utils.file.PathUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.fragment.y0.LookupFilterLoader;
import com.rd.veuisdk.model.FilterInfo;
import com.rd.veuisdk.utils.AppDataLoader;

import java.util.ArrayList;
import java.util.List;

import app.device.TaskExecutor;
import app.download.DownloadListener;
import app.download.FileDownloader;
import app.net.util.SignUtils;

/**
 * lookup 滤镜：参数"param_url"为空时使用自带的色彩表，否则从该地址加载滤镜列表，选中时下载色彩表
 */
public abstract class BaseLookupFragment extends BaseFilterFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments count as an empty url.
        final String url = getArguments() != null ? getArguments().getString("param_url") : null;
        if (TextUtils.isEmpty(url)) {
            filterAdapter.setItems(true, new LookupFilterLoader(getContext()).getFilters(), filterType);
            return;
        }
        TaskExecutor.execute(new TaskExecutor.BackgroundTask() {
            private List<FilterInfo> loaded;

            @Override
            public void doInBackground() {
                // Runs on the background thread. A null list means the load failed and leaves
                // loaded null for onPostExecute.
                List list = AppDataLoader.loadAppDataList(hostContext, url, "filter");
                if (list != null) {
                    loaded = new ArrayList<>();
                    for (Object item : list) {
                        FilterInfo info = (FilterInfo) item;
                        // The local path is set here so that onItemSelected can check
                        // isLocalExists and knows where to download.
                        info.setLocalPath(getLocalPath(info));
                        loaded.add(info);
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // The fragment's view may be gone by the time loading ends, so nothing is touched
                // then.
                if (getView() == null) {
                    return;
                }
                if (loaded == null) {
                    showToastRes(R.string.load_http_failed);
                    return;
                }
                // Position 0 is kept for no filter, matching the position 0 check in
                // onItemSelected.
                loaded.add(0, new FilterInfo(0, R.drawable.camare_filter_0, getString(R.string.none)));
                filterAdapter.setItems(true, loaded, filterType);
            }
        });
    }

    /**
     * 色彩表的本地文件：以下载地址与更新时间命名
     */
    private static String getLocalPath(FilterInfo info) {
        // The url is hashed with SignUtils.sign and the update time is appended, so a table with a
        // new update time gets a new file name.
        return PathUtils.getFilePath("filter", SignUtils.sign(info.getFile()) + info.getUpdateTime() + ".png");
    }

    @Override
    public void onItemSelected(final int position) {
        final FilterInfo info = filterAdapter.getItem(position);
        // No filter, an empty slot or a table already on disk needs no download.
        if (position == 0 || info == null || info.isLocalExists()) {
            applyFilterType(position);
            return;
        }
        // The position also serves as the download task id.
        FileDownloader downloader = new FileDownloader(getContext(), position, info.getFile(), info.getLocalPath());
        downloader.start(new DownloadListener() {
            @Override
            public void onProgress(long taskId, int progress) {
                // Progress is shown as at least 1, and only while this entry is still the selected
                // one.
                if (getView() != null && filterAdapter.getSelectedPosition() == position) {
                    filterAdapter.selectWithProgress(position, Math.max(1, progress));
                }
            }

            @Override
            public void onSuccess(long taskId, String filePath) {
                if (getView() != null && filterAdapter.getSelectedPosition() == position) {
                    filterAdapter.selectFull(position);
                    applyFilterType(position);
                }
            }

            @Override
            public void onFailed(long taskId) {
                if (getView() != null) {
                    showToastRes(R.string.download_failed);
                    if (filterAdapter.getSelectedPosition() == position) {
                        filterAdapter.selectEmpty(position);
                    }
                }
            }
        });
    }
}
