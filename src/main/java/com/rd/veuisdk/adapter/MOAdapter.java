/*
 * Shows a row of checkable icons for a list of MOInfo items and keeps one of them selected. The
 * caller fills the list and sets the starting selection through updateItems. Binding asks the
 * PositionCallback for each row's icon from the item's getLength value, so setListener must be
 * called before any row is bound. Each row view holds its own ItemClickListener in its tag, and a
 * click on an unselected row moves the selection and reports it to itemClickListener.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.Logger;

import com.rd.veuisdk.R;
import com.rd.veuisdk.model.MOInfo;
import com.rd.veuisdk.ui.CheckSimpleView;
import com.rd.veuisdk.ui.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

public class MOAdapter extends BaseRecyclerAdapter<MOAdapter.ViewHolder> {
    public MOAdapter(Context context) {

    }

    private String tag = "MOAdapter";
    private List<MOInfo> items = new ArrayList<>();
    private LayoutInflater inflater;

    private MOInfo getItem(int index) {
        return items.get(index);
    }

    public void setListener(PositionCallback listener) {
        this.listener = listener;
    }

    private PositionCallback listener;

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == inflater)
            inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_mo_layout, parent, false);
        ItemClickListener ic = new ItemClickListener();
        v.setOnClickListener(ic);
        v.setTag(ic);
        return new ViewHolder(v);
    }

    /**
     * Replaces the whole list and sets the selection in one redraw. v is shown only when the new
     * list has at least one item, and hidden for null or empty. For example, three items with
     * index 1 make v visible and check the second row.
     */
    public void updateItems(ArrayList<MOInfo> items, TextView v, int index) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            v.setVisibility(View.VISIBLE);
            this.items.addAll(items);
        } else
            v.setVisibility(View.GONE);
        selectedPosition = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener stays with the recycled view, so its position must be reset on every bind,
        // or a click would report the row's earlier position.
        ItemClickListener ic = ((ItemClickListener) holder.itemView.getTag());
        ic.setPosition(position);
        FrescoUtils.loadResource(holder.checkView, listener.getIconRes(getItem(position).getLength()));
        holder.checkView.setChecked(position == selectedPosition);

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CheckSimpleView checkView;

        ViewHolder(View v) {
            super(v);
            checkView = (CheckSimpleView) v.findViewById(R.id.ivItemImage);
        }
    }

    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            Logger.logInfo(tag, "onClick: >>" + position + " " + selectedPosition);
            // A click on the row that is already selected does nothing, so the callback fires only
            // when the selection changes; the full redraw clears the old check.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position));
                }
            }
        }
    }

    /**
     * Maps an item's material id to the icon resource passed to FrescoUtils.loadResource.
     */
    public interface PositionCallback {
        int getIconRes(int value);

    }
}
