package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.post;
import static pro.trolls.app.AppHost.startFeed;
import static pro.trolls.app.AppHost.waitFor;

import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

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

/** The home feed as a new user meets it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicActivityTest {
    private BackendServer backend;
    private SessionManager session;

    @Before
    public void pointAppAtBackend() {
        backend = AppHost.backend();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void feedShowsPopularPostsAndSlidesToTheNext() throws Exception {
        PublicActivity activity = startFeed();
        JSONObject popular = post("get_popular_posts", "page=1&state=no_location&country=no_location&city=no_location", null);
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        assertEquals(popular.getJSONArray("posts").length(), feed.getAdapter().getItemCount());
        assertEquals(popular.getJSONArray("posts").getJSONObject(0).getString("post_id"),
                ((PublicAdapter) feed.getAdapter()).getPost(0).getId());

        activity.findViewById(R.id.slide).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LinearLayoutManager layout = (LinearLayoutManager) feed.getLayoutManager();
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void commentingWithoutAnAccountOpensTheLoginDialog() {
        PublicActivity activity = startFeed();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        feed.getChildAt(0).findViewById(R.id.btnComments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getSimpleName()));
    }

    @Test
    public void drawerOpensWithItsItemsAndLeadsToTheirScreens() {
        PublicActivity activity = startFeed();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        NavigationView navigation = activity.findViewById(R.id.vNavigation);
        assertEquals("Easy Log In", ((TextView) navigation.getHeaderView(0).findViewById(R.id.profileName)).getText().toString());

        navigation.getMenu().performIdentifierAction(R.id.menu_feature, 0);
        assertEquals(FeatureAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        navigation.getMenu().performIdentifierAction(R.id.menu_people, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginDialogFragment.class.getSimpleName()));
    }

    @Test
    public void checkUpdateStoresTheServersSettings() {
        startFeed();
        waitFor(() -> backend.root().equals(session.getAwsEndpoint()));
        assertEquals(backend.url(), session.getServerIp());
        assertTrue(session.getServerVersion() > 1);
    }
}
