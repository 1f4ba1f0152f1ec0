/*
 * Runs the media editor path end to end: from the hub's edit button through SelectMediaActivity
 * and VideoEditActivity to the export, and back into the hub, which opens PublishActivity.
 * openPicker writes a real three-second MP4 and a PNG into a temporary folder and registers
 * MediaRows under the MediaStore authority, so the gallery lists exactly those two files. Activity
 * results are passed on by hand with receiveResult in the order Android would deliver them: editor
 * to picker, then picker to hub. Clock time is advanced with idleFor so that playback and export
 * have time to progress.
 */
package pro.trolls.app.video_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.VirtualVideoView;
import com.rd.veuisdk.R;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.VideoEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import natives.xpk.MediaFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pro.trolls.app.AppHost;
import pro.trolls.app.activity.PublishActivity;

/** The hub's "pick media and edit": the gallery of the device's media, the edit screen, the export. */
@RunWith(RobolectricTestRunner.class)
public class EditMediaTest {
    /**
     * The files last for one test; their paths go into the media rows and from there into the edit
     * intent.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The hub and the intent it started are kept so that the picker's result can be delivered to
     * the hub against that intent.
     */
    private MainActivity hub;
    private Intent pick;

    private SelectMediaActivity openPicker() throws Exception {
        // Called before logIn; its return value is not needed here.
        AppHost.backend();
        AppHost.logIn("+15550012101");
        File video = folder.newFile("clip.mp4");
        // The clip is 3000 ms long, so the editor's duration, asserted to be above 3 s, includes
        // time the photo adds.
        MediaFiles.writeMp4(video, 3000, 640, 360, true, Collections.<File>emptyList());
        File photo = folder.newFile("photo.png");
        // A small solid blue bitmap, saved as a PNG so the photo row points to an image that can
        // be decoded.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registering MediaRows under the MediaStore authority sends the picker's queries on both
        // tables to it.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("_data", video.getPath());
        row.put("date_added", 100L);
        row.put("duration", 3000L);
        // Rows are kept per exact URI, so the video table and the image table stay apart.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        row = new ContentValues();
        row.put("_data", photo.getPath());
        row.put("date_added", 200L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // The fromApp extra is set as it is when the feed's create button opens the hub.
        hub = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromApp", true)).setup().get();
        hub.findViewById(pro.trolls.app.R.id.btnEditMedia).performClick();
        // The picker is built from the intent the hub actually started, so every extra the hub set
        // reaches it.
        pick = shadowOf(hub).getNextStartedActivity();
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, pick).setup().get();
        // Idling lets the gallery pages load their rows before clickFirst looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The device's media store: the rows inserted under each table's URI. */
    public static class MediaRows extends ContentProvider {
        /**
         * Rows per table URI, in insertion order; they live only as long as the provider instance
         * that openPicker registered.
         */
        private final Map<Uri, List<ContentValues>> rows = new HashMap<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> table = rows.computeIfAbsent(uri, u -> new ArrayList<>());
            // _id counts from 1 within each table: the first video and the first image both get 1,
            // and the returned URI ends in the same number.
            values.put("_id", (long) table.size() + 1);
            table.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(table.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the caller's projection; selection, arguments and
            // sort order are ignored, so every row comes back in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues values : rows.getOrDefault(uri, Collections.<ContentValues>emptyList())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row lacks comes out as null, for example duration on a photo.
                    row[i] = values.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed or changed; both calls report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Clicks the first medium of the gallery page at {@code page} (0 videos, 1 photos), after the "other albums" cell. */
    private static void clickFirst(SelectMediaActivity picker, int page) {
        // The first top-level fragment is the pager, and its child fragments are the pages in
        // order.
        Fragment pager = picker.getSupportFragmentManager().getFragments().get(0);
        RecyclerView grid = pager.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.recyclerView);
        // The grid is measured and laid out by hand at 480x800 so its view holders exist; without
        // a layout, findViewHolderForAdapterPosition finds nothing.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // Position 1, because position 0 is the other-albums cell.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
    }

    @Test
    public void aPickedVideoAndPhotoAreEditedExportedAndPublished() throws Exception {
        SelectMediaActivity picker = openPicker();
        clickFirst(picker, 0);
        clickFirst(picker, 1);
        picker.findViewById(R.id.btnSelectNext).performClick();
        // After both clicks the counter reads 2 selected; Next leaves it showing that.
        assertEquals("2 selected", ((TextView) picker.findViewById(R.id.tvSelectedCount)).getText().toString());
        Intent edit = shadowOf(picker).getNextStartedActivity();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        assertTrue(editor.getVirtualVideo().getDuration() > 3f);
        VirtualVideoView preview = editor.getVideoView();
        // The surface callbacks are called by hand so that the preview has a 640x360 surface to
        // play into.
        preview.getPlaybackView().surfaceCreated(preview.getPlaybackView().getHolder());
        preview.getPlaybackView().surfaceChanged(preview.getPlaybackView().getHolder(), PixelFormat.RGBA_8888, 640, 360);
        // One second of looper time lets playback start and move past position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(editor.getVirtualVideo().getDuration(), preview.getDuration(), 0.01f);
        assertTrue(preview.isPlaying() && preview.getCurrentPosition() > 0);

        editor.findViewById(R.id.btnEditExport).performClick();
        // Ten seconds of looper time for the export to finish and set the editor's result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        File exported = new File(result.getStringExtra("edit_result"));
        assertTrue(exported.length() > 0);

        // The editor's result goes to the picker first, and the picker finishes; the picker's own
        // result is then what the hub receives.
        shadowOf(picker).receiveResult(edit, Activity.RESULT_OK, result);
        assertTrue(picker.isFinishing());
        shadowOf(hub).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent publish = shadowOf(hub).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        // The hub passes the exported file's path on as path_video.
        assertEquals(exported.getPath(), publish.getStringExtra("path_video"));
    }

    @Test
    public void theChosenProportionShapesTheExport() throws Exception {
        SelectMediaActivity picker = openPicker();
        clickFirst(picker, 0);
        picker.findViewById(R.id.btnSelectNext).performClick();
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.btnEditProportion).performClick();
        // Choosing 1:1 changes the preview's ratio at once; ivSure confirms it and removes the
        // proportion rows, which is why their view is then gone.
        editor.findViewById(R.id.rbProportion1x1).performClick();
        assertEquals(1f, editor.getVideoView().getPreviewAspectRatio(), 0.001f);
        editor.findViewById(R.id.ivSure).performClick();
        assertNull(editor.findViewById(R.id.rgProportionLine1));

        editor.findViewById(R.id.btnEditExport).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        MediaFiles.Info exported = MediaFiles.readMp4(new File(shadowOf(editor).getResultIntent().getStringExtra("edit_result")));
        // The export keeps the chosen shape: its width equals its height.
        assertEquals(exported.width, exported.height);
    }

    @Test
    public void aPickDeletedFromThePickedListIsNotEdited() throws Exception {
        SelectMediaActivity picker = openPicker();
        clickFirst(picker, 0);
        clickFirst(picker, 1);
        RecyclerView picked = picker.findViewById(R.id.rvSelectedMedia);
        // The strip of picked items is laid out by hand at 480x100 so its holders exist.
        picked.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        picked.layout(0, 0, 480, 100);
        assertEquals(2, picked.getAdapter().getItemCount());
        // Position 0 is the video, picked first, so deleting it leaves only the photo.
        picked.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.part_delete).performClick();
        assertEquals("1 selected", ((TextView) picker.findViewById(R.id.tvSelectedCount)).getText().toString());
        picker.findViewById(R.id.btnSelectNext).performClick();
        // Only the remaining photo's path reaches the editor's intent.
        ArrayList<String> paths = shadowOf(picker).getNextStartedActivity().getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_PATH_LIST);
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).endsWith("photo.png"));
    }

    @Test
    public void nextWithNothingPickedIsRefused() throws Exception {
        SelectMediaActivity picker = openPicker();
        // With nothing picked, Next shows a toast and starts nothing.
        picker.findViewById(R.id.btnSelectNext).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(picker.getString(R.string.select_media_none), AppHost.toastText());
    }
}
