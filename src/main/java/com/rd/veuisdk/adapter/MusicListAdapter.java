/*
 * Lists online music or sound items, each with a state line that follows a tap cycle: download,
 * then audition, then use. handleItemClick moves an item along this cycle. It keeps the auditioned
 * path in selectedPath, plays previews through a single MediaPlayer, and passes the chosen file to
 * the context when the context implements OnMusicChosenListener. Download progress arrives from
 * MusicManager once register is called, and getView reads the manager's progress for each row.
 * release stops playback and unregisters.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.manager.MusicManager;
import com.rd.veuisdk.model.OnlineMusicInfo;
import com.rd.veuisdk.model.WebMusicInfo;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线音乐/音效列表：点击未下载的一项即下载；点击已下载的一项试听，再次点击选用（交给实现OnMusicChosenListener的界面）
 */
public class MusicListAdapter extends BaseAdapter implements MusicManager.DownloadStateListener {

    /**
     * 列表中的一项
     */
    public static class MusicItem {
        public OnlineMusicInfo info;
        public int type;
        public int viewType;
        public int page;
        public int index;
    }

    /**
     * 选用音乐的界面
     */
    public interface OnMusicChosenListener {
        void onMusicChosen(String path, String name, int duration);
    }

    private final Context context;
    private final List<MusicItem> items = new ArrayList<>();
    /**
     * Local path of the item being auditioned; a second tap on the row with this path chooses it.
     */
    private String selectedPath = "";
    /**
     * Starts true, so taps are ignored until setLoading(false) is called.
     */
    private boolean loading = true;
    /**
     * At most one preview player at a time; null when no preview is held.
     */
    private MediaPlayer player;

    public MusicListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(MusicItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The given path marks which row already counts as auditioned, so that row shows as ready to
     * use.
     */
    public void setItems(List<MusicItem> list, String selectedPath) {
        items.clear();
        items.addAll(list);
        this.selectedPath = selectedPath;
        notifyDataSetChanged();
    }

    /**
     * 列表滚动到选中的一项
     */
    public void attachListView(ListView listView) {
        for (int i = 0; i < items.size(); i++) {
            // Stops at the first item whose path equals the selected path; if none matches, the
            // list's position is left unchanged.
            if (items.get(i).info.getPath().equals(selectedPath)) {
                listView.setSelection(i);
                return;
            }
        }
    }

    /**
     * @param chooseNow 已下载的一项不经试听直接选用
     */
    public void handleItemClick(View view, int position, boolean chooseNow) {
        // Taps while loading, or at positions outside the list, are ignored.
        if (loading || position < 0 || position >= items.size()) {
            return;
        }
        WebMusicInfo info = items.get(position).info.getWebInfo();
        // The local file is checked again on each tap, because it may have been downloaded since
        // the row was last drawn.
        info.checkLocalExists();
        if (!info.isLocalExists()) {
            // Later progress for this download arrives through onProgress once register has been
            // called.
            MusicManager.getInstance().download(info);
            notifyDataSetChanged();
        } else if (chooseNow || info.getLocalPath().equals(selectedPath)) {
            stop();
            // The preview is stopped first; a context without the interface gets nothing.
            if (context instanceof OnMusicChosenListener) {
                ((OnMusicChosenListener) context).onMusicChosen(info.getLocalPath(), info.getMusicName(), (int) info.getDuration());
            }
        } else {
            // Tapping another downloaded item moves the audition to it, and that row now reads as
            // ready to use.
            selectedPath = info.getLocalPath();
            audition(selectedPath);
            notifyDataSetChanged();
        }
    }

    private void audition(String path) {
        // Releases any earlier preview, so only one plays.
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            // prepare is synchronous, so the calling thread waits until the file is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A file that cannot be played leaves no player behind, and the failure is not shown.
            stop();
        }
    }

    /**
     * 接收下载进度
     */
    public void register() {
        MusicManager.getInstance().addListener(this);
    }

    /**
     * 重新检查各项是否已下载
     */
    public void refresh() {
        for (MusicItem item : items) {
            item.info.getWebInfo().checkLocalExists();
        }
        notifyDataSetChanged();
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * pause and resume keep the same player, so the preview continues from where it paused.
     */
    public void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * 停止试听
     */
    public void stop() {
        if (player != null) {
            // A released player can't be reused, so the field is cleared and the next audition
            // makes a new one.
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
        MusicManager.getInstance().removeListener(this);
    }

    @Override
    public void onProgress(String url, int progress) {
        // Any progress report redraws the whole list; getView then reads each row's progress from
        // the manager.
        notifyDataSetChanged();
    }

    @Override
    public void onFinished(String url, boolean success) {
        // Only a download for an item in this list leads to a toast or a redraw, and the loop
        // stops at the first item with that address.
        for (MusicItem item : items) {
            if (TextUtils.equals(url, item.info.getWebInfo().getMusicUrl())) {
                if (!success) {
                    DialogToastUtils.showToastById(context, 0, R.string.download_failed, 0);
                }
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MusicItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        WebMusicInfo info = items.get(position).info.getWebInfo();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getMusicName());
        // A negative value is taken to mean no download is running for this address, so the row
        // falls through to its stored state.
        int progress = MusicManager.getInstance().getProgress(info.getMusicUrl());
        String state;
        // For example, progress 40 fills the downloading string with 40.
        if (progress >= 0) {
            state = context.getString(R.string.music_downloading, progress);
        } else if (!info.isLocalExists()) {
            state = context.getString(R.string.music_download);
        } else if (info.getLocalPath().equals(selectedPath)) {
            state = context.getString(R.string.music_use);
        } else {
            state = context.getString(R.string.music_audition);
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
        return convertView;
    }
}
