/*
 * Drives the effect picker, a RecyclerView whose first rows are fixed actions and whose remaining
 * rows are the effects given to setData. In add mode row 0 is "none", and a click selects a row
 * and reports its position. In edit mode row 0 undoes, and the other rows are held down, with down
 * and up events sent to the host. Effects not yet stored locally are downloaded on click, saved to
 * the repository and loaded into the player through EffectManager. The download lists and the
 * running flag are shared with the download callbacks, which can arrive after the screen has
 * stopped showing the list.
 */
package com.rd.veuisdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.utils.file.PathUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.database.EffectRepository;
import com.rd.veuisdk.model.EffectItem;
import com.rd.veuisdk.ui.ExtCircleSimpleDraweeView;
import com.rd.veuisdk.ui.FrescoUtils;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.EffectManager;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadListener;
import app.download.FileDownloader;
import app.net.util.SignUtils;

/**
 * 特效列表。添加模式：首项为"无"，点选一项特效；编辑模式：首项撤销，次项为空特效(按住擦除)，按住一项特效即在按住的时间里添加。
 * 未下载的特效点击时先下载，下载后注册到引擎
 */
public class EffectAdapter extends BaseRecyclerAdapter<EffectAdapter.EffectHolder> {

    /**
     * The list's host: the effects' player and what the taps and presses do.
     */
    public interface EffectAdapterListener {
        VirtualVideo getVirtualVideo();

        void onItemSelected(int index);

        void onUndo();

        /**
         * Called when the empty-effect row is pressed in edit mode; onEmptyEffectUp follows on
         * release or cancel.
         */
        void onEmptyEffectDown();

        void onEmptyEffectUp();

        VirtualVideoView getPlayer();

        /**
         * Receives the pressed row's image view and its effect; onEffectUp gets the same image
         * view on release or cancel.
         */
        void onEffectDown(View view, EffectItem item);

        void onEffectUp(View view);
    }

    private final Context context;
    private final List<EffectItem> items = new ArrayList<>();
    /**
     * Downloads started and not yet finished; recycle cancels each one.
     */
    private final List<FileDownloader> downloads = new ArrayList<>();
    /**
     * Addresses of the files being fetched, so a second tap on the same effect starts no second
     * download.
     */
    private final List<String> downloadingFiles = new ArrayList<>();
    private boolean editMode;
    /**
     * Set through setRunning; the completion callbacks redraw or show a toast only while it is
     * true.
     */
    private boolean running;
    private EffectAdapterListener listener;

    public EffectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must run before rows are bound: the handlers call the listener without a null check, and
     * headCount depends on editMode.
     */
    public void init(boolean editMode, EffectAdapterListener listener) {
        this.editMode = editMode;
        this.listener = listener;
    }

    /**
     * While not running, finished downloads no longer touch the list.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Stops the downloads under way.
     */
    public void recycle() {
        // Cancelling and then clearing both lists lets a later tap start a new download of the
        // same file.
        for (FileDownloader downloader : downloads) {
            downloader.cancel();
        }
        downloads.clear();
        downloadingFiles.clear();
    }

