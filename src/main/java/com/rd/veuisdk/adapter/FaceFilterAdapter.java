/*
 * Shows one page of face materials in a GridView and downloads any item whose file is missing when
 * its overlay is tapped. getView binds each cell and rebinds the cell's reused click listeners to
 * its page-relative position, while selectedIndex holds an absolute index into the full list.
 * startDownload records the job in pendingDownloads and pendingPositions. The downloader's
 * callbacks post messages to progressHandler, which finds the cell through findChildView and
 * updates its overlay. setGridView must be called before progress or completion can be drawn,
 * since cells are looked up through that grid.
 */
package com.rd.veuisdk.adapter;

import com.rd.veuisdk.utils.DialogToastUtils;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.manager.FaceInfo;
import com.rd.veuisdk.ui.CircleImageView;
import com.rd.veuisdk.ui.CircleProgressBarView;
import com.rd.veuisdk.utils.ViewUtils;
import app.common.image.ImageLoader;
import app.download.DownloadListener;
import app.download.FileDownloader;
import app.device.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 人脸素材适配器
 */
public class FaceFilterAdapter extends BaseAdapter {

    private Context context;
    /**
     * Border colour for every thumbnail, read from main_orange in the constructor.
     */
    private int borderColor = 0;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Zero-based page shown; with pageSize it offsets page-relative positions into faces, e.g.
     * page 2 with pageSize 4 starts at index 8.
     */
    private int page = 0;
    private int pageSize = 1;
    /**
     * Absolute index into faces, not a page-relative position; getView compares it against
     * toAbsolutePosition.
     */
    private int selectedIndex = 0;
    private ArrayList<FaceInfo> faces;
    private GridView gridView;
    private com.rd.veuisdk.listener.FaceSelectionListener listener;
    /**
     * Active downloads keyed by the URL's hash code widened to long, each holding the cell's
     * page-relative position and its latest progress; success and failure messages are ignored for
     * keys not in this map.
     */
    private HashMap<Long, DownloadState> pendingDownloads = new HashMap<>();
    /**
     * Holds page-relative positions; onSuccess or onFailed removes the entry.
     */
    private ArrayList<Integer> pendingPositions = new ArrayList<>();//正在下载的position，避免同一item下载多次
    /**
     * One timestamp shared by all downloads, so the 1500 ms throttle in progressHandler applies to
     * them together; because it starts at construction time, no progress is drawn in the first 1.5
     * s.
     */
    private long lastProgressTime = System.currentTimeMillis();//上次更新进度的时间点

    /**
     *人脸素材适配器
     */
    public FaceFilterAdapter(Context context, ImageLoader imageLoader, ArrayList<FaceInfo> faces, int page, int pageSize) {
        this.context = context;
        borderColor = context.getResources().getColor(R.color.main_orange);
        inflater = LayoutInflater.from(this.context);
        this.imageLoader = imageLoader;
        this.page = page;
        this.pageSize = pageSize;
        this.faces = faces;
        pendingDownloads.clear();
    }

    @Override
    public int getCount() {

        // The last page returns the remainder and other pages a full pageSize: with 10 faces and
        // pageSize 4, page 0 gives 4 because 10 > 4, and page 2 gives 10 - 8 = 2.
        return faces.size() <= (page + 1) * pageSize ? faces.size() - page * pageSize : pageSize;
    }

