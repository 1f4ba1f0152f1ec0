/*
 * Exercises the explore screens, the people explore screen and the category and search feed
 * fragments under Robolectric, against the backend that the AppHost helpers reach. Explore starts
 * either from the Intent the home feed's drawer sends or from a direct Intent with CLEAR_TOP, and
 * startExplore waits for the first list to fill. search() submits a query through the options
 * menu's search view, and descriptions() reads the matching posts from the adapter rather than
 * from the views. The fragment tests host CategVideoFragment or CategVideoSearchFragment in a bare
 * FragmentActivity after publishing posts through post().
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.backend;
import static pro.trolls.app.AppHost.logIn;
import static pro.trolls.app.AppHost.post;
import static pro.trolls.app.AppHost.startFeed;
import static pro.trolls.app.AppHost.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pro.trolls.app.R;
import pro.trolls.app.adapter.GridLayoutExploreAdapter;
import pro.trolls.app.adapter.NearbyAdapter;
import pro.trolls.app.adapter.UserAdapter;
import pro.trolls.app.fragment.CategVideoFragment;
import pro.trolls.app.fragment.CategVideoSearchFragment;
import pro.trolls.app.utils.SessionManager;
import social.feed.data.model.Post;

/** Explore as the drawer opens it: category posts searched by keyword, the grid, the private switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreTest {

    @Before
    public void pointAppAtBackend() {
        // Called for its effect before each test; the returned backend is not kept.
        backend();
    }

    /** The Intent that the home feed's drawer item starts. */
    static Intent fromDrawer(int menuId) {
        // A new home feed on each call; the drawer item is fired through the menu, and the first
        // Intent it started is returned, or null if it started none.
        PublicActivity feed = startFeed();
        ((NavigationView) feed.findViewById(R.id.vNavigation)).getMenu().performIdentifierAction(menuId, 0);
        return shadowOf(feed).getNextStartedActivity();
    }

    private static ExploreActivityNew startExplore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExploreActivityNew.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return startExplore(intent);
    }

    private static ExploreActivityNew startExplore(Intent intent) {
        ExploreActivityNew activity = Robolectric.buildActivity(ExploreActivityNew.class, intent).setup().get();
        // Waits until the list in the pager has an adapter with at least one post, so searches
        // start from a loaded screen.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView list(ExploreActivityNew activity) {
        // findViewById searches depth first, so this returns the first rvFeed inside the pager.
        return activity.findViewById(R.id.viewpager).findViewById(R.id.rvFeed);
    }

    private static List<String> descriptions(ExploreActivityNew activity) {
        NearbyAdapter adapter = (NearbyAdapter) list(activity).getAdapter();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Reads items from the adapter, so posts that are not laid out yet are counted too.
            found.add(adapter.getItem(i).getDescription());
        }
        return found;
    }

    private static void search(ExploreActivityNew activity, String keyword) {
        // Idles first so the options menu has been built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_inbox).getActionView();
        // Passing true submits the query, just as pressing search on the keyboard does.
        searchView.setQuery(keyword, true);
    }

    @Test
    public void searchingAKeywordListsOnlyTheMatchingPosts() {
        // Started from the drawer's groups item, so the test covers the Intent the feed actually
        // sends.
        ExploreActivityNew activity = startExplore(fromDrawer(R.id.menu_groups));
        search(activity, "guitar");
        waitFor(() -> descriptions(activity).size() == 1);
        assertEquals("Guitar cover of an old song", descriptions(activity).get(0));
        // The idle lets the RecyclerView lay out the one match before its children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getChildCount());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the pager has its own grid, and the search now applies to it.
        search(activity, "dance");
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Expects exactly two posts, each checked below to be in group dance.
        waitFor(() -> ((GridLayoutExploreAdapter) grid.getAdapter()).items.size() == 2);
        for (Post post : ((GridLayoutExploreAdapter) grid.getAdapter()).items) {
            assertEquals("dance", post.getGroupName());
        }
        // An empty query counts as a cleared search.
        search(activity, "");
        // A cleared search reloads the first page of all posts, ten of them; three rows show.
        waitFor(() -> ((GridLayoutExploreAdapter) grid.getAdapter()).items.size() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Nine of the ten items are laid out as three rows of three on the 640dp screen; the tenth
        // is not bound.
        assertEquals(9, grid.getChildCount());
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyList() {
        ExploreActivityNew activity = startExplore();
        search(activity, "no such post anywhere");
        // The empty view is a sibling of the list, found through the list's parent.
        View empty = ((View) list(activity).getParent()).findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Nothing matched, so the adapter is empty and the list is not merely hidden.
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void theAccountSwitchesPrivateAndBack() throws Exception {
        // logIn returns the api key; the user id is then read from the session that logIn filled.
        String apiKey = logIn("919811100001");
        String userId = new SessionManager(RuntimeEnvironment.getApplication()).getUserId();
        ExploreActivityNew activity = startExplore();
        Button button = activity.findViewById(R.id.btnPrivate);
        // a new account is public, and the button shows it
        waitFor(() -> "public".contentEquals(button.getText()));
        // Each tap flips the label once the server answers, and the backend's private field
        // follows: 1 for private, 0 for public.
        button.performClick();
        waitFor(() -> "private".contentEquals(button.getText()));
        assertEquals(1, post("get_user_profile_others", "user_id=" + userId, apiKey).getJSONObject("user").getInt("private"));
        button.performClick();
        waitFor(() -> "public".contentEquals(button.getText()));
        assertEquals(0, post("get_user_profile_others", "user_id=" + userId, apiKey).getJSONObject("user").getInt("private"));
    }

    @Test
    public void aQuickSecondTapOnThePrivateSwitchLeavesItShowingTheServersState() throws Exception {
        String apiKey = logIn("919811100001");
        String userId = new SessionManager(RuntimeEnvironment.getApplication()).getUserId();
        ExploreActivityNew activity = startExplore();
        Button button = activity.findViewById(R.id.btnPrivate);
        waitFor(() -> "public".contentEquals(button.getText()));
        // Both taps land before any reply; the expected end state is private, matching the
        // backend, and not a second flip back to public.
        button.performClick();
        button.performClick();
        waitFor(() -> "private".contentEquals(button.getText()));
        // Gives any later reply half a second of real time, then idles the main looper so its
        // callback runs before the label is checked again.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("private", button.getText().toString());
        assertEquals(1, post("get_user_profile_others", "user_id=" + userId, apiKey).getJSONObject("user").getInt("private"));
    }

    @Test
    public void peopleExploresPrivateSwitchStartsFromTheAccountsState() throws Exception {
        // An account no other test here uses, so it starts as public.
        String apiKey = logIn("919811100007");
        String userId = new SessionManager(RuntimeEnvironment.getApplication()).getUserId();
        PeopleExploreActivityNew activity = Robolectric.buildActivity(PeopleExploreActivityNew.class).setup().get();
        Button button = activity.findViewById(R.id.btnPrivate);
        waitFor(() -> "public".contentEquals(button.getText()));
        button.performClick();
        waitFor(() -> "private".contentEquals(button.getText()));
        assertEquals(1, post("get_user_profile_others", "user_id=" + userId, apiKey).getJSONObject("user").getInt("private"));
    }

    @Test
    public void aCategoryFeedPagesOnWhenScrolledToItsEnd() throws Exception {
        String apiKey = logIn("919811100002");
        // Twelve posts in category 77, described Kite 1 to Kite 12; the + in the form stands for a
        // space.
        for (int i = 1; i <= 12; i++) {
            post("publish_post", "type=image&url=/media/photo1.png&cat_id=77&description=Kite+" + i, apiKey);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CategVideoFragment.newInstance("77")).commitNow();
        RecyclerView feed = host.findViewById(R.id.rvFeed);
        // The first page holds ten of the twelve posts.
        waitFor(() -> feed.getAdapter().getItemCount() == 10);
        // Scrolling to position 9, the last loaded post, should make the feed fetch the remaining
        // two.
        feed.scrollToPosition(9);
        waitFor(() -> feed.getAdapter().getItemCount() == 12);
        // Position 11 holds Kite 1, the first one published, so the feed lists the newest first.
        assertEquals("Kite 1", ((NearbyAdapter) feed.getAdapter()).getItem(11).getDescription());
    }

    @Test
    public void aVideoByAnAuthorWithNoPhotoShowsInTheCategoryFeed() throws Exception {
        String apiKey = logIn("919811100005");
        // The ratio and category are sent as form fields along with the video url.
        post("publish_post", "type=video&url=/media/clip1.mp4&ratio=1.75&cat_id=78&description=Kite+video", apiKey);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CategVideoFragment.newInstance("78")).commitNow();
        RecyclerView feed = host.findViewById(R.id.rvFeed);
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // One laid-out row shows the video.
        assertEquals(1, feed.getChildCount());
        // getCurrentView is the child the switcher shows now, which holds the counter text.
        TextSwitcher likes = feed.getChildAt(0).findViewById(R.id.tsLikesCounter);
        assertEquals("0 likes", ((TextView) likes.getCurrentView()).getText().toString());
    }

    @Test
    public void peopleExploreListsTheUsersOwnPostsAndOpensOne() throws Exception {
        String apiKey = logIn("919811100004");
        post("publish_post", "type=image&url=/media/photo2.png&description=My+first+kite", apiKey);
        PeopleExploreActivityNew activity = Robolectric.buildActivity(PeopleExploreActivityNew.class).setup().get();
        // The posts grid inside the people explore screen's pager.
        RecyclerView posts = activity.findViewById(R.id.viewpager).findViewById(R.id.recycler_view);
        waitFor(() -> ((UserAdapter) posts.getAdapter()).items.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My first kite", ((UserAdapter) posts.getAdapter()).items.get(0).getDescription());

        posts.getChildAt(0).findViewById(R.id.detail).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), opened.getComponent().getClassName());
        // liked arrives as the string false; the user has not liked their own new post.
        assertEquals("false", opened.getStringExtra("liked"));
    }

    @Test
    public void aPostReportedFromTheCategoryFeedIsTheOneTapped() throws Exception {
        String apiKey = logIn("919811100006");
        post("publish_post", "type=video&url=/media/clip1.mp4&ratio=1.75&cat_id=79&description=Kite+to+report", apiKey);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CategVideoFragment.newInstance("79")).commitNow();
        RecyclerView feed = host.findViewById(R.id.rvFeed);
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the row's more menu; the report button is then looked up in the host activity, not
        // in the row.
        feed.getChildAt(0).findViewById(R.id.btnMore).performClick();
        host.findViewById(R.id.btnReport).performClick();
        // Waits until page 1 of category 79 lists no posts. A failed request is rethrown as
        // AssertionError, so it fails the test instead of counting as false.
        waitFor(() -> {
            try {
                return post("get_category_posts", "cat_id=79&keyword=&page=1", apiKey).getJSONArray("posts").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A search feed whose view is rebuilt after it was shown lists the posts in the new view. */
    @Test
    public void aRebuiltSearchFeedListsThePostsAgain() throws Exception {
        logIn("919811100008");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategVideoSearchFragment search = CategVideoSearchFragment.newInstance("1");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        waitFor(() -> ((RecyclerView) host.findViewById(R.id.rvFeed)).getAdapter().getItemCount() > 0);
        // Marks the fragment as visible before its view is rebuilt.
        search.setUserVisibleHint(true);
        // Detaching destroys the fragment's view and attaching creates a new one, so the rvFeed
        // read below belongs to a new view.
        host.getSupportFragmentManager().beginTransaction().detach(search).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(search).commitNow();
        RecyclerView feed = search.getView().findViewById(R.id.rvFeed);
        // Passes only if the new view gets an adapter that holds posts.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
    }
}
