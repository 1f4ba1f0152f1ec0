/*
 * Shows the names of added music tracks in a RecyclerView, highlights one selected row and reports
 * taps. setData replaces the whole list, sets the selected row and writes the track count into a
 * TextView the caller passes in. A tap moves the selection to the tapped row, redraws all rows and
 * then notifies the item click listener with that row's position and track.
 */
package com.rd.veuisdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.model.SoundInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多音乐界面中已添加的配乐列表，点击一项进入编辑
 */
public class SoundListAdapter extends BaseRecyclerAdapter<SoundListAdapter.ViewHolder> {
    private final List<SoundInfo> list = new ArrayList<>();

    /**
     * @param addedCount 显示已添加的数量
     * @param checked    选中的一项，-1为不选
     */
    public void setData(List<SoundInfo> data, TextView addedCount, int checked) {
        // The entries are copied, so later changes to data do not show until setData is called
        // again.
        list.clear();
        list.addAll(data);
        selectedPosition = checked;
        addedCount.setText(addedCount.getContext().getString(R.string.music_many_added, list.size()));
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        // One click listener per created view, kept in the view's tag, so binding only points it
        // at the new position instead of creating a listener on every bind.
        ItemClickListener listener = new ItemClickListener();
        v.setOnClickListener(listener);
        v.setTag(listener);
        return new ViewHolder(v);
    }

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
            name = v.findViewById(android.R.id.text1);
        }
    }

    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            selectedPosition = position;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, list.get(position));
            }
        }
    }
}
