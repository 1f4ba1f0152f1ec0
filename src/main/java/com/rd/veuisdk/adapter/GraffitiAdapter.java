/*
 * Lists graffiti materials as checkable thumbnails loaded from each item's path, with single
 * selection tracked in the inherited selectedPosition. A selection change, whether from a tap or
 * from setSelectedPosition, calls refresh and notifies itemClickListener with the position and the
 * item. Choosing the current selection again does nothing.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.model.GraffitiInfo;
import com.rd.veuisdk.ui.CheckSimpleView;
import com.rd.veuisdk.ui.FrescoUtils;
import com.rd.veuisdk.utils.ViewUtils;
import app.device.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦素材适配器
 */
public class GraffitiAdapter extends BaseRecyclerAdapter<GraffitiAdapter.GraffitiViewHolder> {


    private List<GraffitiInfo> items;
    private LayoutInflater inflater;
    private String tag = "GraffitiAdapter";

    public GraffitiAdapter(Context context) {
        items = new ArrayList<>();
    }

    private GraffitiInfo getGraffiti(int i) {
        return items.get(i);
    }

    /**
     * 选中
     */
    public void setSelectedPosition(int position) {
        // Notifies only when the position changes and is non-negative, so a negative position
        // clears the selection without a callback; a non-negative position must be below
        // getItemCount or getGraffiti throws.
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
            if (position >= 0 && itemClickListener != null) {
                itemClickListener.onItemClick(position, getGraffiti(position));
            }
            refresh();
        }
    }

    /**
     * 刷新
     */
    public void setItems(List<GraffitiInfo> data, int selectedPosition) {
        // Replaces the list without telling the listener about the new selectedPosition.
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        this.selectedPosition = selectedPosition;
        refresh();
    }

    @Override
    public GraffitiViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = inflater.inflate(R.layout.item_mo_layout, viewGroup, false);
        GraffitiClickListener clickListener = new GraffitiClickListener();
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new GraffitiViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(GraffitiViewHolder viewHolder, int position) {

        GraffitiClickListener clickListener = (GraffitiClickListener) viewHolder.itemView.getTag();
        clickListener.setPosition(position);
        // Each bind reloads the thumbnail from the item's path and sets its checked state from
        // selectedPosition.
        FrescoUtils.loadUrl(viewHolder.checkView, getGraffiti(position).getPath());
        viewHolder.checkView.setChecked(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GraffitiClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View view) {
            Logger.logInfo(tag, "onClick: >>" + position + " " + selectedPosition);
            // alwaysNotify is not checked here, so tapping the item that is already selected is
            // ignored.
            if (selectedPosition != position) {
                selectedPosition = position;
                refresh();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getGraffiti(position));
                }
            }
        }
    }

    /**
     * item ViewHolder
     */
    class GraffitiViewHolder extends RecyclerView.ViewHolder {
        CheckSimpleView checkView;

        GraffitiViewHolder(View itemView) {
            super(itemView);
            checkView = (CheckSimpleView) ViewUtils.findViewById(itemView, R.id.ivItemImage);
        }
    }
}
