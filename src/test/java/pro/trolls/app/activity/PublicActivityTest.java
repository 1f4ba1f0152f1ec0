/*
 * Robolectric tests open the home feed against the BackendServer from AppHost and check both the
 * screen and what the backend then holds. Most tests start with startFeed, some after logIn with a
 * phone number whose api key is kept for later requests. They act on the first row of rvFeed and
 * then poll the backend through postOnServer until the change shows. The SessionManager built on
 * the test application reads the settings the activity stored. postOnServer looks only at the
 * first page of get_everyone_posts, so a post beyond it reads as an empty object.
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.post;
import static pro.trolls.app.AppHost.startFeed;
import static pro.trolls.app.AppHost.waitFor;

import android.location.Location;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.adapter.PublicAdapter;
import pro.trolls.app.fragment.LoginDialogFragment;
import pro.trolls.app.utils.SessionManager;
import social.feed.data.model.Post;

/** The home feed as a new user meets it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicActivityTest {
    /**
     * Kept so stored settings can be compared with the backend's root and url.
     */
    private BackendServer backend;
    /**
     * Built on the same application as the activity, so it reads the endpoint, server and location
     * values the feed stored.
     */
    private SessionManager session;

    @Before
    public void pointAppAtBackend() {
        backend = AppHost.backend();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void feedShowsPopularPostsAndSlidesToTheNext() throws Exception {
        PublicActivity activity = startFeed();
        // The first popular page with every place set to no_location; its length and first post_id
        // must match what the feed's adapter holds.
        JSONObject popular = post("get_popular_posts", "page=1&state=no_location&country=no_location&city=no_location", null);
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        assertEquals(popular.getJSONArray("posts").length(), feed.getAdapter().getItemCount());
        assertEquals(popular.getJSONArray("posts").getJSONObject(0).getString("post_id"),
                ((PublicAdapter) feed.getAdapter()).getPost(0).getId());

        // The slide button moves the feed on; the main looper then runs two seconds ahead so the
        // scroll and anything it scheduled finish.
        activity.findViewById(R.id.slide).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LinearLayoutManager layout = (LinearLayoutManager) feed.getLayoutManager();
        // the clip may also end meanwhile, which moves the feed on once more
        assertTrue(layout.findFirstCompletelyVisibleItemPosition() >= 1);
    }

    @Test
    public void commentingWithoutAnAccountOpensTheLoginDialog() {
        PublicActivity activity = startFeed();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        feed.getChildAt(0).findViewById(R.id.btnComments).performClick();
        // Running the looper lets the fragment transaction commit before the dialog is looked up
        // by its tag, the simple class name.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getSimpleName()));
    }

    @Test
    public void drawerOpensWithItsItemsAndLeadsToTheirScreens() {
        PublicActivity activity = startFeed();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The drawer is already open when the feed starts, and a logged-out header reads "Easy Log
        // In".
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        NavigationView navigation = activity.findViewById(R.id.vNavigation);
        assertEquals("Easy Log In", ((TextView) navigation.getHeaderView(0).findViewById(R.id.profileName)).getText().toString());

        // performIdentifierAction runs the item's handler as if tapped; the feature item opens
        // FeatureAdActivity directly, while people needs a login and shows the dialog instead.
        navigation.getMenu().performIdentifierAction(R.id.menu_feature, 0);
        assertEquals(FeatureAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        navigation.getMenu().performIdentifierAction(R.id.menu_people, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getSimpleName()));
    }

    @Test
    public void checkUpdateStoresTheServersSettings() {
        startFeed();
        // The endpoint is stored asynchronously, so it is polled; once it matches, the server url
        // and a version above 1 must be stored too.
        waitFor(() -> backend.root().equals(session.getAwsEndpoint()));
        assertEquals(backend.url(), session.getServerIp());
        assertTrue(session.getServerVersion() > 1);
    }

    @Test
    public void aLoggedInUserLikesAPostAndTheServerCountsIt() throws Exception {
        String apiKey = AppHost.logIn("919800000001");
        PublicActivity activity = startFeed();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        Post post = ((PublicAdapter) feed.getAdapter()).getPost(0);
        // A like toggles: with a like count of "12" on a post not yet liked the server should
        // reach 13, and on a liked one 11.
        int expected = Integer.parseInt(post.getLikeCount()) + (post.isLiked() ? -1 : 1);

        feed.getChildAt(0).findViewById(R.id.btnLike).performClick();
        waitFor(() -> postOnServer(post.getId(), apiKey).optInt("likes") == expected);
        NavigationView navigation = activity.findViewById(R.id.vNavigation);
        // After logIn the drawer header shows this user's name, Asha Rao.
        waitFor(() -> "Asha Rao".equals(((TextView) navigation.getHeaderView(0).findViewById(R.id.profileName)).getText().toString()));
    }

    @Test
    public void aLikeTappedWhileTheFeedIsRedrawnIsDropped() throws Exception {
        String apiKey = AppHost.logIn("919800000001");
        PublicActivity activity = startFeed();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        Post post = ((PublicAdapter) feed.getAdapter()).getPost(0);
        // The server's count is read before the tap, so the check compares against the real stored
        // value.
        int likes = postOnServer(post.getId(), apiKey).optInt("likes");

        // the rows have no position until the next layout
        feed.getAdapter().notifyDataSetChanged();
        // After notifyDataSetChanged and before the next layout, the row has no adapter position,
        // so this tap is expected to reach the server as nothing.
        feed.getChildAt(0).findViewById(R.id.btnLike).performClick();
        // Running queued work first ensures any request the tap made would have been sent before
        // the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(likes, postOnServer(post.getId(), apiKey).optInt("likes"));
    }

    @Test
    public void aDoubleTapOnAVideoLikesIt() throws Exception {
        String apiKey = AppHost.logIn("919811100006");
        RecyclerView feed = startFeed().findViewById(R.id.rvFeed);
        Post post = ((PublicAdapter) feed.getAdapter()).getPost(0);
        // This user's first post must be a video, and the expected count of one more assumes it is
        // not yet liked.
        assertEquals("video", post.getType());
        int expected = Integer.parseInt(post.getLikeCount()) + 1;

        View surface = ((PlayerView) feed.getChildAt(0).findViewById(R.id.player_view)).getVideoSurfaceView();
        // Two clicks on the video surface, then 600 ms of looper time so any delayed handling of
        // the taps runs before polling.
        surface.performClick();
        surface.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> postOnServer(post.getId(), apiKey).optInt("likes") == expected);
    }

    @Test
    public void aLoggedInUserFollowsTheAuthor() throws Exception {
        String apiKey = AppHost.logIn("919811100001");
        RecyclerView feed = startFeed().findViewById(R.id.rvFeed);
        String postId = ((PublicAdapter) feed.getAdapter()).getPost(0).getId();
        // The plus button follows the post's author; the feed entry then reports followed as true.
        feed.getChildAt(0).findViewById(R.id.plus).performClick();
        waitFor(() -> postOnServer(postId, apiKey).optBoolean("followed"));
    }

    @Test
    public void aReportedPostLeavesTheReportersFeed() throws Exception {
        String apiKey = AppHost.logIn("919811100002");
        PublicActivity activity = startFeed();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        String postId = ((PublicAdapter) feed.getAdapter()).getPost(0).getId();
        // btnMore opens a menu whose btnReport is found in the activity's views; once reported,
        // the post leaves the page, so postOnServer returns an object of length 0.
        feed.getChildAt(0).findViewById(R.id.btnMore).performClick();
        activity.findViewById(R.id.btnReport).performClick();
        waitFor(() -> postOnServer(postId, apiKey).length() == 0);
    }

    @Test
    public void aLocationWithNoAddressLeavesTheStoredPlace() {
        PublicActivity activity = startFeed();
        String state = session.getLocationState();
        // Latitude 0 and longitude -30 lie at sea, where geocoding finds no address; the stored
        // state must stay as before.
        Location atSea = new Location("fused");
        atSea.setLatitude(0.0);
        atSea.setLongitude(-30.0);
        activity.onLocationGeocoded(atSea);
        assertEquals(state, session.getLocationState());
    }

    /** The post as the backend now lists it in this user's feed, or an empty object. */
    private static JSONObject postOnServer(String postId, String apiKey) {
        // Any failure while fetching or parsing is rethrown as AssertionError, which is unchecked,
        // so waitFor conditions can call this without a try block.
        try {
            JSONArray posts = post("get_everyone_posts", "page=1", apiKey).getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                if (posts.getJSONObject(i).getString("post_id").equals(postId)) {
                    return posts.getJSONObject(i);
                }
            }
            // An empty object makes optInt return 0, optBoolean false and length 0, which the
            // reporting test relies on.
            return new JSONObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
