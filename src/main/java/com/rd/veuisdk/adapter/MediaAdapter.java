/*
 * Shows gallery media as square thumbnails in a RecyclerView, with an optional leading entry for
 * another gallery. setItems stores a null first element for that entry, and onBindViewHolder
 * renders any null item as the other-gallery label instead of a thumbnail. Because the constructor
 * sets alwaysNotify, every tap reaches itemClickListener with its position and media item, which
 * is null for the label entry.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rd.gallery.VideoItem;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.FrescoUtils;
import com.rd.veuisdk.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材适配器
 */
public class MediaAdapter extends BaseRecyclerAdapter<MediaAdapter.GalleryViewHolder> {

    private LayoutInflater inflater;
    /**
     * Last tapped position; -1 before any tap.
     */
    private int clickedPosition = -1;//单选的item
    private List<MediaItem> items = new ArrayList<>();

    public MediaAdapter(Context context) {
        // Makes repeated taps on the same item notify the listener as well.
        alwaysNotify = true;
        inflater = LayoutInflater.from(context);
    }

    private MediaItem getMedia(int index) {
        return items.get(index);
    }

    /**
     * Shorthand for setItems(false, list), which adds no leading gallery entry.
     */
    public void setItems(List<MediaItem> mediaItemList) {
        setItems(false, mediaItemList);
    }

    /**
     * 刷新
     */
    public void setItems(boolean insert, List<MediaItem> mediaItemList) {

        items.clear();
        if (insert) {
            // The null placeholder shifts the real media down by one, e.g. three items become
            // positions 1 to 3.
            items.add(null);
        }
        if (mediaItemList != null && mediaItemList.size() > 0) {
            items.addAll(mediaItemList);
        }
        refresh();
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = inflater.inflate(R.layout.item_gallery_layout, viewGroup, false);
        GalleryClickListener clickListener = new GalleryClickListener();
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new GalleryViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder viewHolder, int position) {
        GalleryClickListener clickListener = (GalleryClickListener) viewHolder.itemView.getTag();
        clickListener.setPosition(position);

        MediaItem item = getMedia(position);
        if (item != null) {
            viewHolder.otherGalleryLabel.setVisibility(View.GONE);
            viewHolder.thumbnailLayout.setVisibility(View.VISIBLE);
            // Invalid media show a failure image, chosen by whether the media is a video.
            if (item.media.isValid()) {
                FrescoUtils.loadUrl(viewHolder.thumbnail, item.media.getDataPath());
            } else if (item.media instanceof VideoItem) {
                FrescoUtils.loadResource(viewHolder.thumbnail, R.drawable.gallery_video_failed);
            } else {
                FrescoUtils.loadResource(viewHolder.thumbnail, R.drawable.gallery_image_failed);
            }
            if (item.media instanceof VideoItem) {
                viewHolder.durationText.setVisibility(View.VISIBLE);
                // The duration is cast to int before formatting; photos clear the text so a reused
                // row shows no duration.
                viewHolder.durationText.setText(TimeFormatter.format((int) (((VideoItem) item.media).getDuration())));
            } else {
                viewHolder.durationText.setVisibility(View.GONE);
                viewHolder.durationText.setText(null);
            }
        } else {
            viewHolder.otherGalleryLabel.setVisibility(View.VISIBLE);
            viewHolder.thumbnailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * item ViewHolder
     */
    class GalleryViewHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout previewFrame;
        SimpleDraweeView thumbnail;
        RelativeLayout thumbnailLayout;
        TextView otherGalleryLabel;
        TextView durationText;

        GalleryViewHolder(View itemView) {
            super(itemView);

            previewFrame = (PreviewFrameLayout) itemView.findViewById(R.id.itemGalleryPreview);
            // An aspect ratio of 1.0 keeps every cell square.
            previewFrame.setAspectRatio(1.0);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.ivPhotoListThumbnail);
            thumbnailLayout = (RelativeLayout) itemView.findViewById(R.id.frameThumbnailLayout);

            otherGalleryLabel = (TextView) itemView.findViewById(R.id.tvOtherGallery);
            durationText = (TextView) itemView.findViewById(R.id.ivVideoDuration);
        }
    }

    class GalleryClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View view) {
            // alwaysNotify is set to true in the constructor, so comparing against clickedPosition
            // never blocks a repeated tap.
            if (alwaysNotify || clickedPosition != position) {
                clickedPosition = position;
                refresh();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getMedia(position));
                }
            }
        }
    }
}
