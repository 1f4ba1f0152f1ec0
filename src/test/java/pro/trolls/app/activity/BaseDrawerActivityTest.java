/*
 * Sends a message from one seeded user to another through the backend, then checks that the drawer
 * screen shows the unread count in two places. The second logIn leaves the session holding the
 * receiver, whose id is read back afterwards. The sender's key, returned by the first logIn, signs
 * the send.
 */
package pro.trolls.app.activity;

import static org.robolectric.Shadows.shadowOf;
import static pro.trolls.app.AppHost.waitFor;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.utils.SessionManager;
import ru.nikartm.support.ImageBadgeView;

/** A message that arrives shows on the toolbar's inbox badge and on the drawer's "Chats". */
@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {

    @Test
    public void aNewMessageShowsOnTheInboxBadgeAndInTheDrawer() throws Exception {
        // Points the app at a fresh backend before anyone logs in.
        AppHost.backend();
        String sender = AppHost.logIn("919811100004");
        AppHost.logIn("919811100005");
        FeatureAdActivity activity = Robolectric.buildActivity(FeatureAdActivity.class).setup().get();
        // Lets the activity's start-up work on the main looper run before the message goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        String me = new SessionManager(RuntimeEnvironment.getApplication()).getUserId();
        AppHost.post("send_message", "receiver_id=" + me + "&message=hello", sender);
        // the push of the message, as the messaging service passes it on
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("pushNotification"));
        ImageBadgeView badge = activity.getInboxMenuItem().getActionView().findViewById(R.id.inbox_button);
        NavigationView navigation = activity.findViewById(R.id.vNavigation);
        // Both conditions must hold together: the badge reads 1, and the Chats title carries the
        // count with a space on each side, so a count such as 11 does not match.
        waitFor(() -> badge.getBadgeValue() == 1
                && navigation.getMenu().findItem(R.id.menu_chats).getTitle().toString().contains(" 1 "));
    }
}