    @Override
    public long getItemId(int i) {
        // Ids are absolute indexes into faces, so they stay distinct across pages.
        return i + page * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder;
        // Each new cell gets its own pair of listeners, kept in view tags so that a reused cell
        // only rebinds them to its new position below.
        if (convertView == null) {
            holder = new FaceViewHolder();

            convertView = inflater.inflate(R.layout.face_filter_list_item_jben, null);
            holder.thumbnail = (CircleImageView) convertView.findViewById(R.id.ivItemImage);
            holder.stateView = (ImageView) convertView.findViewById(R.id.down_state);
            holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.down_item_layout);
            holder.progressBar = (CircleProgressBarView) convertView.findViewById(R.id.down_pbar);

            // The download listener is attached to the overlay layout but stored in stateView's
            // tag, which is where getView fetches it back.
            StateClickListener stateClickListener = new StateClickListener();
            holder.itemLayout.setOnClickListener(stateClickListener);
            holder.stateView.setTag(stateClickListener);

            ThumbnailClickListener thumbnailClickListener = new ThumbnailClickListener();
            holder.thumbnail.setOnClickListener(thumbnailClickListener);
            holder.thumbnail.setTag(thumbnailClickListener);

            convertView.setTag(holder);

        } else {
            holder = (FaceViewHolder) convertView.getTag();
        }
        holder.thumbnail.setBorderColor(borderColor);
        holder.thumbnail.setBorderWeight(4);

