/*
 * Adapts a list of bucket names for an AdapterView and puts two fixed rows ahead of them. The
 * first fixed row names all photos or all videos, and the second names the album. Row positions
 * and bucket indexes therefore differ by FIXED_ROWS, and getView converts one to the other before
 * calling getItem.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.veuisdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录列表：前两行固定为"全部图片"与"相册"，其后为各目录名；getItem按目录序号取
 */
public class BucketAdapter extends BaseAdapter {
    /**
     * getCount adds this and getView subtracts it, so with three buckets there are five rows and
     * row 4 shows bucket 2.
     */
    private static final int FIXED_ROWS = 2;

    private final LayoutInflater inflater;
    private final boolean video;
    private List<String> buckets = new ArrayList<>();

    /**
     * @param video the first row names all videos instead of all photos
     */
    public BucketAdapter(Context context, boolean video) {
        inflater = LayoutInflater.from(context);
        this.video = video;
    }

    public void setBuckets(List<String> buckets) {
        // The given list is kept as it is, not copied, so later changes to it show after the next
        // redraw.
        this.buckets = buckets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buckets.size() + FIXED_ROWS;
    }

    /**
     * @param index the bucket's index, the fixed rows not counted
     */
    @Override
    public String getItem(int index) {
        return buckets.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a TextView, since the whole row view, new or recycled, is
        // cast to one.
        TextView name = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_bucket, parent, false));
        if (position == 0) {
            name.setText(video ? R.string.allvideo : R.string.allphoto);
        } else if (position == 1) {
            name.setText(R.string.album);
        } else {
            name.setText(getItem(position - FIXED_ROWS));
        }
        return name;
    }
}
