/*
 * Robolectric tests of the chat inbox and of the chat list fragment. The first test signs one user
 * in and has a second user send two messages. It then opens the inbox through the feed's
 * navigation drawer and checks both pager pages: the rooms list and the active friends list.
 * Finally it taps the room and checks the chat screen it starts. The second test adds a
 * ChatFragment to a bare activity and removes it again, then runs the posted main-thread work,
 * which must finish without throwing.
 */
package pro.trolls.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.activity.FriendsChatActivity;
import pro.trolls.app.activity.MessageActivity;
import pro.trolls.app.activity.PublicActivity;
import pro.trolls.app.fragment.ChatFragment;

/** The inbox, opened from the drawer: recent chats with their unread counts, and active friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageActivityTest {

    @Test
    public void inboxShowsRoomsWithUnreadCountsAndActiveFriends() throws Exception {
        BackendServer backend = AppHost.backend();
        JSONObject me = ChatHost.signIn(backend, "Nila Bose");
        JSONObject friend = ChatHost.newUser(backend, "Ravi Menon");
        // Two messages from the friend give the room an unread count of 2, with the second text as
        // its latest message.
        ChatHost.send(friend, me, "Hello there");
        ChatHost.send(friend, me, "Are you coming?");

        PublicActivity feed = AppHost.startFeed();
        ((NavigationView) feed.findViewById(R.id.vNavigation)).getMenu().performIdentifierAction(R.id.menu_chats, 0);
        // The drawer action can record started intents that name no component, so they are skipped
        // until one names an activity class.
        Intent opened;
        do {
            opened = shadowOf(feed).getNextStartedActivity();
        } while (opened.getComponent() == null);
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        // The inbox is built from the captured intent so it gets the same extras the drawer sent.
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
        ViewPager pager = inbox.findViewById(R.id.viewpager);
        // The pager's first child holds the rooms list and its second child the active friends
        // list.
        RecyclerView rooms = pager.getChildAt(0).findViewById(R.id.recycler_view);
        // Rows are filled in after setup, so the test waits for exactly one row before reading it.
        AppHost.waitFor(() -> rooms.getChildCount() == 1);
        assertEquals("Ravi Menon", ((TextView) rooms.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Are you coming?", ((TextView) rooms.getChildAt(0).findViewById(R.id.message)).getText().toString());
        // Matches the two messages sent above.
        assertEquals("2", ((TextView) rooms.getChildAt(0).findViewById(R.id.count)).getText().toString());

        RecyclerView active = pager.getChildAt(1).findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> active.getChildCount() == 1);
        assertEquals("Ravi Menon", ((TextView) active.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Tapping the room must open the friend chat keyed by the other user's id under
        // "sender_id".
        ChatHost.tapRow(rooms, 0);
        Intent chat = shadowOf(inbox).getNextStartedActivity();
        assertEquals(FriendsChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.getString("user_id"), chat.getStringExtra("sender_id"));
    }

    /** The device's push token can come after the user has left the chats; nothing then fails. */
    @Test
    public void chatsLeftBeforeThePushTokenArrivesCloseQuietly() throws Exception {
        ChatHost.signIn(AppHost.backend(), "Asha Rao");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatFragment chats = new ChatFragment();
        // Both commits are synchronous, so the fragment is removed before any work it posted runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chats).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(chats).commitNow();
        // Draining the main looper runs that queued work against a detached fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chats.getActivity());
    }
}
