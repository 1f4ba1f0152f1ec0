/*
 * Picks one medium and finishes with its path. In video mode a grid fragment reports the clicked
 * item straight to finishWith. In picture mode PhotoSelectFragment drives the activity through its
 * listener interfaces, either selecting an item directly or toggling one and then reporting a
 * selection change. A text picture made in ExtPhotoActivity comes back through onActivityResult
 * and is returned the same way.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.rd.veuisdk.adapter.PhotoSelectAdapter;
import com.rd.veuisdk.fragment.GridMediaFragment;
import com.rd.veuisdk.fragment.MediaPagerFragment;
import com.rd.veuisdk.fragment.PhotoSelectFragment;
import com.rd.veuisdk.fragment.PreviewData;
import com.rd.veuisdk.model.MediaItem;

/**
 * 选择一个媒体(全部相册)：视频从视频列表，图片按相册目录选，也可做一张文字图片；
 * 所选的路径以"extra_media_list"返回
 */
public class SelectMediaActivity2 extends AppCompatActivity implements PhotoSelectFragment.PhotoActionListener,
        PreviewData, PhotoSelectAdapter.PhotoSelectListener {
    private static final String EXTRA_VIDEO = "select_video";
    private static final int REQUEST_EXT_PHOTO = 105;

    /**
     * The picture toggled on last; cleared when it is toggled off or the selection is cleared.
     */
    private MediaItem picked;

    /**
     * @param video pick a video, else a picture
     */
    public static void startForResult(Context context, boolean video, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, SelectMediaActivity2.class)
                .putExtra(EXTRA_VIDEO, video), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media2);
        Fragment content;
        // Picture mode when the extra is missing.
        if (getIntent().getBooleanExtra(EXTRA_VIDEO, false)) {
            GridMediaFragment videos = GridMediaFragment.newInstance();
            videos.setMediaClickListener(new MediaPagerFragment.OnMediaSelectListener() {
                @Override
                public void onMediaClicked(MediaItem item) {
                    // A null click is ignored.
                    if (item != null) {
                        finishWith(item.media.getDataPath());
                    }
                }
            });
            content = videos;
        } else {
            content = new PhotoSelectFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.selectMedia2Content, content).commitNow();
    }

    private void finishWith(String path) {
        // Always under ExtPhotoActivity.EXTRA_MEDIA, so the caller reads one key whichever route
        // gave the path.
        setResult(RESULT_OK, new Intent().putExtra(ExtPhotoActivity.EXTRA_MEDIA, path));
        finish();
    }

    @Override
    public int onItemToggled(MediaItem item) {
        // Keeps the item only while it is selected; every call returns 0.
        picked = item.selected ? item : null;
        return 0;
    }

    @Override
    public void onSelectionChanged() {
        // Finishes on the first change that leaves a picture picked.
        if (picked != null) {
            finishWith(picked.media.getDataPath());
        }
    }

    @Override
    public void onClearSelection() {
        picked = null;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    /**
     * One more medium may always be picked: the text picture cell leads the grid.
     */
    @Override
    public boolean canAddItem() {
        return true;
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public void onItemSelected(MediaItem item) {
        finishWith(item.media.getDataPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXT_PHOTO && resultCode == RESULT_OK) {
            // The text picture's path is passed on unchanged.
            finishWith(data.getStringExtra(ExtPhotoActivity.EXTRA_MEDIA));
        }
    }
}
