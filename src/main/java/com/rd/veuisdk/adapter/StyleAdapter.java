/*
 * Single-choice list of splice styles built on BaseRecyclerAdapter. Each row shows a MediaFilter's
 * name, and the row at selectedPosition is drawn selected. A click moves the selection, redraws
 * the list and hands the position and style to itemClickListener.
 */
package com.rd.veuisdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.model.MediaFilter;

import java.util.List;

/**
 * 拼接样式列表：单选，点选的样式交给监听
 */
public class StyleAdapter extends BaseRecyclerAdapter<StyleAdapter.ViewHolder> {

    private List<MediaFilter> styles;

    public StyleAdapter(List<MediaFilter> styles, int checked) {
        this.styles = styles;
        this.selectedPosition = checked;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateRow(parent, R.layout.item_splice_style, new ItemClickListener()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.nameText.setText(styles.get(position).getName());
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        ViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tvStyleName);
        }
    }

    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // A click on the row that is already selected does nothing unless alwaysNotify is set.
            if (selectedPosition != position || alwaysNotify) {
                selectedPosition = position;
                // A full refresh is needed so the previously selected row loses its selected state
                // too.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, styles.get(position));
                }
            }
        }
    }
}
