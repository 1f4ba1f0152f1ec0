/*
 * Lists the device's photos in a grid for selection, reading the media store one bucket at a time.
 * Loading runs on TaskExecutor's secondary executor. loadMedia walks the bucket or album map, and
 * loadBucket adds each bucket's valid images to mediaList, newest first. After each bucket, an
 * empty or filled state is posted to the main-looper handler, so the grid fills in as loading goes
 * on. The cancelled, loading, listComplete and loadGeneration fields, guarded by the fragment's
 * monitor, let a bucket picked from the popup stop a running load, and let onStart decide whether
 * mediaList can be reused. Tap results and selection rules are handed to the host activity through
 * its listener interfaces.
 */
package com.rd.veuisdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.image.ThumbnailCache;
import app.core.image.ThumbnailFetcher;
import app.device.TaskExecutor;

import com.rd.gallery.GalleryImage;
import com.rd.gallery.GalleryImageList;
import com.rd.gallery.ImageManager;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.adapter.BucketAdapter;
import com.rd.veuisdk.adapter.PhotoSelectAdapter;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.ui.BounceGridView;
import com.rd.veuisdk.ui.BucketListView;
import com.rd.veuisdk.utils.GalleryUtils;
import com.rd.veuisdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectFragment extends BaseMediaFragment {
    private GalleryImageList cursor;
    private ThumbnailFetcher thumbnailLoader;
    private ArrayList<MediaItem> mediaList = new ArrayList<>();
    private PhotoSelectAdapter adapter;
    private PopupWindow bucketPopup;
    private TextView bucketNameText;
    private ImageView bucketArrow;
    private BucketAdapter bucketAdapter;
    private PreviewData host;
    private RelativeLayout noVideosLayout;
    private BounceGridView gridView;
    private boolean loading;
    private boolean cancelled;
    /**
     * True only when the last load ran to its end without being cancelled; onStart reads it to
     * decide whether to reuse mediaList.
     */
    private boolean listComplete;
    /**
     * Bumped when a single bucket is picked from the popup; a running loadMedia compares it with
     * the value it captured and stops when the two differ.
     */
    private volatile int loadGeneration;
    private ArrayList<String> bucketKeys = new ArrayList<>();
    private View bucketAnchor;
    private PhotoSelectAdapter.PhotoSelectListener selectionCallback;
    private PhotoActionListener actionListener;
    /**
     * Bound to the main looper so background loads can post UI changes: 5 shows the empty view and
     * 6 hides it, both then hand mediaList to the adapter, and 11 fills and shows the bucket
     * popup.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    if (getActivity() == null || getActivity().isDestroyed())
                        return;
                    noVideosLayout.setVisibility(View.VISIBLE);
                    // The handler already runs on the main thread, so the adapter refresh runs
                    // right away.
                    getActivity().runOnUiThread(refreshRunnable);
                    break;
                case 6:
                    if (getActivity() == null || getActivity().isDestroyed())
                        return;
                    noVideosLayout.setVisibility(View.GONE);
                    getActivity().runOnUiThread(refreshRunnable);
                    break;
                case 11:
                    if (getActivity() == null || getActivity().isDestroyed())
                        return;
                    // The bucket names built by the background task in showBucketPopup.
                    List<String> buckets = (List<String>) msg.obj;
                    bucketAdapter.setBuckets(buckets);
                    bucketPopup.showAsDropDown(bucketAnchor);
                    bucketArrow.setImageResource(R.drawable.select_bucket_dropup);
                    break;
            }
        }
    };
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.setItems(mediaList);
        }
    };

    private void initThumbnailLoader() {
        // The thumbnail cache is kept under its own cache name with a memory-cache fraction of
        // 0.05, and thumbnails are fetched at the grid cell's pixel size.
        ThumbnailCache.CacheParams thumbConfig = new ThumbnailCache.CacheParams(getActivity(),
                "video_thumbnails");
        thumbConfig.setMemoryCachePercent(((float) 0.05));
        int w = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width);
        int h = getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height);
        thumbnailLoader = new ThumbnailFetcher(getActivity(), w, h);
        thumbnailLoader.setLoadingImage(null);
        thumbnailLoader.addImageCache(getActivity(), thumbConfig);
    }

    private void loadInitial() {
        loadAsync(true);
    }

    /**
     * Posts through the handler rather than touching views, because it is called from background
     * load threads.
     */
    @TargetApi(17)
    private void postEmptyState() {
        if (getActivity() == null || getActivity().isDestroyed())
            return;
        if (mediaList == null || mediaList.size() == 0) {
            handler.sendEmptyMessage(5);
        } else {
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onDestroy() {
        // The grid is detached from its adapter before the thumbnail cache is closed and the
        // fetcher dropped.
        adapter.clearImageLoader();
        gridView.setAdapter(null);
        thumbnailLoader.closeCache();
        thumbnailLoader = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still running stops at its next image and ends up marked incomplete, so onStart
        // queries the store again.
        cancelLoad();
        // Work paused for a fling is released and told to exit early, then the thumbnail cache is
        // flushed.
        thumbnailLoader.setPauseWork(false);
        thumbnailLoader.setExitTasksEarly(true);
        thumbnailLoader.flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        thumbnailLoader.setExitTasksEarly(false);
    }

    /**
     * A non-empty list is reused unless its load was cut short; otherwise the media store is
     * queried again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mediaList.size() > 0 && listComplete)
            adapter.setItems(mediaList);
        else
            loadInitial();
    }

    /**
     * Only sets a flag: loadBucket checks it after each image and loadMedia after each bucket.
     */
    public void cancelLoad() {
        cancelled = true;
    }

    /**
     * Does not reload on its own; it only stops a running load.
     */
    public void refresh() {
        cancelLoad();
    }

    /**
     * Switches back to the album grouping and reloads; the call does nothing while another
     * loadMedia is running.
     */
    public void showAlbum() {
        bucketNameText.setText(R.string.album);
        loadAsync(true);
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Runs under the fragment lock; it adds the valid images of one bucket to mediaList and
     * re-sorts the whole list. Cancelling, or a detached fragment, returns early and skips the
     * sort and the state post, while finally still closes the cursor.
     */
    private synchronized void loadBucket(String bucketPath) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        ImageManager.ImageListParam imageListParam = ImageManager
                .createListParam(GalleryUtils.getMediaLocation(false));
        imageListParam.bucketId = bucketPath;
        GalleryImageList bCursor = ImageManager.createImageList(activity.getContentResolver(),
                imageListParam);
        if (bCursor != null) {
            try {
                for (int i = 0; i < bCursor.getCount(); i++) {
                    GalleryImage image = bCursor.getImageAt(i);
                    if (image.isValid())
                        mediaList.add(new MediaItem(image));
                    if (cancelled || getActivity() == null) {
                        return;
                    }
                }
                Collections.sort(mediaList, dateComparator);
            } finally {
                bCursor.close();
            }
        }
        postEmptyState();
    }

    /**
     * Newest first by date, using comparisons instead of a subtraction that could overflow an int;
     * for example, dates 300 and 100 give -1, which puts 300 first.
     */
    private static Comparator<MediaItem> dateComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            long ldate = lhs.media.getDate();
            long rdate = rhs.media.getDate();
            return (ldate > rdate) ? -1 : (ldate == rdate ? 0 : 1);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onPhotoClicked(position);
        }
    };

    /**
     * Position 0 opens the external photo picker with request code 105 only when another item may
     * be added and the host is not limited; otherwise position 0 is treated as an ordinary grid
     * item.
     */
    private void onPhotoClicked(final int position) {
        if (position == 0 && selectionCallback.canAddItem() && !host.isLimited()) {
            ExtPhotoActivity.startForResult(getContext(), 105);
        } else {

            if (adapter.getCount() > 0) {
                MediaItem mediaItem = adapter.getItem(position);
                if (mediaItem != null) {
                    // The item is toggled before the host is asked, and the returned code decides
                    // what follows: 0 redraws, 2 undoes the toggle and 1 asks the host to clear
                    // the selection; onSelectionChanged runs in every case.
                    mediaItem.selected = !mediaItem.selected;
                    int result = actionListener.onItemToggled(mediaItem);
                    if (result == 0) {
                        adapter.notifyDataSetChanged();
                    } else if (result == 2) {
                        mediaItem.selected = !mediaItem.selected;
                    } else if (result == 1) {
                        actionListener.onClearSelection();
                    }
                    actionListener.onSelectionChanged();
                }
            }
        }
    }

    /**
     * Only one run at a time: a call made while another is loading returns at once. The generation
     * captured here lets a bucket picked from the popup stop this run at the next bucket boundary.
     */
    private void loadMedia(boolean showAlbums) {
        final int generation;
        synchronized (this) {
            if (loading)
                return;
            loading = true;
            cancelled = false;
            listComplete = false;
            mediaList.clear();
            generation = loadGeneration;
        }
        if (getActivity() == null)
            return;

        ImageManager.ImageListParam imageListParam = ImageManager
                .createBucketListParam(GalleryUtils.getMediaLocation(false), true);
        cursor = ImageManager.createImageList(getActivity().getContentResolver(),
                imageListParam);

        // showAlbums picks the album grouping, otherwise the per-bucket grouping is used; the keys
        // are bucket ids passed to loadBucket.
        HashMap<String, String> map;
        if (showAlbums)
            map = cursor.getAlbumMap();
        else
            map = cursor.getBucketMap();
        // Only the map is needed, so the bucket cursor is closed before the per-bucket queries.
        cursor.close();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String bucket = entry.getKey();
            if (bucket == null)
                continue;
            // Holding the lock across the check and the load keeps a popup pick, which takes the
            // same lock, from interleaving with this bucket.
            synchronized (this) {
                if (generation != loadGeneration)
                    break;
                loadBucket(bucket);
            }
            if (cancelled)
                break;
        }
        synchronized (this) {
            loading = false;
            // A run that was superseded leaves listComplete to the newer load.
            if (generation == loadGeneration)
                listComplete = !cancelled;
        }
        postEmptyState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getString(R.string.select_media_title_photo);
        if (thumbnailLoader == null)
            initThumbnailLoader();
    }

    /**
     * Queries the media store off the main thread; the results reach the UI through the handler.
     */
    protected void loadAsync(final boolean showAlbums) {
        TaskExecutor.executeSecondary(new Runnable() {

            @Override
            public void run() {
                loadMedia(showAlbums);
            }
        });
    }

    /**
     * Builds a new popup on each call. The bucket names are gathered in the background and shown
     * by message 11; any show still pending from an earlier call is dropped first.
     */
    private void showBucketPopup(View anchor) {
        bucketAnchor = anchor;
        View popup = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_window, null);
        handler.removeMessages(11);

        TaskExecutor.executeSecondary(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                ArrayList<String> bucketNames = new ArrayList<String>();

                ImageManager.ImageListParam imageListParam = ImageManager
                        .createBucketListParam(GalleryUtils.getMediaLocation(false), true);
                cursor = ImageManager.createImageList(getActivity().getContentResolver(),
                        imageListParam);
                HashMap<String, String> buckets = cursor.getBucketMap();
                cursor.close();
                // bucketKeys and bucketNames are filled in the same order, so a name's position in
                // the list maps back to its bucket id.
                bucketKeys.clear();
                for (Map.Entry<String, String> entry : buckets.entrySet()) {

                    String dir = entry.getKey();
                    if (dir == null)
                        continue;
                    bucketKeys.add(dir);
                    bucketNames.add(buckets.get(dir)); // add the bucket name
                }
                handler.obtainMessage(11, bucketNames).sendToTarget();
            }
        });

        BucketListView list = (BucketListView) ViewUtils.findViewById(popup, R.id.lvBucket);
        list.setAdapter(bucketAdapter);
        bucketPopup = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions 0 and 1 are the fixed all-photos and album entries; from 2 on, the
                // position minus 2 indexes bucketKeys, so position 4 loads bucketKeys.get(2).
                if (position == 0) {
                    bucketNameText.setText(R.string.allphoto);
                    loadAsync(false);
                } else if (position == 1) {
                    bucketNameText.setText(R.string.album);
                    loadAsync(true);
                } else {
                    final int index = position - 2;
                    bucketNameText.setText(bucketAdapter.getItem(index));
                    mediaList.clear();
                    // Bumping the generation and cancelling stop any running loadMedia before the
                    // single-bucket load begins.
                    loadGeneration++;
                    cancelLoad();
                    TaskExecutor.executeSecondary(new Runnable() {
                        @Override
                        public void run() {
                            // Runs under the lock, so it waits for a running loadBucket to finish
                            // and then resets the flags that cancelLoad set.
                            synchronized (PhotoSelectFragment.this) {
                                mediaList.clear();
                                cancelled = false;
                                listComplete = false;
                                loadBucket(bucketKeys.get(index));
                                listComplete = !cancelled;
                            }
                        }
                    });

                }
                bucketPopup.dismiss();
            }
        });
        bucketPopup.setTouchable(true);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(
                R.color.white));
        cd.setAlpha(0);
        // Fully transparent background; the arrow flips back to its dropdown image when the popup
        // closes.
        bucketPopup.setBackgroundDrawable(cd);
        bucketPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bucketArrow.setImageResource(R.drawable.select_bucket_dropdown);
            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement all three interfaces, otherwise these casts throw
        // ClassCastException.
        actionListener = (PhotoActionListener) activity;
        host = (PreviewData) activity;
        selectionCallback = (PhotoSelectAdapter.PhotoSelectListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.photo_select_layout, container, false);
        // Reads thumbnailLoader, so initThumbnailLoader is run here first when needed.
        if (thumbnailLoader == null)
            initThumbnailLoader();
        adapter = new PhotoSelectAdapter(getActivity(), thumbnailLoader, host.isLimited());
        adapter.setListener(selectionCallback);

        gridView = findView(R.id.gridVideosSelector);
        noVideosLayout = findView(R.id.rlNoVideos);
        bucketNameText = findView(R.id.tvPhotoBuckname);
        bucketArrow = findView(R.id.ivSelectBucket);
        bucketNameText.setText(R.string.album);
        LinearLayout bucketBtn = findView(R.id.llPhotoBucket);
        bucketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBucketPopup(v);
            }
        });

        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 2 is AbsListView.SCROLL_STATE_FLING, so thumbnail loading pauses during a fling
                // and resumes once scrolling slows or stops.
                if (scrollState == 2)
                    thumbnailLoader.setPauseWork(true);
                else
                    thumbnailLoader.setPauseWork(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setAdapter(adapter);

        // Created last, because it is only used once the bucket button is tapped.
        bucketAdapter = new BucketAdapter(getActivity(), false);
        return rootView;
    }

    /**
     * Implemented by the host; onItemToggled returns the code that onPhotoClicked acts on.
     */
    public interface PhotoActionListener {
        int onItemToggled(MediaItem item);

        void onSelectionChanged();

        void onClearSelection();
    }

}
