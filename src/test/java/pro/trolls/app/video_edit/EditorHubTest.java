/*
 * Tests the video editor hub (`MainActivity` in this package) and the paths that start from it.
 * The editor core must already be initialised by the app's start. The feed's create button must
 * open the hub with "fromApp" set. Trimming must pick exactly one video, an album pick must land
 * in the edit through the sort screen, and an unresolvable pick must close the album. An edited
 * video must be forwarded to publishing, and a caption must be kept between dialogs. `hub()`
 * builds the hub the way the feed launches it, and `click()` presses a button and returns the
 * intent that press started. Results between activities are handed over explicitly with
 * `receiveResult`.
 */
package pro.trolls.app.video_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rd.vecore.VECoreSdk;
import com.rd.veuisdk.EditorFixture;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.SelectMediaActivity;
import com.rd.veuisdk.SortMediaActivity;
import com.rd.veuisdk.VideoEditActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.activity.PublicActivity;
import pro.trolls.app.activity.PublishActivity;

/** The editor from the app: its start in the app's Application, the hub the feed opens, its jobs. */
@RunWith(RobolectricTestRunner.class)
public class EditorHubTest {
    /**
     * Gives each test its own directory for fixture media, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static MainActivity hub() {
        // Sets the same "fromApp" extra the feed sends, checked in the create-button test below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromApp", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the click started no activity.
     */
    private static Intent click(MainActivity hub, int button) {
        hub.findViewById(button).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void theAppsStartInitialisesTheEditorCore() {
        // Nothing in this test sets the editor up, so the core was initialised during the
        // application's start.
        assertTrue(VECoreSdk.isInitialized());
        // Comparing `fontUrl` with a freshly built config shows the SDK was configured from
        // `SdkConfigBuilder`'s output.
        assertEquals(new SdkConfigBuilder().build().getUIConfig().fontUrl, SdkEntry.getSdkService().getUIConfig().fontUrl);
    }

    @Test
    public void createInTheFeedOpensTheHub() throws Exception {
        AppHost.backend();
        AppHost.logIn("+15550012001");
        PublicActivity feed = AppHost.startFeed();
        feed.findViewById(R.id.btnCreate).performClick();
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromApp", false));
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertTrue(hub.findViewById(R.id.btnEditMedia).isShown());
    }

    @Test
    public void trimPicksOneVideoInTheChosenMode() {
        Intent dialog = click(hub(), R.id.btnTrim);
        DialogActivity trim = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
        trim.findViewById(R.id.btnTrimVideoTime).performClick();
        Intent pick = shadowOf(trim).getNextStartedActivity();
        assertEquals(SelectMediaActivity.class.getName(), pick.getComponent().getClassName());
        // The defaults 0, false and -1 make each assertion fail if its extra is missing. The
        // expected values are trim mode 1, video only, and at most one item.
        assertEquals(1, pick.getIntExtra(SdkEntry.EXTRA_TRIM_MODE, 0));
        assertTrue(pick.getBooleanExtra(SdkEntry.EXTRA_VIDEO_ONLY, false));
        assertEquals(1, pick.getIntExtra("max_count", -1));
        // The dialog finishes itself once the picker is started.
        assertTrue(trim.isFinishing());
    }

    @Test
    public void aVideoPickedInTheCustomAlbumLandsInTheEdit() throws Exception {
        // Only checks the button's target; the pick itself is driven below through the sort
        // screen.
        assertEquals(SelectMediaActivity.class.getName(), click(hub(), R.id.btnCustomAlbum).getComponent().getClassName());
        // The file the album's picker will hand back.
        File picked = EditorFixture.video(folder.getRoot(), "picked.mp4", 2000);
        // The editor opens with two scenes, a video and then a photo.
        VideoEditActivity editor = EditorFixture.open(EditorFixture.video(folder.getRoot(), "clip.mp4", 3000),
                EditorFixture.photo(folder.getRoot(), "photo.png", Color.BLUE));
        editor.findViewById(com.rd.veuisdk.R.id.btnEditClips).performClick();
        editor.findViewById(com.rd.veuisdk.R.id.btnPartSort).performClick();
        Intent sortIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        SortMediaActivity sort = Robolectric.buildActivity(SortMediaActivity.class, sortIntent).setup().get();
        ViewGroup grid = sort.findViewById(com.rd.veuisdk.R.id.gridSceneDstArray);
        // The grid's last cell starts an intent without an explicit target, so the next line
        // resolves it through the package manager.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent album = shadowOf(sort).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), sort.getPackageManager().resolveActivity(album, 0).activityInfo.name);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the system picker with a file uri of the prepared video.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        sort.findViewById(com.rd.veuisdk.R.id.public_menu_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Separately built activities do not pass results to each other, so the sort screen's
        // result code and data are delivered to the editor by hand.
        shadowOf(editor).receiveResult(sortIntent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        // The scene at index 1 must now hold the picked file.
        assertEquals(picked.getPath(), editor.getScenes().get(1).getMediaObjects().get(0).getMediaPath());
    }

    @Test
    public void aPickTheMediaStoreCannotResolveClosesTheAlbum() {
        Intent album = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A media-store uri with no matching row, so the album cannot resolve the pick.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/404")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEditedVideoGoesOnToBePublished() {
        MainActivity hub = hub();
        Intent edit = click(hub, R.id.btnEditMedia);
        // Mimics the editor returning its output path under "edit_result".
        shadowOf(hub).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("edit_result", "/sdcard/rdve/out.mp4"));
        Intent publish = shadowOf(hub).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("/sdcard/rdve/out.mp4", publish.getStringExtra("path_video"));
        assertEquals("file:///sdcard/rdve/out.mp4", publish.getStringExtra("uri"));
        assertEquals("video", publish.getStringExtra("type"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void theSavedCaptionOpensInTheNextCaptionDialog() {
        MainActivity hub = hub();
        hub.findViewById(R.id.btnOsdConfig).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etOsdContent)).setText("Hello");
        // The typed text must survive closing the dialog with the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal and any posted work finish before the dialog is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.btnOsdConfig).performClick();
        EditText again = ShadowDialog.getLatestDialog().findViewById(R.id.etOsdContent);
        assertEquals("Hello", again.getText().toString());
    }
}
