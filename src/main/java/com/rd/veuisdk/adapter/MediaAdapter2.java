/*
 * Lists MediaObject clips as numbered square cover cells, each with a delete button and, when
 * showDelete is set, a clickable cover that asks for a preview. Clicks go through small listener
 * objects kept in the views' tags. Binding writes the current position into them, and the delete
 * listener edits mediaList itself before telling the MediaActionListener. Covers of unrotated
 * media load straight from the media path, while rotated media get a snapshot rendered on a
 * background task and cached as a jpg in the temp directory.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.FileUtils;
import app.device.TaskExecutor;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.VideoOb;
import com.rd.veuisdk.ui.FrescoUtils;
import com.rd.vecore.ae.MediaUtils;
import com.rd.vecore.utils.file.PathUtils;
import app.device.BitmapUtils;
import com.rd.veuisdk.utils.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapter2 extends RecyclerView.Adapter<MediaAdapter2.MediaViewHolder> {

    /**
     * Together with hideDuration, this decides which overlay parts onBindViewHolder shows. The
     * setters do not redraw, so a change appears only when rows are next bound.
     */
    private boolean editMode = false;
    private boolean hideDuration = false;
    private boolean showDelete = true;


    public MediaAdapter2(Context context) {

    }

    public void setHideDuration(boolean hideDuration) {
        this.hideDuration = hideDuration;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    private List<MediaObject> mediaList = new ArrayList<>();
    private MediaAdapter2.MediaActionListener clickListener;
    private LayoutInflater inflater;


    public List<MediaObject> getMediaList() {
        return mediaList;
    }

    /**
     * Counts the clips whose media type is video by walking every position through getMedia.
     */
    public int getVideoCount() {
        int rtnInt = 0;
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (getMedia(i).getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                rtnInt++;
            }
        }
        return rtnInt;
    }

    public void setListener(MediaAdapter2.MediaActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Using the position as the view type gives every position its own type, so RecyclerView only
     * hands a recycled holder back to the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public void addMedia(MediaObject mo) {
        mediaList.add(mo);
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for any index outside 0 to size - 1; with three items,
     * index 3 or -1 gives null.
     */
    public MediaObject getMedia(int index) {
        if (index >= 0 && index <= getItemCount() - 1) {
            return mediaList.get(index);
        }
        return null;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * Only a negative index or a null object is skipped, and the list is redrawn either way. An
     * index at or beyond the size still goes on to List.set.
     */
    public void replaceMedia(int index, MediaObject mediaObject) {
        if (index >= 0 && mediaObject != null) {
            mediaList.set(index, mediaObject);
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaAdapter2.MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once, from the first parent's context, and reused for later
        // holders.
        if (null == inflater)
            inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_media_checked_layout, parent, false);
        MediaAdapter2.MediaViewHolder holder = new MediaAdapter2.MediaViewHolder(v);

        MediaAdapter2.MediaDeleteClickListener dl = new MediaAdapter2.MediaDeleteClickListener();
        holder.deleteView.setOnClickListener(dl);
        // Keeping the listener in the tag lets each bind find it and update its position without
        // creating a new one.
        holder.deleteView.setTag(dl);

        // The showDelete value at creation time decides whether a preview listener is attached.
        // Binding reads the same flag and attaches one if the flag was turned on after creation.
        if (showDelete) {
            MediaAdapter2.MediaPreviewClickListener pl = new MediaAdapter2.MediaPreviewClickListener();
            holder.coverView.setOnClickListener(pl);
            holder.coverView.setTag(pl);
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(MediaAdapter2.MediaViewHolder holder, int position) {

        MediaAdapter2.MediaDeleteClickListener deleteListener = ((MediaAdapter2.MediaDeleteClickListener) holder.deleteView.getTag());
        holder.previewFrame.setAspectRatio(1d);

        if (showDelete) {
            MediaAdapter2.MediaPreviewClickListener previewListener = ((MediaAdapter2.MediaPreviewClickListener) holder.coverView.getTag());
            if (previewListener == null) {
                previewListener = new MediaAdapter2.MediaPreviewClickListener();
                holder.coverView.setOnClickListener(previewListener);
                holder.coverView.setTag(previewListener);
            }
            previewListener.setPosition(position);
        }
        deleteListener.setPosition(position);
        // The number shown is one-based, so position 0 reads 1.
        holder.numberText.setText(Integer.toString(position + 1));

        MediaObject media = getMedia(position);

        // With both flags set, the whole bottom bar is hidden. Otherwise the duration shows unless
        // hideDuration is set, and the type icon shows unless editMode is set.
        if (hideDuration && editMode) {
            holder.buttonLayout.setVisibility(View.GONE);
        } else {
            holder.buttonLayout.setVisibility(View.VISIBLE);

            if (hideDuration) {
                holder.durationText.setVisibility(View.GONE);
            } else {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(TimeFormatter.format(MediaUtils.toMillis(media.getDuration())));
            }
            if (editMode) {
                holder.typeIcon.setVisibility(View.GONE);
            } else {
                holder.typeIcon.setVisibility(View.VISIBLE);
                if (media.getMediaType() == MaskType.MEDIA_VIDEO_TYPE) {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_video);
                } else {

                    // Non-video clips get the text icon only when their user data is a VideoOb
                    // with contentType 1; any other user data, or none, gives the image icon.
                    Object o = media.getUserData();

                    if (o != null && o instanceof VideoOb) {
                        VideoOb videoOb = (VideoOb) o;
                        if (videoOb != null && videoOb.contentType == 1) {
                            holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                        }
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                    }

                }
            }
        }

        // Unrotated clips are loaded directly; any nonzero total rotation takes the snapshot path
        // below.
        if (media.getTotalRotation() == 0) {
            FrescoUtils.loadUrl(holder.coverView, media.getMediaPath());
        } else {

            // Render a cover frame in the background and cache it as a jpg
            TaskExecutor.executeSecondary(new TaskExecutor.BackgroundTask() {
                private String coverPath;

                @Override
                public void doInBackground() {
                    // The file name combines the media's hash code, total rotation and trim start.
                    // A later bind with the same values reuses the saved jpg, and a change to any
                    // of them renders a new one.
                    File coverFile = new File(new File(PathUtils.getTempDir()), "temp_cover_" + media.hashCode() + "_" + media.getTotalRotation() + "_" + media.getTrimStart() + ".jpg");
                    coverPath = coverFile.getAbsolutePath();

                    if (!FileUtils.exists(coverPath)) {
                        VirtualVideo virtualVideo = new VirtualVideo();
                        Scene scene = VirtualVideo.createScene();
                        scene.appendMedia(media);
                        virtualVideo.addScene(scene);
                        // The bitmap is 200 pixels wide, with a height that keeps the media's
                        // aspect ratio: 1920 by 1080 gives 200 / 1.777... = 112.5, truncated to
                        // 112.
                        Bitmap bmp = Bitmap.createBitmap(200, (int) (200 / (((media.getWidth()) + 0f) / ((media.getHeight())))), Bitmap.Config.ARGB_8888);
                        if (virtualVideo.getSnapshot(holder.coverView.getContext(), 1.0f, bmp)) {
                            BitmapUtils.saveBitmap(bmp, 100, coverPath);
                        } else {
                            // If rendering fails, the cell falls back to the original media path
                            // and nothing is written, so the next bind tries again.
                            coverPath = media.getMediaPath();
                        }
                        bmp.recycle();
                    }
                }

                @Override
                public void onPostExecute() {
                    // The holder may have been rebound to another clip, or detached, in which case
                    // getAdapterPosition gives a position that getMedia maps to null. Either way
                    // the result is dropped, so the cover is not applied to a cell now showing
                    // something else.
                    if (getMedia(holder.getAdapterPosition()) != media) {
                        return;
                    }
                    FrescoUtils.loadUrl(holder.coverView, coverPath);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        View deleteView;
        PreviewFrameLayout previewFrame;
        TextView durationText;
        TextView numberText;
        View buttonLayout;
        ImageView typeIcon;


        MediaViewHolder(View v) {
            super(v);
            buttonLayout = v.findViewById(R.id.buttomLayout);
            typeIcon = (ImageView) v.findViewById(R.id.ivItemType);
            previewFrame = (PreviewFrameLayout) v.findViewById(R.id.previewFrame);
            deleteView = v.findViewById(R.id.part_delete);
            durationText = (TextView) v.findViewById(R.id.item_duration);
            numberText = (TextView) v.findViewById(R.id.tv_media_num);
            coverView = (SimpleDraweeView) v.findViewById(R.id.cover);
        }
    }


    /**
     * Forwards the position last written by onBindViewHolder to onPreviewClick.
     */
    class MediaPreviewClickListener implements View.OnClickListener {

        private int position;

        public void setPosition(int position) {
            this.position = position;

        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onPreviewClick(position);
            }
        }
    }


    class MediaDeleteClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The clip is removed before the listener is told, so onItemRemoved sees a list that
            // is already one shorter; the full redraw renumbers every remaining cell.
            mediaList.remove(position);
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onItemRemoved(position);
            }
        }
    }

    public interface MediaActionListener {
        void onPreviewClick(int position);

        void onItemRemoved(int position);
    }
}
