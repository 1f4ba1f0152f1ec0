/*
 * Drives the signed-in user's profile screen end to end against the test backend. The @Before step
 * signs in one user and keeps the backend so helpers can query the server's own post count.
 * openFromDrawer clicks the drawer header on the feed screen, picks the profile Intent out of
 * everything the feed started, and waits until the grid has as many items as the server reports.
 * The two tests then check the profile header and delete the first post through its fullscreen
 * view.
 */
package pro.trolls.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.TestBackend.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pro.trolls.app.R;
import pro.trolls.app.TestBackend;

/** The signed-in user's own profile, opened from the drawer header, and the posts on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserProfileActivityTest {
    /**
     * Set in signIn and used by ownPostCount to ask the server directly, so the screen can be
     * compared with the server.
     */
    private TestBackend backend;
    private JSONObject user;

    @Before
    public void signIn() throws Exception {
        // Assigns the backend first and keeps the signed-in user's JSON, whose name and username
        // the header test compares against.
        user = (backend = new TestBackend()).signIn("919800000001");
    }

    /**
     * Counts only the posts on the first page of get_user_posts, fetched with the signed-in key,
     * so it is the same number the grid should show.
     */
    private int ownPostCount() {
        return backend.post("get_user_posts", "page=1", backend.apiKey).optJSONArray("posts").length();
    }

    /** Opens the drawer header as a user does and starts the screen with the Intent it sends. */
    private UserProfileActivity openFromDrawer() {
        PublicActivity home = Robolectric.buildActivity(PublicActivity.class).setup().get();
        NavigationView navigation = home.findViewById(R.id.vNavigation);
        navigation.getHeaderView(0).findViewById(R.id.vGlobalMenuHeader).performClick();
        // One-element array so the lambda passed to waitFor can hand the found Intent back out.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each attempt moves the main looper on by 100 ms, so a start the click posted or
            // delayed can run before the queue is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every started activity and keeps only the one aimed at UserProfileActivity;
            // anything else the feed launched is thrown away.
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && UserProfileActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent intent = started[0];
        // The Intent must carry the reveal start location, which the drawer header adds when it
        // opens the profile.
        assertNotNull(intent.getIntArrayExtra("reveal_start_location"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        RecyclerView grid = profile.findViewById(R.id.recycler_view);
        int count = ownPostCount();
        // The grid loads after setup, so returning early would leave getChildAt calls in the tests
        // with nothing to find.
        waitFor(() -> grid.getAdapter().getItemCount() == count);
        return profile;
    }

    @Test
    public void theDrawerHeaderOpensTheOwnProfileWithItsPosts() {
        UserProfileActivity profile = openFromDrawer();
        // Waits for the name because the header may be filled only after a load; the username is
        // then expected to be set as well.
        waitFor(() -> user.optString("name").equals(((TextView) profile.findViewById(R.id.profileName)).getText().toString()));
        assertEquals(user.optString("username"), ((TextView) profile.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void anOwnPostOpenedFromTheGridIsDeleted() {
        UserProfileActivity profile = openFromDrawer();
        // Taken before the delete so the final wait can compare against it, for example 3 before
        // and 2 after.
        int before = ownPostCount();
        RecyclerView grid = profile.findViewById(R.id.recycler_view);
        // Lets the grid lay out its rows so getChildAt(0) returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        // Read from the application's list rather than the profile's, so the start is found
        // whichever context the thumbnail used.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullscreenActivity post = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        post.findViewById(R.id.btnMore).performClick();
        post.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server, not the grid, decides the result: the first page must hold exactly one post
        // fewer.
        waitFor(() -> ownPostCount() == before - 1);
    }
}
