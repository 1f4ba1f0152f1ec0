/*
 * Opens single posts full screen under Robolectric against a TestBackend that is signed in before
 * each test, and checks each tap against what the backend reports afterwards. openFromFeed builds
 * the home feed, scrolls until the top row has a fullscreen button, taps it and returns the Intent
 * that tap started. Tests build FullscreenActivity from that Intent or build other screens from
 * Intents of their own. postOf reads page 1 of everyone's posts and returns the post with the
 * given id, or null, and the waits use it to see likes and reports land.
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.TestBackend.waitFor;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pro.trolls.app.R;
import pro.trolls.app.TestBackend;

/** One post full screen, opened as the feed opens it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FullscreenActivityTest {
    private TestBackend backend;

    /**
     * Each test gets a new TestBackend signed in as 919800000001; tests that need another user
     * sign in again.
     */
    @Before
    public void signIn() throws Exception {
        (backend = new TestBackend()).signIn("919800000001");
    }

    /** The Intent the feed's fullscreen button starts, for the first video of the feed. */
    private Intent openFromFeed() {
        PublicActivity feed = Robolectric.buildActivity(PublicActivity.class).setup().get();
        RecyclerView rows = feed.findViewById(R.id.rvFeed);
        waitFor(() -> rows.getChildCount() > 0);
        // Scrolls one position further while the top row has no fullscreen button, so the first
        // row that has one is the row used.
        for (int i = 0; rows.getChildAt(0).findViewById(R.id.fullscreen) == null; i++) {
            rows.scrollToPosition(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        rows.getChildAt(0).findViewById(R.id.fullscreen).performClick();
        // Because the feed itself starts the activity, the Intent carries the extras the feed
        // sets.
        return shadowOf(feed).getNextStartedActivity();
    }

    private JSONObject postOf(String postId) {
        // Only page 1 is read, so a post beyond it reads as null, just like a removed one.
        JSONArray posts = backend.post("get_everyone_posts", "page=1", backend.apiKey).optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.optJSONObject(i).optString("post_id").equals(postId)) {
                return posts.optJSONObject(i);
            }
        }
        return null;
    }

    /** A post the user liked shows as liked full screen, so its button takes the like back. */
    @Test
    public void aLikedPostOpenedFromTheFeedIsUnlikedByItsButton() {
        // Walks the first page until it meets a post that is already liked, and likes the first
        // video it passes on the way. The loop ends at whichever of the two comes first.
        JSONArray feed = backend.post("get_everyone_posts", "page=1", backend.apiKey).optJSONArray("posts");
        for (int i = 0; !feed.optJSONObject(i).optBoolean("liked"); i++) {
            JSONObject post = feed.optJSONObject(i);
            if (post.optString("type").equals("video")) {
                backend.post("add_like", "post_id=" + post.optString("post_id"), backend.apiKey);
                break;
            }
        }
        Intent intent = openFromFeed();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        String postId = intent.getStringExtra("post_id");
        // The opened post must be liked on the backend before the screen is built.
        assertTrue(postOf(postId).optBoolean("liked"));
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        TextView likes = activity.findViewById(R.id.likes_count);
        // The count shown matches the backend's likes field, compared as text.
        assertEquals(postOf(postId).optString("likes"), likes.getText().toString());

        activity.findViewById(R.id.btnLike).performClick();
        // Once the backend shows the post unliked, the count shown must equal its new likes value.
        waitFor(() -> !postOf(postId).optBoolean("liked"));
        assertEquals(postOf(postId).optString("likes"), likes.getText().toString());
    }

    /**
     * On a 720x1280 screen every button lies over the player, and a tap where like shows likes the
     * post. Opened without isUserProfile, as the nearby list opens it, + and the author show too.
     */
    @Test
    public void theButtonsAreOnScreenAndATapOnLikeReachesTheBackend() {
        Intent intent = openFromFeed();
        intent.removeExtra("isUserProfile");
        FullscreenActivity post = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        String postId = post.getIntent().getStringExtra("post_id");
        boolean before = postOf(postId).optBoolean("liked");
        // 720x1280 px is the 360x640dp screen at xhdpi's density of 2.
        Rect screen = new Rect(0, 0, 720, 1280), at = new Rect();
        for (int id : new int[] {R.id.btnLike, R.id.likes_count, R.id.btnComments, R.id.btnMore, R.id.pluss, R.id.profilePic}) {
            View button = post.findViewById(id);
            // Each control must be shown, have a non-empty visible rect and lie wholly inside the
            // screen.
            assertTrue(button.isShown() && button.getGlobalVisibleRect(at) && !at.isEmpty() && screen.contains(at));
        }
        post.findViewById(R.id.btnLike).getGlobalVisibleRect(at);
        View window = post.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A real down and up at the center of like go through the window's touch dispatch. A view
        // lying over the button would receive them, whereas performClick would reach the button
        // directly.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The liked flag flips on the backend, whichever way it started.
        waitFor(() -> postOf(postId).optBoolean("liked") != before);
    }

    @Test
    public void twoTapsOnTheVideoLikeIt() {
        FullscreenActivity post = Robolectric.buildActivity(FullscreenActivity.class, openFromFeed()).setup().get();
        String postId = post.getIntent().getStringExtra("post_id");
        boolean before = postOf(postId).optBoolean("liked");
        View video = ((PlayerView) post.findViewById(R.id.player_view)).getVideoSurfaceView();
        // Two clicks on the video surface, then 600 ms of looper time, so delayed main-thread work
        // posted within that span runs.
        video.performClick();
        video.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> postOf(postId).optBoolean("liked") != before);
    }

    @Test
    public void thePlusFollowsTheAuthor() {
        FullscreenActivity post = Robolectric.buildActivity(FullscreenActivity.class, openFromFeed()).setup().get();
        String form = "user_id=" + post.getIntent().getStringExtra("post_user_id");
        // The followed flag before the tap; the wait below passes once it flips.
        boolean before = backend.post("get_user_profile_others", form, backend.apiKey).optJSONObject("user").optBoolean("followed");
        post.findViewById(R.id.pluss).performClick();
        waitFor(() -> backend.post("get_user_profile_others", form, backend.apiKey).optJSONObject("user").optBoolean("followed") != before);
    }

    @Test
    public void theAuthorsProfileShowsTheirPostsInAGridAndAList() throws Exception {
        FullscreenActivity post = Robolectric.buildActivity(FullscreenActivity.class, openFromFeed()).setup().get();
        post.findViewById(R.id.profilePic).performClick();
        // Tapping the author's picture starts the profile screen, whose Intent carries the post's
        // author id.
        Intent intent = shadowOf(post).getNextStartedActivity();
        String userId = post.getIntent().getStringExtra("post_user_id");
        assertEquals(userId, intent.getStringExtra("user_id"));
        UserProfileSmallActivity profile = Robolectric.buildActivity(UserProfileSmallActivity.class, intent).setup().get();
        JSONObject user = backend.post("get_user_profile_others", "user_id=" + userId, backend.apiKey).getJSONObject("user");
        // The number of posts on the author's first page, read from the backend, which both the
        // grid and the list must reach.
        int count = backend.post("get_user_posts_others", "user_id=" + userId + "&page=1", backend.apiKey).getJSONArray("posts").length();
        waitFor(() -> ((TextView) profile.findViewById(R.id.profileName)).getText().toString().equals(user.optString("name")));
        RecyclerView grid = profile.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == count);
        waitFor(() -> ((RecyclerView) profile.findViewById(R.id.rvFeed)).getAdapter().getItemCount() == count);
    }

    @Test
    public void anothersPostIsReportedAndLeavesTheFeed() throws Exception {
        // Signs in again as a second user before the feed is opened.
        backend.signIn("919800000003");
        Intent intent = openFromFeed();
        String postId = intent.getStringExtra("post_id");
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnMore).performClick();
        activity.findViewById(R.id.btnReport).performClick();
        // After the report, the post no longer appears on page 1 for this user.
        waitFor(() -> postOf(postId) == null);
    }

    @Test
    public void downloadSavesThePostsVideoOnTheDevice() throws Exception {
        FullscreenActivity post = Robolectric.buildActivity(FullscreenActivity.class, openFromFeed()).setup().get();
        post.findViewById(R.id.btnMore).performClick();
        post.findViewById(R.id.btnDownload).performClick();
        // The download button starts DownloadVideoActivity, and its Intent carries the url the
        // file is fetched from.
        Intent intent = shadowOf(post).getNextStartedActivity();
        DownloadVideoActivity download = Robolectric.buildActivity(DownloadVideoActivity.class, intent).setup().get();
        TextView status = download.findViewById(R.id.download_status);
        waitFor(() -> status.getText().toString().startsWith("Saved to "));
        // The status text ends in the saved file's path.
        java.io.File file = new java.io.File(status.getText().toString().substring("Saved to ".length()));
        // The saved file's size must equal the Content-Length the server gives for the same url.
        assertEquals(new java.net.URL(intent.getStringExtra("url")).openConnection().getContentLengthLong(), file.length());
    }

    @Test
    public void aVideoTheServerDoesNotHaveIsReportedAsNotDownloaded() {
        // Built directly with a url under the backend's root, for a file name the test expects the
        // server not to have.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadVideoActivity.class)
                .putExtra("url", backend.server.root() + "/media/gone.mp4").putExtra("key", "gone.mp4").putExtra("seen_count", "3");
        DownloadVideoActivity download = Robolectric.buildActivity(DownloadVideoActivity.class, intent).setup().get();
        TextView status = download.findViewById(R.id.download_status);
        // The status reads Download failed instead of a saved path.
        waitFor(() -> status.getText().toString().equals("Download failed"));
    }

    @Test
    public void aPostReportedFromAUsersListLeavesIt() {
        backend.signIn("919800000002");
        // Opens user 4's profile directly, signed in as the second user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileSmallActivity.class).putExtra("user_id", "4");
        UserProfileSmallActivity profile = Robolectric.buildActivity(UserProfileSmallActivity.class, intent).setup().get();
        RecyclerView list = profile.findViewById(R.id.rvFeed);
        String form = "user_id=4&page=1";
        int count = backend.post("get_user_posts_others", form, backend.apiKey).optJSONArray("posts").length();
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.btnMore).performClick();
        profile.findViewById(R.id.btnReport).performClick();
        // After the report, user 4's first page has one post fewer.
        waitFor(() -> backend.post("get_user_posts_others", form, backend.apiKey).optJSONArray("posts").length() == count - 1);
    }

    @Test
    public void twoProfilesOpenAtOnceEachListTheirOwnPosts() {
        // both feeds are on screen before either reply comes in
        com.android.volley.RequestQueue queue = pro.trolls.app.utils.MyApplication.getInstance().getRequestQueue();
        // Stopping Volley's queue keeps either profile's request from being sent until both
        // screens are built; start() then releases both.
        queue.stop();
        UserProfileSmallActivity first = Robolectric.buildActivity(UserProfileSmallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileSmallActivity.class).putExtra("user_id", "4")).setup().get();
        UserProfileSmallActivity second = Robolectric.buildActivity(UserProfileSmallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileSmallActivity.class).putExtra("user_id", "3")).setup().get();
        queue.start();
        for (String userId : new String[]{"4", "3"}) {
            int count = backend.post("get_user_posts_others", "user_id=" + userId + "&page=1", backend.apiKey).optJSONArray("posts").length();
            // Each screen's list must reach its own user's count: first shows user 4 and second
            // shows user 3.
            RecyclerView list = ("4".equals(userId) ? first : second).findViewById(R.id.rvFeed);
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
    }
}
