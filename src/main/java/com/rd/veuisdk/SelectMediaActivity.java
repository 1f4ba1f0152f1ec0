package com.rd.veuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rd.veuisdk.fragment.MediaPagerFragment;
import com.rd.veuisdk.model.MediaItem;
import com.rd.veuisdk.utils.DialogToastUtils;

import java.util.ArrayList;

/**
 * The editor's gallery picker, started by SdkEntry's trim job and the editor hub: a pager of the
 * device's videos and photos; the picked media go on to VideoEditActivity, whose result is handed
 * back to the caller.
 */
public class SelectMediaActivity extends AppCompatActivity implements MediaPagerFragment.OnMediaActionListener {

    private static final int REQUEST_EDIT = 1;
    private final ArrayList<String> pickedPaths = new ArrayList<>();
    private boolean videoOnly;
    private TextView selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media);
        videoOnly = getIntent().getBooleanExtra(SdkEntry.EXTRA_VIDEO_ONLY, false);
        selectedCount = findViewById(R.id.tvSelectedCount);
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
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST, pickedPaths);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * A click picks the item, a second click on it drops it again.
     */
    private void toggle(MediaItem item) {
        if (item == null || !item.media.isValid()) {
            return;
        }
        item.selected = !item.selected;
        String path = item.media.getDataPath();
        if (item.selected) {
            pickedPaths.add(path);
        } else {
            pickedPaths.remove(path);
        }
        updateCount();
    }

    private void updateCount() {
        selectedCount.setText(getString(R.string.select_media_count, pickedPaths.size()));
    }

    @Override
    public void onVideoSelected(MediaItem item) {
        toggle(item);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
