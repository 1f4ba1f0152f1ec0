/*
 * Shows the added picture-in-picture items as cover thumbnails in a RecyclerView, with one row
 * marked as selected. addAll replaces the adapter's own copy of the items. It also switches a
 * count label and an optional title view so that, with a title set, exactly one of them is
 * visible. A click selects the row, redraws the list, and reports the position and item to the
 * listener held by the base class.
 */
package com.rd.veuisdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.CollageInfo;
import com.rd.veuisdk.ui.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已添加的画中画列表；有项时显示"已添加"，无项时显示标题
 */
public class CollageAdapter extends BaseRecyclerAdapter<CollageAdapter.ViewHolder> {
    private final TextView addedText;
    private TextView titleView;
    private final List<CollageInfo> items = new ArrayList<>();

    /**
     * Copies the list into the adapter's own list; the label's visibility and text are set only by
     * addAll, not here.
     */
    public CollageAdapter(TextView addedText, List<CollageInfo> list) {
        this.addedText = addedText;
        items.addAll(list);
    }

    /**
     * Optional; while it is null, addAll updates only the count label.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * Shows these items (copied), with the one at checked marked (-1 for none).
     */
    public void addAll(List<CollageInfo> list, int checked) {
        items.clear();
        items.addAll(list);
        selectedPosition = checked;
        boolean any = !items.isEmpty();
        addedText.setVisibility(any ? View.VISIBLE : View.GONE);
        // The text is filled with the item count even when the label is hidden; for example, three
        // items put 3 into the string's placeholder.
        addedText.setText(addedText.getContext().getString(R.string.collage_added, items.size()));
        if (titleView != null) {
            titleView.setVisibility(any ? View.GONE : View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateRow(parent, R.layout.item_collage, new ItemClickListener()));
    }

    /**
     * Points the recycled view's stored listener at this position, then marks the selection and
     * loads the cover from the item's media path, so every item needs a media object.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.itemView.setSelected(position == selectedPosition);
        FrescoUtils.loadUrl(holder.cover, items.get(position).getMediaObject().getMediaPath());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;

        ViewHolder(View v) {
            super(v);
            cover = (SimpleDraweeView) v.findViewById(R.id.ivCollageCover);
        }
    }

    class ItemClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // The selection changes before the callback, so the listener runs while the list
            // already marks this row.
            selectedPosition = position;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, items.get(position));
            }
        }
    }
}