        FaceInfo faceInfo = getItem(position);
        if (faceInfo != null) {
            // When the first cell's path is the literal "111", its icon string is parsed as a
            // drawable resource id; for every other item the icon string goes to the image loader.
            if (position == 0 && faceInfo.getPath().equals("111")) {
                holder.itemLayout.setVisibility(View.GONE);
                holder.thumbnail.setImageResource(Integer.parseInt(faceInfo.getIcon()));
            } else if (faceInfo.isExists()) {
                holder.itemLayout.setVisibility(View.GONE);
                imageLoader.displayImage(faceInfo.getIcon(), holder.thumbnail);
            } else {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                imageLoader.displayImage(faceInfo.getIcon(), holder.thumbnail);
            }
            // selectedIndex is absolute, so the page-relative position is converted before the
            // comparison.
            if (selectedIndex == toAbsolutePosition(position)) {
                holder.thumbnail.setChecked(true);
            }else {
                holder.thumbnail.setChecked(false);
            }
            // Rebinding here keeps the reused listeners pointing at this cell's position and
            // views.
            StateClickListener stateClickListener = (StateClickListener) holder.stateView.getTag();
            stateClickListener.bind(position, holder.stateView, holder.progressBar);

            ThumbnailClickListener thumbnailClickListener = (ThumbnailClickListener) holder.thumbnail.getTag();
            thumbnailClickListener.bind(position, holder.thumbnail);
        }
        return convertView;
    }

    /**
     * Maps a page-relative position to the grid child now on screen; getChildAt returns null when
     * the cell is scrolled out. Any exception, such as gridView not yet set, is printed and null
     * is returned.
     */
    private View findChildView(int position) {
        try {
            int index = position - gridView.getFirstVisiblePosition();
            return gridView.getChildAt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a position within this page to an index into faces, e.g. position 1 on page 2 with
     * pageSize 4 gives 9.
     */
    private int toAbsolutePosition(int relativePosition) {
        return relativePosition + page * pageSize;
    }

    @Override
    public FaceInfo getItem(int i) {
        // Takes a page-relative index; an index past the end of faces throws from ArrayList.get.
        return faces.get(i + page * pageSize);

    }

    /**
     * 设置选中项
     */
    public void setSelectedIndex(int index) {
        // Expects an absolute index, which is what getView compares against.
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 添加监听器
     */
    public void setListener(com.rd.veuisdk.listener.FaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置GridView
     */
    public void setGridView(GridView gridView) {
        // findChildView uses this grid to locate cells for download updates.
        this.gridView = gridView;
        notifyDataSetChanged();
    }

    /**
     * 应用选中样式
     */
    private void applySelection(CircleImageView view, String path, int previousSelectedIndex) {
        // Checks only the given view, which is null when the cell is off screen, and passes the
        // path and the caller's index to the listener.
        if (view != null) {
            view.setChecked(true);
        }

        if (listener != null) {
            listener.onFaceSelected(path, previousSelectedIndex);
        }
    }

    /**
     * Views of one cell, kept in the cell's tag so reused cells skip the findViewById lookups.
     */
    private class FaceViewHolder {
        private CircleImageView thumbnail;
        private FrameLayout itemLayout;
        private CircleProgressBarView progressBar;
        private ImageView stateView;
    }

    /**
     * Download trigger for one cell; getView calls bind each time, so a reused cell downloads its
     * current item.
     */
    private class StateClickListener implements View.OnClickListener {
        private CircleProgressBarView progressBar;
        private ImageView stateView;
        private int position;

        public void bind(int position, ImageView stateView, CircleProgressBarView progressBar) {
            this.position = position;
            this.stateView = stateView;
            this.progressBar = progressBar;
        }

        @Override
        public void onClick(View v) {
            startDownload(position, stateView, progressBar);
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(int position, ImageView stateView, CircleProgressBarView progressBar) {
        // A fifth download is refused while four are already recorded in pendingDownloads.
        if (pendingDownloads.size() > 3) {
            return;
        }
        // Network type 0 is treated as no connection: a toast asks the user to check the network
        // and nothing starts.
        if (DensityUtils.getNetworkType(stateView.getContext()) == 0) {
            DialogToastUtils.showToastById(stateView.getContext(), 0, R.string.please_check_network, 0);
            return;
        }

        // A second tap on a cell that is already downloading is ignored.
        for (Integer p : pendingPositions) {
            if (p == position) {
                return;
            }
        }

        final FaceInfo faceInfo = getItem(position);
        pendingPositions.add(position);

        // The same long key is given to the downloader and used in pendingDownloads, and the
        // handler looks entries up by the id that the callbacks receive.
        long key = faceInfo.getUrl().hashCode();
        FileDownloader downloader = new FileDownloader(key, faceInfo.getUrl(), "");
        downloader.setUsePost(false);
        downloader.start(new DownloadListener() {
            @Override
            public void onFailed(long id) {
                // Failure frees the position for a retry and posts message 4 so the handler
                // restores the download icon.
                pendingPositions.remove(Integer.valueOf(position));
                progressHandler.obtainMessage(4, String.valueOf(id)).sendToTarget();
            }

            @Override
            public void onSuccess(long id, String destPath) {
                // The finished item becomes selected before the handler runs, so message 3 passes
                // this item's own absolute index to the listener.
                selectedIndex = toAbsolutePosition(position);
                pendingPositions.remove(Integer.valueOf(position));
                // The downloaded file is moved from the downloader's destination to the item's own
                // path.
                new File(destPath).renameTo(new File(faceInfo.getPath()));
                progressHandler.obtainMessage(3, String.valueOf(id)).sendToTarget();
            }

            @Override
            public void onProgress(long id, int progress) {
                // Progress is stored only for ids already present in pendingDownloads.
                DownloadState downloadState = pendingDownloads.get(id);
                if (downloadState != null) {
                    downloadState.setProgress(progress);
                    pendingDownloads.put(id, downloadState);
                    // The id is sent as a Long; the handler reads it back through toString, the
                    // same way as the String ids of messages 3 and 4.
                    progressHandler.obtainMessage(2, id).sendToTarget();
                }
            }
        });

        // Recorded after start returns; the cell then swaps the icon for an empty progress bar.
        pendingDownloads.put(key, new DownloadState(position, 0));

        stateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    /**
     * Clearing the map makes later success and failure messages find no entry, so their cells are
     * left as they are; FileDownloader.pause is a static call, not tied to one job.
     */
    public void cancelDownloads() {
        if (pendingDownloads != null && pendingDownloads.size() > 0) {
            pendingDownloads.clear();
            FileDownloader.pause();
        }
    }

    /**
     * Per-download record holding the page-relative position of the cell to update and the latest
     * percentage from onProgress.
     */
    private class DownloadState {
        private int position;
        private int progress;

        public DownloadState(int position, int progress) {
            this.position = position;
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            return "LineProgress [position=" + position
                    + ", progress=" + progress + "]";
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the adapter; what 2 is progress, 3 success and 4 failure.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Redraws at most once per 1500 ms across all downloads; messages that arrive
                    // sooner are dropped, but the stored progress is kept for the next redraw.
                    if (System.currentTimeMillis() - lastProgressTime > 1500) {
                        long downloadKey = Long.parseLong(msg.obj.toString());
                        DownloadState downloadState = pendingDownloads.get(downloadKey);
                        if (downloadState != null) {
                            int position = downloadState.getPosition();
                            // A cell that is off screen returns null and is skipped.
                            View view = findChildView(position);
                            if (view != null) {
                                FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                                if (itemLayout != null) {
                                    ImageView stateView = (ImageView) view.findViewById(R.id.down_state);
                                    CircleProgressBarView progressBar = (CircleProgressBarView) view.findViewById(R.id.down_pbar);
                                    itemLayout.setVisibility(View.VISIBLE);
                                    stateView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(downloadState.getProgress());
                                }
                            }

                        }
                        lastProgressTime = System.currentTimeMillis();
                    }
                    break;
                case 3:
                    long downloadKey = Long.parseLong(msg.obj.toString());
                    // On success the cell's overlay is hidden, its thumbnail checked and the
                    // listener told, then the whole grid redraws so getView moves the check to the
                    // new selectedIndex.
                    if (pendingDownloads.containsKey(downloadKey)) {
                        DownloadState downloadState = pendingDownloads.get(downloadKey);
                        if (downloadState != null) {
                            int position = downloadState.getPosition();
                            View view = findChildView(position);
                            CircleImageView thumbnail = null;
                            if (view != null) {
                                FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                                if (itemLayout != null) {
                                    itemLayout.setVisibility(View.GONE);
                                }
                                thumbnail = (CircleImageView) view.findViewById(R.id.ivItemImage);

                            }
                            // thumbnail is null when the cell is off screen, and applySelection
                            // then only notifies the listener.
                            applySelection(thumbnail, getItem(downloadState.position).getPath(), selectedIndex);
                            notifyDataSetChanged();
                        }
                        // Removed last, so the lookups above still find the entry.
                        pendingDownloads.remove(downloadKey);
                    }
                    break;
                case 4:
                    long downloadKey2 = Long.parseLong(msg.obj.toString());
                    // Failure shows the download icon again and hides the progress bar so the item
                    // can be retried.
                    if (pendingDownloads.containsKey(downloadKey2)) {
                        DownloadState downloadState = pendingDownloads.get(downloadKey2);
                        if (downloadState != null) {
                            int position = downloadState.getPosition();
                            View view = findChildView(position);
                            if (view != null) {
                                FrameLayout itemLayout = (FrameLayout) view.findViewById(R.id.down_item_layout);
                                if (itemLayout != null) {
                                    itemLayout.setVisibility(View.VISIBLE);
                                    ImageView stateView = (ImageView) view.findViewById(R.id.down_state);
                                    CircleProgressBarView progressBar = (CircleProgressBarView) view.findViewById(R.id.down_pbar);
                                    itemLayout.setVisibility(View.VISIBLE);
                                    stateView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            notifyDataSetChanged();
                        }
                        pendingDownloads.remove(downloadKey2);
                    }
                    break;
            }
        }
    };


    /**
     * Selects an item when its thumbnail is tapped; getView binds it to the cell's current
     * position.
     */
    private class ThumbnailClickListener implements View.OnClickListener {
        private CircleImageView thumbnail;
        private int position;

        public void bind(int position, CircleImageView thumbnail) {
            this.position = position;
            this.thumbnail = thumbnail;
        }

        @Override
        public void onClick(View v) {
            // The listener is told before selectedIndex changes, so it receives the previously
            // selected absolute index.
            applySelection(thumbnail, getItem(position).getPath(), selectedIndex);
            selectedIndex = toAbsolutePosition(position);
        }

    }
}
