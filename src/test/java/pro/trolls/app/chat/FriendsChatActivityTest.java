/*
 * Exercises the one-to-one chat screen for a signed-in user and a second user. Setup has the
 * friend send three messages, then opens the chat with the same sender_id and name extras the
 * inbox uses and waits for the three rows. Each test works through the screen, by typing and
 * clicking send, swiping a row, or selecting rows and deleting them, and then reads conversation()
 * from the server to confirm the change really landed. The last test posts five more messages of
 * other types and checks that each gets its own kind of row.
 */
package pro.trolls.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import pro.trolls.app.AppHost;
import pro.trolls.app.R;
import pro.trolls.app.activity.FriendsChatActivity;

/** A one-to-one chat opened as the inbox opens it (sender_id, name). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsChatActivityTest {
    /**
     * The signed-in user, whose api_key reads the conversation.
     */
    private JSONObject me;
    /**
     * Created but never signed in on the device; it only sends messages through the backend.
     */
    private JSONObject friend;
    private FriendsChatActivity chat;
    private RecyclerView list;

    @Before
    public void openChat() throws Exception {
        // The shared backend replacement, used to create both users.
        BackendServer backend = AppHost.backend();
        me = ChatHost.signIn(backend, "Nila Bose");
        friend = ChatHost.newUser(backend, "Ravi Menon");
        // Sent in this order, so rows 0, 1 and 2 hold First, Second and Third.
        ChatHost.send(friend, me, "First");
        ChatHost.send(friend, me, "Second");
        ChatHost.send(friend, me, "Third");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsChatActivity.class)
                .putExtra("sender_id", friend.getString("user_id")).putExtra("name", "Ravi Menon");
        chat = Robolectric.buildActivity(FriendsChatActivity.class, intent).setup().get();
        list = chat.findViewById(R.id.recycler_view);
        // Waits for laid-out rows, not just adapter items, because the tests read rows with
        // getChildAt.
        AppHost.waitFor(() -> list.getChildCount() == 3);
    }

    private JSONArray conversation() throws Exception {
        // Read from the signed-in user's side, so sent and received messages come back in one
        // list, oldest first.
        return AppHost.post("get_chat_messages", "sender_id=" + friend.getString("user_id"), me.getString("api_key"))
                .getJSONArray("messages");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fills the input box and clicks send, the same way a user sends.
     */
    private void send(String text) {
        ((EditText) chat.findViewById(R.id.message_text)).setText(text);
        chat.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void readsTheConversationAndSendsAMessage() throws Exception {
        assertEquals("Ravi Menon", text(chat.findViewById(R.id.regular_toolbar), R.id.title));
        assertEquals("First", text(list.getChildAt(0), R.id.message));
        send("See you at six");
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Index 3 is the fourth message, the one after the three seeded in setup.
        JSONObject sent = conversation().getJSONObject(3);
        assertEquals("See you at six", sent.getString("message"));
        // The sender recorded on the server must be the signed-in user, not the friend.
        assertEquals(me.getString("user_id"), sent.getJSONObject("user").getString("user_id"));
    }

    @Test
    public void aSwipedMessageIsQuotedByTheReply() throws Exception {
        // Row 1 holds "Second", which the reply bar must then quote.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A drag from x=20 to x=700 along the middle of the row: twelve moves at x=40, 100, ...,
        // 700, timed at t+10 to t+175 ms, then the up at t+200.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 40; x <= 700; x += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 700, y, 0));
        // Gives the swipe's settle animation and any posted work a full second to finish before
        // the reply bar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reply_bottom).getVisibility());
        assertEquals("Second", text(chat.findViewById(R.id.reply_bottom), R.id.reply_text));

        send("Yes, the second one");
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 4);
        JSONObject reply = conversation().getJSONObject(3);
        // The stored reply carries the quoted message, so quoting is kept by the server and not
        // only drawn on screen.
        assertEquals("Second", reply.getJSONObject("reply").getString("message"));
        // The reply bar hides once the quoted message has gone out.
        assertEquals(View.GONE, chat.findViewById(R.id.reply_bottom).getVisibility());
    }

    @Test
    public void twoSelectedMessagesAreDeleted() throws Exception {
        // A long press starts selection on First; a plain click then adds Third, leaving Second
        // unselected.
        list.getChildAt(0).findViewById(R.id.chat_full_item).performLongClick();
        list.getChildAt(2).findViewById(R.id.chat_full_item).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.selected_toolbar).getVisibility());
        chat.findViewById(R.id.delete_button).performClick();
        // The adapter drops the two rows at once, before the server has answered.
        assertEquals(1, list.getAdapter().getItemCount());
        AppHost.waitFor(() -> {
            // conversation() throws checked exceptions, which the lambda cannot, so they are
            // rethrown as AssertionError.
            try {
                return conversation().length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Second", conversation().getJSONObject(0).getString("message"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        // Only spaces, so the screen must treat it as empty.
        send("   ");
        // Moves the looper on by half a second so the toast has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Type a message first", ShadowToast.getTextOfLatestToast());
        // The server still holds only the three seeded messages, and the list gained no row.
        assertEquals(3, conversation().length());
        assertFalse(list.getAdapter().getItemCount() > 3);
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp-xhdpi")
    public void theOtherKindsOfMessageGetTheirOwnRows() throws Exception {
        // The friend sends five more messages; after the three seeded ones they become rows 3 to 7
        // in this order.
        String to = "receiver_id=" + me.getString("user_id");
        String key = friend.getString("api_key");
        AppHost.post("send_message", to + "&type=image&url=" + AppHost.backend().root() + "/media/photo1.png", key);
        // A duration of 75 seconds is shown as one minute and fifteen seconds, "1:15".
        AppHost.post("send_message", to + "&type=audio&url=" + AppHost.backend().root() + "/media/clip1.mp4&duration=75", key);
        AppHost.post("send_message", to + "&type=contact&contact_name=Asha+Rao&contact_phone=919800000001", key);
        AppHost.post("send_message", to + "&type=doc&url=" + AppHost.backend().root() + "/media/menu.pdf&message=menu.pdf", key);
        AppHost.post("send_message", to + "&type=location&latitude=19.07&longitude=72.87", key);
        // A new screen built from the same Intent, so the conversation is loaded again with all
        // eight messages.
        FriendsChatActivity screen = Robolectric.buildActivity(FriendsChatActivity.class, chat.getIntent()).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // Waits for the adapter to exist, to hold eight items and to have laid out eight rows,
        // since any of these can come later than the others.
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 8 && rows.getChildCount() == 8);
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.chatimage).getVisibility());
        assertEquals("1:15", text(rows.getChildAt(4), R.id.media_length));
        assertEquals("919800000001", text(rows.getChildAt(5), R.id.contact_phone));
        // The extension shown comes from the document name, "menu.pdf" giving "pdf".
        assertEquals("pdf", text(rows.getChildAt(6), R.id.doc_ext));
        assertEquals(View.VISIBLE, rows.getChildAt(7).findViewById(R.id.map).getVisibility());
        rows.getChildAt(3).findViewById(R.id.chatimage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the image row adds a fragment tagged "photo" to the platform fragment manager.
        assertNotNull(screen.getFragmentManager().findFragmentByTag("photo"));
    }
}
