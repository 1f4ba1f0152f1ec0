/*
 * Robolectric tests start a one-to-one chat and build a group through the member list, the naming
 * screen and the group chat, checking the intents between screens and what the backend stores.
 * Before each test, two users are created, Nila Bose is signed in, and the people list is fetched
 * so row positions can be matched with entries. Group creation must run in order: the intent
 * started by CreateGroupActivity builds CreateGroupNameActivity, whose started intent then builds
 * GroupChatActivity. Rows are tapped through ChatHost.tapRow and lists are awaited through
 * loadedList.
 */
package pro.trolls.app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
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
import pro.trolls.app.activity.CreateGroupActivity;
import pro.trolls.app.activity.CreateGroupNameActivity;
import pro.trolls.app.activity.FriendsChatActivity;
import pro.trolls.app.activity.GroupChatActivity;
import pro.trolls.app.activity.NewChatActivity;
import pro.trolls.app.utils.SessionManager;

/** Starting chats from the people list: a new one-to-one chat, and a new group with a name and a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupChatTest {
    /**
     * Kept to read the backend root and the uploaded objects.
     */
    private BackendServer backend;
    /**
     * The signed-in user, whose api_key signs each direct request and whose user_id heads the
     * member list.
     */
    private JSONObject me;
    /**
     * The first page with an empty keyword; entries 0 and 1 are expected to match rows 0 and 1 on
     * screen.
     */
    private JSONArray people;

    @Before
    public void signIn() throws Exception {
        backend = AppHost.backend();
        ChatHost.newUser(backend, "Aarav Shah");
        ChatHost.newUser(backend, "Aaliya Khan");
        me = ChatHost.signIn(backend, "Nila Bose");
        people = AppHost.post("get_all_people", "keyword=&page=1", me.getString("api_key")).getJSONArray("users");
    }

    /**
     * Waits for more than one laid-out child, so rows 0 and 1 both exist before tapping.
     */
    private static RecyclerView loadedList(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getChildCount() > 1);
        return list;
    }

    @Test
    public void aNewChatStartsWithTheTappedPerson() throws Exception {
        NewChatActivity screen = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        ChatHost.tapRow(loadedList(screen), 0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendsChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the first person's id and name as extras.
        assertEquals(people.getJSONObject(0).getString("user_id"), chat.getStringExtra("sender_id"));
        assertEquals(people.getJSONObject(0).getString("name"), chat.getStringExtra("name"));
    }

    @Test
    public void aGroupOfTwoIsCreatedWithANameAndAPictureAndTakesAMessage() throws Exception {
        // The backend root is stored as the upload endpoint so the picture can later be read back
        // with backend.object.
        new SessionManager(RuntimeEnvironment.getApplication()).setAwsEndpoint(backend.root());
        CreateGroupActivity members = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        RecyclerView list = loadedList(members);
        ChatHost.tapRow(list, 0);
        ChatHost.tapRow(list, 1);
        // Two taps select two people out of 159 in the list.
        assertEquals("2 of 159 selected", members.getToolbar().getSubtitle().toString());
        members.findViewById(R.id.btnCreate).performClick();
        Intent next = shadowOf(members).getNextStartedActivity();

        // The intent started by the member list carries the selection, so the naming screen shows
        // two members.
        CreateGroupNameActivity naming = Robolectric.buildActivity(CreateGroupNameActivity.class, next).setup().get();
        assertEquals("Members: 2", ((TextView) naming.findViewById(R.id.members)).getText().toString());
        ((EditText) naming.findViewById(R.id.group_name)).setText("Weekend trip");
        naming.findViewById(R.id.emoji).performClick();
        File picture = new File(naming.getCacheDir(), "group.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 PNG written to the cache directory is the chosen picture; its bytes are
            // compared with the uploaded object later.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        naming.findViewById(R.id.group_image).performClick();
        Intent picker = shadowOf(naming).getNextStartedActivityForResult().intent;
        // The picker's result hands back the file's path as the data Uri.
        shadowOf(naming).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture.getPath())));
        naming.findViewById(R.id.btnCreate).performClick();
        shadowOf(naming).getNextStartedActivity(); // the picture picker
        // Group creation finishes asynchronously, so the test waits until the chat screen is
        // started.
        AppHost.waitFor(() -> shadowOf(naming).peekNextStartedActivity() != null);
        Intent group = shadowOf(naming).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());

        // The new group is first in get_groups, with the creator first and the selected people in
        // tap order.
        JSONObject created = AppHost.post("get_groups", "", me.getString("api_key")).getJSONArray("groups").getJSONObject(0);
        assertEquals("Weekend trip", created.getString("name"));
        List<String> memberIds = new ArrayList<>();
        for (int i = 0; i < created.getJSONArray("members").length(); i++) {
            memberIds.add(created.getJSONArray("members").getJSONObject(i).getString("user_id"));
        }
        assertEquals(Arrays.asList(me.getString("user_id"), people.getJSONObject(0).getString("user_id"),
                people.getJSONObject(1).getString("user_id")), memberIds);
        // Splitting the URL path on "/" leaves an empty first part, so indexes 1 and 2 are the
        // first two path segments, for example "/a/b.png" gives "", "a" and "b.png".
        String[] path = new URL(created.getString("image")).getPath().split("/");
        // The upload may end after the chat opens, so the object is polled before its bytes are
        // compared.
        AppHost.waitFor(() -> backend.object(path[1], path[2]) != null);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), backend.object(path[1], path[2]));

        String groupId = "group_id=" + group.getStringExtra("group_id");
        // A message sent first through the API makes the chat open with exactly one row.
        AppHost.post("send_group_message", groupId + "&message=Welcome", me.getString("api_key"));
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, group).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> messages.getChildCount() == 1);
        ((EditText) chat.findViewById(R.id.message_text)).setText("Who brings the tent?");
        chat.findViewById(R.id.send_button).performClick();
        // After sending, the adapter holds two messages, and the stored one at index 1 is the new
        // text.
        AppHost.waitFor(() -> messages.getAdapter().getItemCount() == 2);
        JSONObject stored = AppHost.post("get_group_messages", groupId, me.getString("api_key"))
                .getJSONArray("messages").getJSONObject(1);
        assertEquals("Who brings the tent?", stored.getString("message"));
    }

    @Test
    public void aGroupCreatedWithoutAPictureHasNoImage() throws Exception {
        CreateGroupActivity members = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ChatHost.tapRow(loadedList(members), 0);
        members.findViewById(R.id.btnCreate).performClick();
        CreateGroupNameActivity naming = Robolectric.buildActivity(CreateGroupNameActivity.class, shadowOf(members).getNextStartedActivity()).setup().get();
        ((EditText) naming.findViewById(R.id.group_name)).setText("No picture");
        naming.findViewById(R.id.btnCreate).performClick();
        AppHost.waitFor(() -> shadowOf(naming).peekNextStartedActivity() != null);
        JSONObject created = AppHost.post("get_groups", "", me.getString("api_key")).getJSONArray("groups").getJSONObject(0);
        // With no picture chosen, the stored image field is empty.
        assertEquals("", created.getString("image"));
    }

    @Test
    public void aPersonIsSelectedForAGroupOnlyOnce() {
        CreateGroupActivity members = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        RecyclerView list = loadedList(members);
        ChatHost.tapRow(list, 0);
        // Tapping the same row twice shows a toast and keeps the count at one.
        ChatHost.tapRow(list, 0);
        assertEquals("Already Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("1 of 159 selected", members.getToolbar().getSubtitle().toString());
    }
}