    public void setData(List<EffectItem> list, int position) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The position counts the head rows; in add mode, for example, 1 selects the first effect.
        selectedPosition = position;
        refresh();
    }

    /**
     * The rows before the effects: "none" when adding; undo and the empty effect when editing.
     */
    private int headCount() {
        return editMode ? 2 : 1;
    }

    /**
     * @param index a row of the list; null for the rows before the effects
     */
    public EffectItem getItem(int index) {
        // In edit mode row 2 gives index 0, the first effect, while rows 0 and 1 give negative
        // indexes and so null.
        int i = index - headCount();
        return i >= 0 && i < items.size() ? items.get(i) : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + headCount();
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fresco_list_item, parent, false);
        return new EffectHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final EffectHolder holder, int position) {
        final EffectItem item = getItem(position);
        // The checked state follows selectedPosition in both modes, but only an add-mode click
        // changes it.
        holder.image.setChecked(position == selectedPosition);
        // Progress 100 marks a row ready to use; head rows count as ready, and an effect not
        // stored locally shows 0.
        holder.image.setProgress(item == null || item.isLocalExists() ? 100 : 0);
        if (item != null) {
            FrescoUtils.loadUrl(holder.image, item.getCover());
            holder.caption.setText(item.getName());
        } else {
            FrescoUtils.loadResource(holder.image, editMode && position == 0 ? R.drawable.edit_intercept_revert : R.drawable.camare_filter_0);
            holder.caption.setText(editMode && position == 0 ? R.string.undo : R.string.none);
        }
        // Both handlers are cleared first because a recycled view may still carry a click or touch
        // handler from the row it showed before.
        holder.itemView.setOnTouchListener(null);
        holder.itemView.setOnClickListener(null);
        // Checked first, so a row still needing its download gets the download click in either
        // mode and can't be pressed as an effect.
        if (item != null && !item.isLocalExists()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(item);
                }
            });
        } else if (editMode && position == 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUndo();
                }
            });
        } else if (editMode) {
            // Reached by the empty-effect row and by downloaded effects while in edit mode.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (item == null) {
                            listener.onEmptyEffectDown();
                        } else {
                            listener.onEffectDown(holder.image, item);
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if (item == null) {
                            listener.onEmptyEffectUp();
                        } else {
                            listener.onEffectUp(holder.image);
                        }
                    }
                    // Consumes every event, so the view's own click handling never runs and the up
                    // or cancel event reaches this listener.
                    return true;
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current adapter position instead of the bound position,
                    // because the row may have moved since it was bound.
                    selectedPosition = holder.getAdapterPosition();
                    refresh();
                    listener.onItemSelected(selectedPosition);
                }
            });
        }
    }

    /**
     * Downloads an effect into the data folder, records it and registers it with the engine.
     */
    private void download(final EffectItem item) {
        // The file address is the key that stops duplicate taps from starting a second download.
        if (downloadingFiles.contains(item.getFile())) {
            return;
        }
        downloadingFiles.add(item.getFile());
        // The task id is the address's hash code, and the target name joins the signed address
        // with the update time, so a newer update time of the same effect gets its own file.
        final FileDownloader downloader = new FileDownloader(context, item.getFile().hashCode(), item.getFile(),
                PathUtils.getFilePath("effect", SignUtils.sign(item.getFile()) + item.getUpdateTime() + ".zip"));
        downloads.add(downloader);
        downloader.start(new DownloadListener() {
            @Override
            public void onProgress(long taskId, int progress) {
            }

            @Override
            public void onSuccess(long taskId, String filePath) {
                downloads.remove(downloader);
                downloadingFiles.remove(item.getFile());
                // The local path is set before insert, so the stored record points at the
                // downloaded file.
                item.setLocalPath(filePath);
                EffectRepository.getInstance().insert(item);
                // The filter id is recorded only when loading the effect into the player
                // succeeded.
                if (EffectManager.getInstance().loadEffect(context, item, listener.getPlayer(), null)) {
                    EffectManager.getInstance().putFilterId(item.getFile(), item.getFilterId());
                }
                // The item and the repository are updated either way; only the redraw depends on
                // running.
                if (running) {
                    refresh();
                }
            }

            @Override
            public void onFailed(long taskId) {
                downloads.remove(downloader);
                downloadingFiles.remove(item.getFile());
                if (running) {
                    DialogToastUtils.showToastById(context, 0, R.string.download_failed, 0);
                }
            }
        });
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        ExtCircleSimpleDraweeView image;
        TextView caption;

        EffectHolder(View itemView) {
            super(itemView);
            image = (ExtCircleSimpleDraweeView) itemView.findViewById(R.id.ivItemImage);
            caption = (TextView) itemView.findViewById(R.id.tvItemCaption);
        }
    }
}
