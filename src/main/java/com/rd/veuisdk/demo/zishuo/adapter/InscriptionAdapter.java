/*
 * Binds a list of inscription items into rows inflated from `recycler_inscription`, showing each
 * item's title, usage count and the start of its content. The holder caches the four views once,
 * and `onBindViewHolder` fills them by position. Taps on the use button and on the whole row both
 * go to the inherited `itemClickListener` with the tapped item. The first argument is a code
 * rather than the row index, -1 for the button and -2 for the row, so one listener can tell the
 * two apart.
 */
package com.rd.veuisdk.demo.zishuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.BaseRecyclerAdapter;
import com.rd.veuisdk.demo.zishuo.InscriptionFragment;

import java.util.ArrayList;

/**
 * The item list is kept by reference, so it must be non-null before the `RecyclerView` asks for a
 * count.
 */
public class InscriptionAdapter extends BaseRecyclerAdapter<InscriptionAdapter.InscriptionHolder> {
    private ArrayList<InscriptionFragment.InscriptionItem> items = null;

    public InscriptionAdapter(Context context, ArrayList<InscriptionFragment.InscriptionItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(InscriptionHolder h, final int position) {
        final InscriptionFragment.InscriptionItem item = items.get(position);
        h.titleView.setText(item.getTitle());
        h.peopleView.setText(item.getNum() + "人使用");
        // Requires each item's content list to hold at least two entries: only the first two are
        // shown, joined by a newline and followed by "...".
        h.contentView.setText(item.getContent().get(0) + "\n" + item.getContent().get(1) + "...");
        h.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // -1 marks the use button; the row click below sends -2 with the same item.
                    itemClickListener.onItemClick(-1, item);
                }
            }
        });
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(-2, item);
                }
            }
        });
    }

    @Override
    public InscriptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InscriptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_inscription, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the layout
     * again.
     */
    class InscriptionHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView peopleView;
        Button useButton;

        public InscriptionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            peopleView = itemView.findViewById(R.id.tv_people);
            useButton = itemView.findViewById(R.id.btn_use);
        }
    }
}
