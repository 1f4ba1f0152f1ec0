/*
 * Tests publishing from the feed, with the app pointed at AppHost's backend and a content provider
 * standing in for the gallery. pick copies a test resource into DCIM, serves it at a content URI,
 * waits for the feed's settings check, and hands the URI to the feed as a result for request 1111.
 * The test then builds PublishActivity from the Intent the feed starts. publish fills the
 * description, presses publish, waits for the screen to finish and rebuilds the feed from its next
 * Intent. Results are checked against the backend's stored object and post lists.
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.post;
import static pro.trolls.app.AppHost.startFeed;
import static pro.trolls.app.AppHost.waitFor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.adapter.GridLayoutUserAdapter;
import pro.trolls.app.adapter.PublicAdapter;
import pro.trolls.app.utils.SessionManager;
import social.feed.data.model.Post;

/** A logged-in user picks a video or a photo in the feed, describes and publishes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishActivityTest {
    /**
     * Read for the stored file and the post lists.
     */
    private BackendServer backend;
    /**
     * Read for the bucket, the user id and the S3 endpoint the app stored.
     */
    private SessionManager session;

    /** The device's gallery: the files in DCIM, an mp4 a video, anything else a png. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File dcim(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
    }

    @Before
    public void logInAtBackend() throws Exception {
        backend = AppHost.backend();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    /** The feed hears the gallery's answer to request 1111 for this file; the Intent it starts. */
    private Intent pick(String media) throws Exception {
        // dcim("") is the DCIM directory itself, which must exist before the copy.
        dcim("").mkdirs();
        // The resource path is relative to BackendServer's package. REPLACE_EXISTING lets tests
        // reuse the same file name.
        try (InputStream in = BackendServer.class.getResourceAsStream("media/" + media)) {
            Files.copy(in, dcim(media).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Uri picked = Uri.parse("content://gallery/" + media);
        // Each open of the URI gets a new stream on the DCIM copy. A checked exception is rethrown
        // as AssertionError because the supplier cannot throw it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(dcim(media));
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        PublicActivity feed = startFeed();
        // a logged-in user's feed checks for updates 3 s after its first page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The upload needs the stored endpoint to equal the backend root, so the pick waits for
        // it.
        waitFor(() -> backend.root().equals(session.getAwsEndpoint()));
        // Calls the result handler directly, as if the gallery had answered request 1111 with this
        // URI.
        feed.onActivityResult(1111, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(feed).getNextStartedActivity();
    }

    private static PublishActivity start(Intent intent) {
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    /** Describes and publishes; the feed the screen returns to, with its posts loaded. */
    private PublicActivity publish(PublishActivity screen, String description) {
        ((EditText) screen.findViewById(R.id.description)).setText(description);
        screen.findViewById(R.id.btnPublish).performClick();
        // The screen finishes once publishing succeeds. Its next started Intent returns to the
        // feed.
        waitFor(screen::isFinishing);
        return Robolectric.buildActivity(PublicActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static Post firstPost(PublicActivity feed) {
        RecyclerView list = feed.findViewById(R.id.rvFeed);
        // The first post is read only after the feed has loaded at least one item.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return ((PublicAdapter) list.getAdapter()).getPost(0);
    }

    @Test
    public void aPickedVideoIsUploadedPublishedAndShownFirst() throws Exception {
        AppHost.logIn("+15550015001");
        PublishActivity screen = start(pick("clip1.mp4"));
        assertEquals("content://gallery/clip1.mp4", shadowOf((VideoView) screen.findViewById(R.id.video)).getVideoURIString());

        Post first = firstPost(publish(screen, "My first clip"));
        assertEquals("My first clip", first.getDescription());
        assertEquals("video", first.getType());
        // The uploaded object, looked up by the stored bucket and the post's key, must be byte for
        // byte the picked file.
        assertArrayEquals(Files.readAllBytes(dcim("clip1.mp4").toPath()), backend.object(session.getBucketName(), first.getKey()));

        // An Intent with only user_id opens the logged-in user's own profile.
        Intent own = new Intent().putExtra("user_id", session.getUserId());
        RecyclerView grid = Robolectric.buildActivity(UserProfileSmallActivity.class, own).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // The adapter's items list is read directly. The new post must come first.
        assertEquals(first.getId(), ((GridLayoutUserAdapter) grid.getAdapter()).items.get(0).getId());
    }

    @Test
    public void aPickedPhotoIsPublishedAsAnImage() throws Exception {
        AppHost.logIn("+15550015002");
        Post first = firstPost(publish(start(pick("photo1.png")), "A photo"));
        assertEquals("A photo", first.getDescription());
        assertEquals("image", first.getType());
        assertEquals(session.getUserId(), first.getUser().getId());
    }

    @Test
    public void aFailedUploadIsReportedAndNothingIsPublished() throws Exception {
        String apiKey = AppHost.logIn("+15550015003");
        Intent picked = pick("photo1.png");
        // an endpoint that is no S3 store: the backend's API refuses the PUT
        session.setAwsEndpoint(backend.url());
        PublishActivity screen = start(picked);
        ((EditText) screen.findViewById(R.id.description)).setText("Lost");
        screen.findViewById(R.id.btnPublish).performClick();
        waitFor(() -> screen.getString(R.string.publish_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload keeps the screen open.
        assertFalse(screen.isFinishing());
        JSONObject own = post("get_user_posts", "page=1", apiKey);
        // The user's own page 1 must be empty, so no post was created.
        assertEquals(0, own.getJSONArray("posts").length());
    }
}
