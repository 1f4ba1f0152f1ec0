/*
 * Binds filter materials to RecyclerView rows, each showing a cover image and a caption whose
 * colour and progress mark the selected row. The selection index and the click listener come from
 * BaseRecyclerAdapter. progressValue is the fill drawn on the selected row only, and the select
 * methods and clicks set it. selectWithProgress sends a payload, so the row is redrawn through
 * updateSelection without reloading its image, while other changes go through refresh.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.model.FilterInfo;
import com.rd.veuisdk.model.ApiInfo;
import com.rd.veuisdk.ui.ExtCircleSimpleDraweeView;
import com.rd.veuisdk.ui.FrescoUtils;
import app.device.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜素材适配器
 */
public class FilterAdapter extends BaseRecyclerAdapter<FilterAdapter.EffectViewHolder> {
    private LayoutInflater inflater;
    private List<FilterInfo> items;
    /**
     * When false, rows use the land layout (view type 1) instead of the default layout.
     */
    private boolean showCaption = true;
    /**
     * Row 0 is the "none" item, its icon a resource id.
     */
    private boolean enableNone = false;
    /**
     * Progress drawn on the selected row while every other row draws 0; clicks set 100 for row 0
     * or for an item whose local file exists, and 1 otherwise.
     */
    private int progressValue = 100;
    private int borderColor;
    private int selectedColor;

    public FilterAdapter(Context context) {
        Resources resources = context.getResources();
        this.borderColor = resources.getColor(R.color.borderline_color);
        this.selectedColor = resources.getColor(R.color.main_orange);

        this.items = new ArrayList<>();
    }

    public void setShowCaption(boolean show) {
        this.showCaption = show;
    }

    public void setEnableNone(boolean enableNone) {
        this.enableNone = enableNone;
    }

    /**
     * 获取 item 类型
     */
    @Override
    public int getItemViewType(int position) {
        // Type 1 selects fresco_list_item_land in onCreateViewHolder and type 0 fresco_list_item;
        // all rows share one type at any time.
        return !showCaption ? 1 : 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置选中项目
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        refresh();
    }

    public void selectFull(int position) {
        this.selectedPosition = position;
        progressValue = 100;
        refresh();
    }

    /**
     * 选中
     */
    public void selectEmpty(int position) {
        this.selectedPosition = position;
        progressValue = 0;
        refresh();
    }

    /**
     * 最小下载
     */
    public void selectMinimal(int position) {
        this.selectedPosition = position;
        progressValue = 1;
        refresh();
    }

    public void selectWithProgress(int position, int progress) {
        this.selectedPosition = position;
        progressValue = progress;
        // Only this row is rebound, with a payload, so its image is not reloaded while its
        // progress updates.
        notifyItemRangeChanged(position, 1, "" + position);
    }

    public FilterInfo getItem(int i) {
        // Out-of-range indexes, including -1, give null instead of throwing.
        return i < 0 || i > getItemCount() - 1 ? null : items.get(i);
    }

    /**
     * 传入数据
     */
    public void setItems(boolean show, List<FilterInfo> list, int selectedPosition) {

        // The caller's list is copied into items, so later changes to it are not seen; null or
        // empty leaves no rows, and progress resets to full.
        setShowCaption(show);
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        this.selectedPosition = selectedPosition;
        progressValue = 100;
        refresh();
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view;
        if (i == 0) {
            view = inflater.inflate(R.layout.fresco_list_item, viewGroup, false);
        } else {
            view = inflater.inflate(R.layout.fresco_list_item_land, viewGroup, false);
        }
        EffectClickListener clickListener = new EffectClickListener();
        view.setOnClickListener(clickListener);
        // The listener is kept in the view's tag so bindItem can update its position when the
        // holder is reused.
        view.setTag(clickListener);
        return new EffectViewHolder(view);
    }

    public void onBindViewHolder(EffectViewHolder viewHolder, int i, List<Object> payloads) {
        // Non-empty payloads, as sent by selectWithProgress, refresh only the selection state;
        // empty payloads defer to the superclass for a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, i, payloads);
        } else {
            updateSelection(viewHolder, i);
        }
    }

    private void updateSelection(EffectViewHolder viewHolder, int i) {
        if (i == selectedPosition) {
            viewHolder.image.setProgress(progressValue);
            viewHolder.image.setChecked(true);
            viewHolder.caption.setTextColor(selectedColor);
        } else {
            viewHolder.image.setProgress(0);
            viewHolder.image.setChecked(false);
            viewHolder.caption.setTextColor(borderColor);
        }
    }

    @Override
    public void onBindViewHolder(EffectViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    /**
     * 绑定 item
     */
    public void bindItem(EffectViewHolder viewHolder, int i) {
        EffectClickListener clickListener = (EffectClickListener) viewHolder.itemView.getTag();
        clickListener.setPosition(i);
        FilterInfo item = items.get(i);

        updateSelection(viewHolder, i);
        // With enableNone set, row 0's cover is a resource id string; if it fails to parse,
        // camera_effect_0 is shown instead.
        if (enableNone && i == 0) {
            try {
                int resId = Integer.parseInt(item.getCover());
                viewHolder.image.setImageResource(resId);
            } catch (Exception e) {
                viewHolder.image.setImageResource(R.drawable.camera_effect_0);
            }

        } else {
            String url = item.getCover();
            // An empty cover falls back to a resource loaded by the filter id.
            if (!TextUtils.isEmpty(url)) {
                FrescoUtils.loadUrl(viewHolder.image, url);
            } else {
                FrescoUtils.loadResource(viewHolder.image, item.getFilterId());
            }
        }
        viewHolder.caption.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * item ViewHolder
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {
        ExtCircleSimpleDraweeView image;
        TextView caption;

        EffectViewHolder(View itemView) {
            super(itemView);
            caption = (TextView) itemView.findViewById(R.id.tvItemCaption);
            image = (ExtCircleSimpleDraweeView) itemView.findViewById(R.id.ivItemImage);
        }
    }

    class EffectClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View view) {
            super.onClick(view);
            // A click on the selected row does nothing unless alwaysNotify is set; row 0 always
            // gets full progress, and other rows get 100 when their local file exists and 1 when
            // it does not.
            if (selectedPosition != position || alwaysNotify) {
                ApiInfo item = getItem(position);
                if (item != null) {
                    if (position >= 1) {
                        if (!TextUtils.isEmpty(item.getLocalPath()) && FileUtils.exists(item.getLocalPath())) {
                            progressValue = 100;
                        } else {
                            progressValue = 1;
                        }
                    } else {
                        progressValue = 100;
                    }
                }
                selectedPosition = position;
                refresh();
                if (itemClickListener != null) {
                    // Only the position is passed; the item argument is null.
                    itemClickListener.onItemClick(position, null);
                }
            }
        }
    }
}
