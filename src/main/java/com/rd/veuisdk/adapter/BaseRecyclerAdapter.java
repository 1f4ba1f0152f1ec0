/*
 * Shared base for the RecyclerView adapters. It keeps the selected row index and the item click
 * listener, which subclasses read and write. It also builds row views whose click handler is
 * stored as the view's tag. A subclass inflates rows through inflateRow in onCreateViewHolder. In
 * onBindViewHolder it reads the tag, casts it to its own listener type and passes the bound
 * position, so one listener per view serves whichever row that recycled view shows.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.callback.OnItemClickListener;

/**
 * Base of the editor's lists: one selected row, one listener told of the picked item, and the
 * click listener that each row keeps with its current position.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * -1 while no row is selected.
     */
    protected int selectedPosition = -1;
    /**
     * Set by setOnItemClickListener; the subclasses shown check it for null before calling it, so
     * clicks report nothing until one is set.
     */
    protected OnItemClickListener itemClickListener;
    /**
     * Report a click on the row that is already selected as well.
     */
    protected boolean alwaysNotify = false;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Redraws every row.
     */
    public void refresh() {
        // notifyDataSetChanged rebinds every row, so each row's stored listener position and
        // selected state are brought up to date together.
        notifyDataSetChanged();
    }

    protected LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /**
     * A row view whose clicks go to the listener, kept as the row's tag for binding.
     */
    protected View inflateRow(ViewGroup parent, int layoutId, BaseItemClickListener listener) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the layout's parameters are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        v.setOnClickListener(listener);
        // Kept as the tag so onBindViewHolder can reach the same listener object and update its
        // position instead of creating a listener on every bind.
        v.setTag(listener);
        return v;
    }

    /**
     * A row's click listener; onBindViewHolder hands it the row's position.
     */
    public abstract class BaseItemClickListener implements View.OnClickListener {
        /**
         * The row index as of the last bind; it is only updated through setPosition, so it changes
         * when the row is bound again.
         */
        protected int position;

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Subclasses do the row's own work after calling this.
         */
        @Override
        public void onClick(View v) {
        }
    }
}
