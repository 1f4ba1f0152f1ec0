/*
 * Fetches video snapshots keyed by an integer time and keeps them until cleared or the video
 * changes. request queues a time; one loader runnable posted to the view's message queue takes a
 * single time per run, grabs the snapshot, stores it and invalidates the view, then reposts itself
 * while work remains, so other UI messages run between snapshots.
 */
package com.rd.veuisdk.ui;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.ae.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 缩略图条的缩略图：按时间(毫秒)从视频截取，每次截一张(不阻塞界面)，截好后重绘视图
 */
class ThumbnailCache {
    private final View view;
    private final int width, height;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private final List<Integer> pending = new ArrayList<>();
    private VirtualVideo video;
    /**
     * True while a loader run is queued; it keeps the runnable from being posted twice.
     */
    private boolean posted = false;

    ThumbnailCache(View view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    /**
     * 换一个视频，丢弃已截的图；null时不再截取
     */
    void setVideo(VirtualVideo video) {
        clear();
        this.video = video;
    }

    Bitmap get(int time) {
        return bitmaps.get(time);
    }

    /**
     * 还没有的缩略图排队截取
     */
    void request(int time) {
        // A time already cached or queued is skipped, and with no video nothing is queued.
        if (video == null || bitmaps.get(time) != null || pending.contains(time)) {
            return;
        }
        pending.add(time);
        if (!posted) {
            posted = true;
            view.post(loader);
        }
    }

    void clear() {
        pending.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            bitmaps.valueAt(i).recycle();
        }
        bitmaps.clear();
    }

    private final Runnable loader = new Runnable() {
        @Override
        public void run() {
            posted = false;
            if (video == null || pending.isEmpty()) {
                return;
            }
            // The int literal selects remove(int index), taking the oldest queued time first.
            int time = pending.remove(0);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (video.getSnapshot(view.getContext(), MediaUtils.toSeconds(time), bitmap)) {
                bitmaps.put(time, bitmap);
                view.invalidate();
            } else {
                // A failed snapshot leaves no cache entry, so a later request for that time queues
                // it again.
                bitmap.recycle();
            }
            if (!pending.isEmpty()) {
                posted = true;
                view.post(this);
            }
        }
    };
}
