/*
 * Shows a fixed palette as colour swatches in a RecyclerView. The kind passed to the constructor
 * picks one of two palettes. A click reports the position and colour string to the listener, and
 * the highlighted swatch changes only when the caller sets the selected position.
 */
package com.rd.veuisdk.demo.zishuo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.BaseRecyclerAdapter;

/**
 * 颜色列表：每项为颜色字符串(#RRGGBB)，单选
 */
public class TextColorAdapter extends BaseRecyclerAdapter<TextColorAdapter.ColorHolder> {
    /**
     * Kind 0 lists text colours, light first; kind 1 background colours, dark first.
     */
    private static final String[][] COLORS = {
            {"#FFFFFF", "#000000", "#FF0000", "#FF9800", "#FFEB3B", "#4CAF50", "#00BCD4", "#2196F3", "#9C27B0", "#E91E63"},
            {"#000000", "#FFFFFF", "#424242", "#F44336", "#FFC107", "#8BC34A", "#009688", "#3F51B5", "#673AB7", "#795548"}};

    private final LayoutInflater inflater;
    private final String[] colors;

    public TextColorAdapter(Context context, int kind) {
        inflater = LayoutInflater.from(context);
        // Only 0 and 1 are valid; any other kind throws ArrayIndexOutOfBoundsException.
        colors = COLORS[kind];
        // NO_POSITION matches no index, so nothing is highlighted at first.
        selectedPosition = RecyclerView.NO_POSITION;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every item so that both the old and the new swatch redraw.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(inflater.inflate(R.layout.item_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is the one captured at bind time; the click itself does not
                    // change the selection.
                    itemClickListener.onItemClick(position, colors[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class ColorHolder extends RecyclerView.ViewHolder {
        View colorView;

        ColorHolder(View itemView) {
            super(itemView);
            // The swatch view inside the item layout, whose background shows the colour.
            colorView = itemView.findViewById(R.id.vColor);
        }
    }
}
