package com.rd.veuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.adapter.MediaAdapter2;
import com.rd.veuisdk.fragment.MediaPagerFragment;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.model.VideoOb;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.util.ArrayList;

/**
 * The editor's gallery picker, started by SdkEntry's trim job and the editor hub: a pager of the
 * device's videos and photos; the picked media go on to VideoEditActivity, whose result is handed
 * back to the caller.
 */
public class SelectMediaActivity extends AppCompatActivity implements MediaPagerFragment.OnMediaActionListener {

    private static final int REQUEST_EDIT = 1;
    /**
     * The picked media go back to the caller as MediaObjects under "extra_media_list".
     */
    private static final String EXTRA_RETURN_MEDIA = "return_media";
    private static final String EXTRA_PHOTO_ONLY = "photo_only";
    /**
     * At most this many media may be picked; -1 for no limit.
     */
    static final String EXTRA_MAX_COUNT = "max_count";
    private boolean photoOnly;
    private int maxCount;
    private final ArrayList<String> pickedPaths = new ArrayList<>();
    /**
     * The picks in the grids, in step with pickedPaths and the picked list below them.
     */
    private final ArrayList<MediaItem> pickedItems = new ArrayList<>();
    private MediaAdapter2 pickedAdapter;
    private boolean videoOnly;
    private TextView selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media);
        videoOnly = getIntent().getBooleanExtra(SdkEntry.EXTRA_VIDEO_ONLY, false);
        photoOnly = getIntent().getBooleanExtra(EXTRA_PHOTO_ONLY, false);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, -1);
        selectedCount = findViewById(R.id.tvSelectedCount);
        RecyclerView pickedList = findViewById(R.id.rvSelectedMedia);
        pickedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pickedAdapter = new MediaAdapter2(this);
        pickedAdapter.setListener(new MediaAdapter2.MediaActionListener() {
            @Override
            public void onPreviewClick(int position) {
            }

            @Override
            public void onItemRemoved(int position) {
                unpick(position);
                updateCount();
            }
        });
        pickedList.setAdapter(pickedAdapter);
        MediaPagerFragment pager = MediaPagerFragment.newInstance();
        pager.setMediaActionListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.selectMediaPager, pager).commitNow();
        findViewById(R.id.btnSelectNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        updateCount();
    }

    private void onNext() {
        if (pickedPaths.isEmpty()) {
            DialogToastUtils.showToastById(this, 0, R.string.select_media_none, 0);
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_RETURN_MEDIA, false)) {
            returnMedia();
            return;
        }
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, pickedPaths);
        // the trim job opens the edit on its trim panel
        intent.putExtra(SdkEntry.EXTRA_TRIM_MODE, getIntent().getIntExtra(SdkEntry.EXTRA_TRIM_MODE, -1));
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * A click picks the item, a second click on it drops it again.
     */
    private void toggle(MediaItem item) {
        if (item == null || !item.media.isValid()) {
            return;
        }
        if (!item.selected && maxCount > 0 && pickedPaths.size() >= maxCount) {
            DialogToastUtils.showToast(this, "", getString(R.string.media_un_exceed_num, maxCount), 0);
            return;
        }
        String path = item.media.getDataPath();
        if (!item.selected) {
            try {
                MediaObject media = new MediaObject(path);
                media.setUserData(VideoOb.fromPath(path));
                pickedAdapter.addMedia(media);
            } catch (InvalidArgumentException e) {
                DialogToastUtils.showToast(this, "", getString(R.string.media_exception), 0);
                return;
            }
            item.selected = true;
            pickedPaths.add(path);
            pickedItems.add(item);
        } else {
            int index = pickedItems.indexOf(item);
            pickedAdapter.getMediaList().remove(index);
            pickedAdapter.notifyDataSetChanged();
            unpick(index);
        }
        updateCount();
    }

    /**
     * Drops the pick at index (its medium is already out of the picked list).
     */
    private void unpick(int index) {
        pickedItems.remove(index).selected = false;
        pickedPaths.remove(index);
    }

    private void updateCount() {
        selectedCount.setText(getString(R.string.select_media_count, pickedPaths.size()));
    }

    @Override
    public void onVideoSelected(MediaItem item) {
        if (!photoOnly) {
            toggle(item);
        }
    }

    @Override
    public void onTabSwitched(boolean isVideoTab) {
    }

    @Override
    public void onPhotoSelected(MediaItem item) {
        if (!videoOnly) {
            toggle(item);
        }
    }

    private void returnMedia() {
        ArrayList<MediaObject> medias = new ArrayList<>(pickedAdapter.getMediaList());
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_list", medias));
        finish();
    }

    /**
     * Picks media for the caller (context, an Activity), which gets them back as MediaObjects.
     *
     * @param videoOnly false lets photos be picked too
     * @param maxCount  -1 for no limit
     */
    public static void start(Context context, boolean videoOnly, int maxCount, int requestCode) {
        startForResult(context, true, !videoOnly, maxCount, requestCode);
    }

    /**
     * Picks media for an AE template (context, an Activity): as many as it has places for pictures
     * and videos, or any number when the template repeats over them.
     */
    public static void start(Context context, int pictureCount, int videoCount, int requestCode, boolean repeat) {
        startForResult(context, videoCount > 0, pictureCount > 0, repeat ? -1 : pictureCount + videoCount, requestCode);
    }

    /**
     * Picks media for the caller (context, an Activity), which gets them back as MediaObjects.
     *
     * @param maxCount -1 for no limit
     */
    public static void startForResult(Context context, boolean withVideos, boolean withPhotos, int maxCount, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra(EXTRA_RETURN_MEDIA, true);
        intent.putExtra(SdkEntry.EXTRA_VIDEO_ONLY, !withPhotos);
        intent.putExtra(EXTRA_PHOTO_ONLY, !withVideos);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
