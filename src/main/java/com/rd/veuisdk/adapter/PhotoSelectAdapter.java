/*
 * Backs a list or grid of MediaItem cells for picking photos and videos, with thumbnails loaded
 * through a ThumbnailLoader. setItems copies the caller's items and may put a null entry first,
 * which getView draws as a fixed placeholder with no add button or duration. Each cell's add
 * button carries a PhotoItemClickListener whose position is refreshed on every getView, and a tap
 * hands that position's item to the PhotoSelectListener. setItems and getView both read the
 * listener without a null check, so setListener has to be called before either.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.device.imaging.ThumbnailLoader;

import com.rd.gallery.VideoItem;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.RotateImageView;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.ExtImageView;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ViewUtils;

import java.util.ArrayList;

public class PhotoSelectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MediaItem> items;
    private ThumbnailLoader imageLoader;
    private PhotoSelectListener listener;
    private boolean allowAddItem;

    public PhotoSelectAdapter(Context context, ThumbnailLoader imageLoader, boolean allowAddItem) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.items = new ArrayList<>();
        this.allowAddItem = allowAddItem;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    private class PhotoViewHolder {
        RotateImageView thumbView;
        TextView durationView;
        ExtImageView addView;
    }

    @Override
    public long getItemId(int position) {
        // All positions report id 0, so ids cannot tell items apart.
        return 0;
    }

    /**
     * The placeholder goes in only when the listener allows adding and allowAddItem is false. With
     * four items that gives five entries, the first one null; otherwise the list holds just the
     * four.
     */
    public void setItems(ArrayList<MediaItem> items) {
        this.items.clear();
        // A leading null entry is shown as the placeholder cell
        if (listener.canAddItem() && !allowAddItem)
            this.items.add(null);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public MediaItem getItem(int position) {
        return null != items ? items.get(position) : null;
    }

    /**
     * After this, valid items skip thumbnail loading in getView, so a reused cell keeps whatever
     * image it showed before.
     */
    public void clearImageLoader() {
        imageLoader = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        PhotoItemClickListener tag;
        // A new cell gets its holder and click listener once, stored in tags; a reused cell gets
        // both back from those tags.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_photo_list_item, null);
            ((PreviewFrameLayout) convertView).setAspectRatio(1f);
            holder = new PhotoViewHolder();
            holder.thumbView = (RotateImageView) ViewUtils.findViewById(convertView, R.id.ivPhotoListThumbnail);
            holder.addView = (ExtImageView) ViewUtils.findViewById(convertView, R.id.part_add);
            holder.addView.setClickInterval(400);
            holder.durationView = (TextView) ViewUtils.findViewById(convertView, R.id.ivVideoDur);
            tag = new PhotoItemClickListener();
            holder.addView.setOnClickListener(tag);
            holder.addView.setTag(tag);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
            tag = (PhotoItemClickListener) holder.addView.getTag();
        }
        tag.setPosition(position);

        MediaItem item = getItem(position);

        // The add button follows select mode for real items; the placeholder branch below hides it
        // again.
        holder.addView.setVisibility(listener.isSelectMode() ? View.VISIBLE : View.GONE);
        if (item != null) {
            if (item.media.isValid()) {
                if (null != imageLoader) {
                    // Both branches load the thumbnail. They differ only in the tag update, which
                    // records the media the view last asked for when it changed.
                    if (item.media.equals(holder.thumbView.getTag())) {
                        imageLoader.loadThumbnail(item.media, holder.thumbView);
                    } else {
                        imageLoader.loadThumbnail(item.media, holder.thumbView);
                        holder.thumbView.setTag(item.media);
                    }
                }
            } else {
                // Media that fail isValid get a fixed failure drawable, chosen by whether they are
                // videos.
                if (item.media instanceof VideoItem) {
                    holder.thumbView.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    holder.thumbView.setImageResource(R.drawable.gallery_image_failed);
                }
            }
        } else {
            holder.addView.setVisibility(View.GONE);
            holder.thumbView.setImageResource(R.drawable.word_broad);
            holder.durationView.setVisibility(View.GONE);
            return convertView;
        }

        if (item.media instanceof VideoItem) {
            holder.durationView.setVisibility(View.VISIBLE);
            // Video durations are cast to int before formatting. Other media hide the view and
            // clear its text, so a reused cell shows no old duration.
            holder.durationView.setText(TimeFormatter.format((int) ((VideoItem) item.media).getDuration()));
        } else {
            holder.durationView.setVisibility(View.GONE);
            holder.durationView.setText(null);
        }
        return convertView;
    }

    public void setListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    class PhotoItemClickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (null != listener)
                listener.onItemSelected(getItem(position));
        }
    }

    public interface PhotoSelectListener {
        boolean canAddItem();

        boolean isSelectMode();

        void onItemSelected(MediaItem item);
    }
}
