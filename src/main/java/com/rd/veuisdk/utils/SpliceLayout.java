/*
 * Lays out several media in one frame for a splice. The constructor wraps each path in a
 * MediaObject with a thumbnail and precomputes three styles of cells, in 0..1 frame units, for
 * that count. The chosen style, border scale, border colour and play order are plain settings.
 * buildScenes turns them into one scene whose media show in their cells, shrunk by the border
 * scale, and play together or one after another. copy snapshots the state so it can be restored,
 * and buildScenes needs isActive to be true.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.TimelineMode;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.MediaFilter;
import com.rd.veuisdk.model.MediaItem2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拼接(画面并排)：各项按所选样式放在画面中自己的区域，区域按边框比例缩小，空出的边框为背景色；
 * 各项同时播放，或按顺序一个接一个播放
 */
public class SpliceLayout {
    /**
     * Thumbnails are square bitmaps this many pixels wide and high.
     */
    private static final int THUMB_SIZE = 120;

    private final List<MediaItem2> items = new ArrayList<>();
    private final List<MediaFilter> styles = new ArrayList<>();
    /**
     * -1 while no style is chosen: the media are not spliced.
     */
    private int checkedStyle = -1;
    /**
     * 1 fills each cell; smaller values shrink each medium about its cell's centre and leave a
     * border.
     */
    private float borderScale = 1.0f;
    private int borderColor = Color.BLACK;
    private boolean playInOrder = false;

    /**
     * One item a medium, with its thumbnail; the styles are made for that many items.
     *
     * @throws InvalidArgumentException a path that is neither picture nor video
     */
    public SpliceLayout(Context context, List<String> paths) throws InvalidArgumentException {
        for (String path : paths) {
            MediaObject media = new MediaObject(context, path);
            items.add(new MediaItem2(media, thumbnail(context, media)));
        }
        int count = items.size();
        // The grid is as near square as the count allows: 5 items give 3 columns and 2 rows, and 4
        // give 2 by 2.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (float) columns);
        List<RectF> sideBySide = new ArrayList<>();
        List<RectF> stacked = new ArrayList<>();
        List<RectF> grid = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Side by side splits the frame into equal vertical strips, and stacked into equal
            // horizontal strips.
            sideBySide.add(new RectF(i / (float) count, 0, (i + 1) / (float) count, 1));
            stacked.add(new RectF(0, i / (float) count, 1, (i + 1) / (float) count));
            // The grid fills row by row: item 4 of 5 with 3 columns is column 1, row 1, so the
            // cell is (1/3, 1/2, 2/3, 1).
            int column = i % columns, row = i / columns;
            grid.add(new RectF(column / (float) columns, row / (float) rows,
                    (column + 1) / (float) columns, (row + 1) / (float) rows));
        }
        // The order of these adds fixes the checkedStyle indexes: 0 side by side, 1 stacked, 2
        // grid.
        styles.add(new MediaFilter(context.getString(R.string.splice_style_side_by_side), sideBySide));
        styles.add(new MediaFilter(context.getString(R.string.splice_style_stacked), stacked));
        styles.add(new MediaFilter(context.getString(R.string.splice_style_grid), grid));
    }

    /**
     * Empty constructor used only by copy, which fills every field itself.
     */
    private SpliceLayout() {
    }

    /**
     * A copy to go back to: its items hold copies of the media, the thumbnails and styles are
     * shared.
     */
    public SpliceLayout copy() {
        SpliceLayout copy = new SpliceLayout();
        for (MediaItem2 item : items) {
            // Because the media are copied, setShowRect calls from buildScenes on one layout do
            // not move the other's media.
            copy.items.add(new MediaItem2(new MediaObject(item.getMediaObject()), item.getBitmap()));
        }
        copy.styles.addAll(styles);
        copy.checkedStyle = checkedStyle;
        copy.borderScale = borderScale;
        copy.borderColor = borderColor;
        copy.playInOrder = playInOrder;
        return copy;
    }

    /**
     * The frame at the medium's start, null where the engine gives none.
     */
    public static Bitmap thumbnail(Context context, MediaObject media) {
        VirtualVideo video = new VirtualVideo();
        try {
            // A throwaway single-medium video is built just to take the snapshot; appending a copy
            // keeps the caller's MediaObject out of this scene.
            Scene scene = VirtualVideo.createScene();
            scene.appendMedia(new MediaObject(media));
            video.addScene(scene);
            Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
            // Takes the frame at time 0. On failure the unused bitmap is recycled at once instead
            // of waiting for garbage collection.
            if (video.getSnapshot(context, 0, bitmap)) {
                return bitmap;
            }
            bitmap.recycle();
            return null;
        } finally {
            // The temporary video is released even when a snapshot step throws.
            video.release();
        }
    }

    public boolean isActive() {
        return checkedStyle >= 0;
    }

    /**
     * The one scene of the spliced media: together (combination) or one after another (linear),
     * each shown in its style cell shrunk about its centre by the border scale.
     */
    public List<Scene> buildScenes() {
        Scene scene = VirtualVideo.createScene();
        // styles.get(-1) throws, so this must only be called while isActive is true.
        MediaFilter style = styles.get(checkedStyle);
        for (int i = 0; i < items.size(); i++) {
            MediaObject media = items.get(i).getMediaObject();
            RectF cell = style.getCell(i);
            // Half the lost size goes on each side: a cell 0.5 wide with scale 0.8 gives dx 0.05,
            // so 0..0.5 becomes 0.05..0.45.
            float dx = cell.width() * (1 - borderScale) / 2, dy = cell.height() * (1 - borderScale) / 2;
            // Changes this layout's own media objects, so each call overwrites the rectangles from
            // the previous one.
            media.setShowRect(new RectF(cell.left + dx, cell.top + dy, cell.right - dx, cell.bottom - dy));
            scene.appendMedia(media);
        }
        // LINEAR_MODE plays the media one after another; COMBINATION_MODE plays them all at once.
        scene.setMode(playInOrder ? TimelineMode.LINEAR_MODE : TimelineMode.COMBINATION_MODE);
        // The returned list cannot be changed.
        return Collections.singletonList(scene);
    }

    public List<MediaItem2> getItems() {
        return items;
    }

    public List<MediaFilter> getStyles() {
        return styles;
    }

    public int getCheckedStyle() {
        return checkedStyle;
    }

    public void setCheckedStyle(int checkedStyle) {
        this.checkedStyle = checkedStyle;
    }

    public float getBorderScale() {
        return borderScale;
    }

    public void setBorderScale(float borderScale) {
        this.borderScale = borderScale;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isPlayInOrder() {
        return playInOrder;
    }

    public void setPlayInOrder(boolean playInOrder) {
        this.playInOrder = playInOrder;
    }
}
