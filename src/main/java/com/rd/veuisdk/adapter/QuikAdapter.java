/*
 * Shows the one-key styles by name in a RecyclerView and highlights the row at selectedPosition.
 * Each row gets a click listener stored as its tag, and every bind updates that listener's
 * position. A click only reports the position and style; the highlight moves when the caller calls
 * setChecked or addAll.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.animation.QuikStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键风格列表，选中项高亮；点击只通知监听，由面板决定是否选中
 */
public class QuikAdapter extends BaseRecyclerAdapter<QuikAdapter.ViewHolder> {
    private final List<QuikStyle> list = new ArrayList<>();
    private final LayoutInflater inflater;

    public QuikAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * @param clear   是否先清空
     * @param checked 选中的一项，-1为不选
     */
    public void addAll(boolean clear, List<QuikStyle> data, int checked) {
        // Without clear the data is appended, so the checked index counts the rows already shown.
        if (clear) {
            list.clear();
        }
        if (data != null) {
            list.addAll(data);
        }
        selectedPosition = checked;
        notifyDataSetChanged();
    }

    public void refreshData(List<QuikStyle> data) {
        // Replaces all rows but keeps the selection index, so the highlight goes to whichever
        // style now sits at that row.
        addAll(true, data, selectedPosition);
    }

    public void setChecked(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public QuikStyle getItem(int position) {
        return list.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Builds the same row wiring as inflateRow in the base class, but with the inflater taken
        // from the constructor's context.
        View v = inflater.inflate(R.layout.item_quik_layout, parent, false);
        ItemClickListener listener = new ItemClickListener();
        v.setOnClickListener(listener);
        v.setTag(listener);
        return new ViewHolder(v);
    }

    /**
     * Points the recycled view's stored listener at this position before the name and highlight
     * are set.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.name.setText(list.get(position).getName());
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tvQuikName);
        }
    }

    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // The selection is not changed here; until setChecked is called, the highlight stays
            // on the old row.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, list.get(position));
            }
        }
    }
}
