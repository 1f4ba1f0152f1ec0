/*
 * Backs a list of editing scenes in which each cell shows a cover picture and the scene's
 * duration, and only the selected cell may show a delete button. Callers add, insert, move and
 * remove scenes through the adapter, which refreshes the view after each change. A null entry in
 * the list is drawn as the add cell. Covers are built the first time getView needs them and are
 * cached per scene object until that scene is removed. A delete tap is passed to whichever of the
 * two listeners is set.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MaskType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.R;
import com.rd.veuisdk.ui.ExtListItemView;
import com.rd.veuisdk.utils.TimeFormatter;

import com.rd.vecore.ae.MediaUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * 场景列表：每个场景一格(封面、时长)，选中的场景带删除按钮；null项为"添加"格
 */
public class SceneAdapter extends BaseAdapter {

    /**
     * 排序界面的场景操作
     */
    public interface OnSceneActionListener {
        void onDelete(int index);

        /**
         * Whether the scene at index shows its delete button when selected.
         */
        boolean canDelete(int index);
    }

    /**
     * 片段管理的场景操作
     */
    public interface SceneListener {
        void onDeleteClick(int index);

        boolean isSpecialScene(int index);
    }

    /**
     * Edge in pixels that images are decoded down toward and that video snapshots are drawn into.
     */
    private static final int COVER_SIZE = 120;

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * Keyed by object identity, not equals, so two distinct Scene objects that compare equal still
     * get their own cover; a null value records a cover that could not be made, so it is not
     * attempted again.
     */
    private final IdentityHashMap<Scene, Bitmap> covers = new IdentityHashMap<>();
    private OnSceneActionListener actionListener;
    private SceneListener sceneListener;
    /**
     * A position, not a scene: inserting, moving or removing scenes leaves it on the same index.
     */
    private int selected = -1;
    private boolean showAddItem;

    public SceneAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void setActionListener(OnSceneActionListener listener) {
        actionListener = listener;
    }

    public void setListener(SceneListener listener) {
        sceneListener = listener;
    }

    public void setShowAddItem(boolean showAddItem) {
        this.showAddItem = showAddItem;
    }

    public void appendScene(Scene scene) {
        scenes.add(scene);
        notifyDataSetChanged();
    }

    public void insertScene(int index, Scene scene) {
        scenes.add(index, scene);
        notifyDataSetChanged();
    }

    public void removeScene(Scene scene) {
        scenes.remove(scene);
        covers.remove(scene);
        notifyDataSetChanged();
    }

    /**
     * Moves the scene at from to to, the others keep their order.
     */
    public void moveScene(int from, int to) {
        // The element is removed before it is re-added, so to counts positions in the shortened
        // list: with [A, B, C], moveScene(0, 2) gives [B, C, A] and moveScene(2, 0) gives [C, A,
        // B].
        scenes.add(to, scenes.remove(from));
        notifyDataSetChanged();
    }

    /**
     * A copy of the list in its current order (the add cell included when it was appended).
     */
    public ArrayList<Scene> getScenes() {
        return new ArrayList<>(scenes);
    }

    /**
     * -1 selects none.
     */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public Scene getItem(int position) {
        // Out-of-range positions return null, which getView draws like the add cell.
        if (position < 0 || position >= scenes.size()) {
            return null;
        }
        return scenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_scene, parent, false);
        ExtListItemView cover = view.findViewById(R.id.ivItemExt);
        TextView duration = view.findViewById(R.id.tvSceneDuration);
        View delete = view.findViewById(R.id.ivSceneDelete);
        Scene scene = getItem(position);
        if (scene == null) {
            // the add cell
            cover.setImageResource(showAddItem ? R.drawable.scene_add : 0);
            duration.setText("");
            delete.setVisibility(View.GONE);
            // Cleared because a recycled view may still carry the selected state of a scene cell.
            view.setSelected(false);
            return view;
        }
        cover.setImageBitmap(getCover(scene));
        duration.setText(TimeFormatter.format(MediaUtils.toMillis(scene.computeDuration())));
        boolean checked = position == selected;
        view.setSelected(checked);
        // Without an action listener any selected scene can be deleted; with one, canDelete
        // decides.
        boolean deletable = checked && (actionListener == null || actionListener.canDelete(position));
        delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind so the click reports this cell's position even when
        // the view is recycled; when both listeners are set, both are told.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelete(position);
                }
                if (sceneListener != null) {
                    sceneListener.onDeleteClick(position);
                }
            }
        });
        return view;
    }

    /**
     * The scene's first frame, a picture decoded small or a video frame taken through the core;
     * kept for the scene's life in the list.
     */
    private Bitmap getCover(Scene scene) {
        Bitmap cover = covers.get(scene);
        // containsKey tells a cached null cover apart from a scene not yet seen.
        if (cover != null || covers.containsKey(scene)) {
            return cover;
        }
        List<MediaObject> medias = scene.getMediaObjects();
        if (medias != null && !medias.isEmpty()) {
            MediaObject media = medias.get(0);
            if (media.getMediaType() == MaskType.MEDIA_IMAGE_TYPE) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image size, and the sample size is computed from
                // it so the decoded bitmap is near COVER_SIZE rather than full resolution.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(media.getMediaPath(), options);
                options.inSampleSize = MediaUtils.calculateInSampleSize(options.outWidth, options.outHeight, COVER_SIZE, COVER_SIZE);
                options.inJustDecodeBounds = false;
                cover = BitmapFactory.decodeFile(media.getMediaPath(), options);
            } else {
                // Video covers come from a temporary VirtualVideo holding only this scene; the
                // frame at time 0 is drawn into a COVER_SIZE square bitmap, and the video is
                // released whether or not the snapshot succeeded.
                VirtualVideo video = new VirtualVideo();
                video.addScene(scene);
                Bitmap frame = Bitmap.createBitmap(COVER_SIZE, COVER_SIZE, Bitmap.Config.ARGB_8888);
                cover = video.getSnapshot(context, 0, frame) ? frame : null;
                video.release();
            }
        }
        // Stored even when null, including for scenes without media.
        covers.put(scene, cover);
        return cover;
    }
}
