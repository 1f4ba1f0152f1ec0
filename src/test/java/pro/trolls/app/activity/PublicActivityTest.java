package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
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
        backend = BackendServer.start();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setServerIp(backend.url());
    }

    private PublicActivity startFeed() {
        PublicActivity activity = Robolectric.buildActivity(PublicActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
        return activity;
    }

    /** Volley answers on its own threads and delivers on the main looper: run it until done. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private JSONObject post(String route, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/" + route).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void feedShowsPopularPostsAndSlidesToTheNext() throws Exception {
        PublicActivity activity = startFeed();
        JSONObject popular = post("get_popular_posts", "page=1&state=no_location&country=no_location&city=no_location");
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
