/*
 * Tests the photo picker against media rows the test inserts itself. EditMediaTest.MediaRows is
 * registered as the MediaStore provider, addPhoto writes a photo under DCIM and inserts its row,
 * and openPhotos starts SelectMediaActivity2 from a plain caller and waits until its grid has
 * loaded. The grid's first cell opens ExtPhotoActivity, and the photos follow it newest first.
 * Picking one finishes the picker with the photo's path in the EXTRA_MEDIA extra.
 */
package com.rd.veuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.rd.veuisdk.EditScreen;
import com.rd.veuisdk.ExtPhotoActivity;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SelectMediaActivity2;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.trolls.app.AppHost;
import pro.trolls.app.video_edit.EditMediaTest;

/** The bucket-by-bucket photo picker (SelectMediaActivity2's photos): newest first, one photo picked. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A photo in the camera's folder (DCIM/bucket). */
    private File addPhoto(String name, long date, String bucket) throws Exception {
        // newFolder fails on a folder that already exists, so a bucket's folder is made only for
        // its first photo.
        if (!new File(folder.getRoot(), "DCIM/" + bucket).isDirectory()) {
            folder.newFolder("DCIM", bucket);
        }
        File photo = EditScreen.photo(folder, "DCIM/" + bucket + "/" + name);
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        row.put("date_added", date);
        row.put("bucket_id", bucket);
        row.put("bucket_display_name", bucket);
        // The row carries the file path, the date that orders the grid and the bucket the photo is
        // grouped under.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return photo;
    }

    /** An older photo in Camera, a newer one (returned) in Screenshots. */
    private File addTwoBuckets() throws Exception {
        // The provider is registered before the inserts so they reach the test's own rows.
        Robolectric.setupContentProvider(EditMediaTest.MediaRows.class, MediaStore.AUTHORITY);
        addPhoto("old.png", 100, "Camera");
        return addPhoto("new.png", 300, "Screenshots");
    }

    private SelectMediaActivity2 openPhotos() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller only records the started intent, which the test then uses to build the
        // picker.
        SelectMediaActivity2.startForResult(caller, false, 400);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SelectMediaActivity2 picker = Robolectric.buildActivity(SelectMediaActivity2.class, intent).setup().get();
        final GridView grid = picker.findViewById(R.id.gridVideosSelector);
        // The grid loads asynchronously; more than one cell means at least one photo has joined
        // the first cell.
        AppHost.waitFor(() -> grid.getAdapter().getCount() > 1);
        return picker;
    }

    @Test
    public void theNewestPhotoComesFirstAndAClickPicksIt() throws Exception {
        File newest = addTwoBuckets();
        SelectMediaActivity2 picker = openPhotos();
        GridView grid = picker.findViewById(R.id.gridVideosSelector);
        // Three cells: the first cell and the two photos, where the date-300 photo comes before
        // the date-100 one, at position 1.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 0);
        assertTrue(picker.isFinishing());
        assertEquals(newest.getPath(), shadowOf(picker).getResultIntent().getStringExtra(ExtPhotoActivity.EXTRA_MEDIA));
    }

    @Test
    public void theFirstCellMakesAPictureOfWords() throws Exception {
        Robolectric.setupContentProvider(EditMediaTest.MediaRows.class, MediaStore.AUTHORITY);
        addPhoto("old.png", 100, "Camera");
        SelectMediaActivity2 picker = openPhotos();
        ((GridView) picker.findViewById(R.id.gridVideosSelector)).performItemClick(null, 0, 0);
        Intent words = shadowOf(picker).getNextStartedActivity();
        ExtPhotoActivity maker = Robolectric.buildActivity(ExtPhotoActivity.class, words).setup().get();
        ((EditText) maker.findViewById(R.id.etExtPhotoText)).setText("Hello");
        maker.findViewById(R.id.btnExtPhotoSure).performClick();
        // The maker's result code and intent are passed back to the picker, which then returns a
        // non-empty picture file.
        shadowOf(picker).receiveResult(words, shadowOf(maker).getResultCode(), shadowOf(maker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        File picture = new File(shadowOf(picker).getResultIntent().getStringExtra(ExtPhotoActivity.EXTRA_MEDIA));
        assertTrue(picture.length() > 0);
    }

    @Test
    public void aBucketFromThePopupShowsOnlyItsPhotos() throws Exception {
        File shot = addTwoBuckets();
        SelectMediaActivity2 picker = openPhotos();
        picker.findViewById(R.id.llPhotoBucket).performClick();
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ListView buckets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvBucket);
        int row = 2;
        // The search starts at row 2, and each clicked position is the bucket name's adapter index
        // plus 2, so Screenshots is found wherever the popup lists it.
        while (!"Screenshots".equals(buckets.getAdapter().getItem(row - 2))) {
            row++;
        }
        buckets.performItemClick(null, row, 0);
        final GridView grid = picker.findViewById(R.id.gridVideosSelector);
        // Two cells remain: the first cell and the single Screenshots photo at position 1.
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 0);
        assertEquals(shot.getPath(), shadowOf(picker).getResultIntent().getStringExtra(ExtPhotoActivity.EXTRA_MEDIA));
    }
}
