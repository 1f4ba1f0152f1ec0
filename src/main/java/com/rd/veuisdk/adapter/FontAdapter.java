/*
 * Lists fonts in a GridView; row 0 is the default font named by its local path, and other rows
 * show a download icon until the font file exists. startDownload takes the tapped row's icon and
 * progress views and fetches the font to its local path. It tracks the row by position in a list
 * that getView also reads, so a rebound row keeps its progress circle while the download runs.
 * Progress updates find the row's current child view through the bound grid. Success selects the
 * font and broadcasts its path within the app's own package.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.model.TtfInfo;
import com.rd.veuisdk.ui.CircleProgressBarView;
import com.rd.veuisdk.utils.DialogToastUtils;

import app.download.DownloadListener;
import app.download.FileDownloader;

import java.util.ArrayList;

/**
 * 字体列表适配器：未下载的字体显示下载图标，点击后下载到字体的本地路径
 */
public class FontAdapter extends BaseAdapter {
    /**
     * 下载完成的广播，"ttf_item"为字体文件路径
     */
    public static final String ACTION_TTF = "action_ttf";

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TtfInfo> fonts = new ArrayList<>();
    /**
     * Starts on row 0, the default font.
     */
    private int selectedPosition = 0;
    private GridView gridView;
    /**
     * 正在下载的position，避免同一项下载多次
     */
    private ArrayList<Integer> downloading = new ArrayList<>();

    /**
     * @param customApi 字体是否来自字体列表地址
     */
    public FontAdapter(Context context, boolean customApi) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setFonts(ArrayList<TtfInfo> list) {
        fonts.clear();
        if (list != null) {
            fonts.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        fonts.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 下载进度显示在网格中对应的项上
     */
    public void bindGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public TtfInfo getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ttf_layout, parent, false);
        }
        TtfInfo info = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.ttf_name);
        ImageView state = (ImageView) convertView.findViewById(R.id.ttf_state);
        CircleProgressBarView progressBar = (CircleProgressBarView) convertView.findViewById(R.id.ttf_pbar);
        // 第0项为默认字体，localPath即其名称
        name.setText(position == 0 ? info.localPath : info.name);
        name.setSelected(position == selectedPosition);
        // A row being fetched hides the download icon and shows the progress circle, even when its
        // view is recycled and bound again.
        boolean loading = downloading.contains(position);
        // The icon shows only for a font other than the default that is neither stored locally nor
        // being fetched.
        state.setVisibility(position == 0 || info.isLocalExists() || loading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * 下载字体：成功后选中该项并发出{@link #ACTION_TTF}广播，失败时提示下载失败
     */
    public void startDownload(final int position, ImageView ivState, final CircleProgressBarView pbar) {
        // Tracked by position, so a second tap on a row that is already downloading does nothing.
        if (downloading.contains(position)) {
            return;
        }
        final TtfInfo info = getItem(position);
        downloading.add(position);
        ivState.setVisibility(View.GONE);
        pbar.setVisibility(View.VISIBLE);
        // The views passed in are changed at once, so the change shows before the first progress
        // callback arrives.
        pbar.setProgress(0);
        // The row position is used as the download's task id.
        new FileDownloader(context, position, info.url, info.localPath).start(new DownloadListener() {
            @Override
            public void onProgress(long taskId, int progress) {
                // Looked up on every update because the grid may have scrolled or reused the row's
                // view since the tap.
                View item = findItemView(position);
                if (item != null) {
                    ((CircleProgressBarView) item.findViewById(R.id.ttf_pbar)).setProgress(progress);
                }
            }

            @Override
            public void onSuccess(long taskId, String filePath) {
                // Integer.valueOf makes remove drop the value itself instead of the element at
                // index position.
                downloading.remove(Integer.valueOf(position));
                // The path reported by the downloader replaces the planned one, and
                // setSelectedPosition then redraws the grid with this row selected.
                info.localPath = filePath;
                setSelectedPosition(position);
                // setPackage limits the broadcast to receivers in this app.
                context.sendBroadcast(new Intent(ACTION_TTF).putExtra("ttf_item", filePath)
                        .setPackage(context.getPackageName()));
            }

            @Override
            public void onFailed(long taskId) {
                downloading.remove(Integer.valueOf(position));
                notifyDataSetChanged();
                DialogToastUtils.showToastById(context, 0, R.string.download_error, 0);
            }
        });
    }

    private View findItemView(int position) {
        if (gridView == null) {
            return null;
        }
        // Grid children cover only the visible rows, so the position is offset by the first
        // visible one; for example, row 12 with row 10 first is child 2, and off-screen rows give
        // null.
        return gridView.getChildAt(position - gridView.getFirstVisiblePosition());
    }
}
