/*
 * Drives a chat screen through overridable hooks: conversationKey picks the intent extra,
 * messagesRoute and sendRoute the server paths, putConversation the request params, and
 * onConversation handles the answer before its messages. fetchMessages replaces the whole list, on
 * create and on each local "pushNotification" broadcast while resumed. sendMessage appends the
 * server's copy of the new message. Both go through post, which adds the session key and shows
 * server refusals as toasts. Reply state lives in public static fields and is reset on create and
 * after each send.
 */
package pro.trolls.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pro.trolls.app.R;
import pro.trolls.app.adapter.ChatAdapter;
import pro.trolls.app.fragment.ProfileFragment;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import social.feed.data.model.Author;
import social.feed.data.model.ChatMessage;

/**
 * A one-to-one chat with the user given as "sender_id" (and "name"): reads the conversation, sends
 * messages, replies to the one swiped in the list (ChatAdapter fills the reply fields below) and
 * deletes the messages selected by a long press. A "pushNotification" broadcast reloads it.
 */
public class FriendsChatActivity extends AppCompatActivity implements ChatAdapter.OnMediaClickListener {
    private static final String TAG = FriendsChatActivity.class.getSimpleName();

    /**
     * Static, so every chat screen shares one reply state; onCreate clears it so a reply chosen in
     * another chat isn't carried in. A replyMessageId of "0" means no reply and is what
     * sendMessage posts as reply_id.
     */
    public static String replyMessageId = "0";
    public static String replyType;
    public static String replyName;
    public static String replyUrl;
    public static String replyMessage;
    /**
     * Static like the reply fields; reset to false in onCreate and by back, which also restores
     * the regular toolbar.
     */
    public static boolean selectionMode;

    protected SessionManager session;
    protected String conversationId;
    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private RecyclerView recyclerView;
    private EditText messageText;
    private TextView title;
    private View replyLayout;

    /**
     * Any push reloads the first page in full; the pushed message isn't inserted on its own.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_chat);
        session = new SessionManager(getApplicationContext());
        // conversationKey() is overridable, so a GroupChatActivity reads "group_id" here.
        conversationId = getIntent().getStringExtra(conversationKey());
        selectionMode = false;
        // Runs before replyLayout is found, which is why clearReply checks it for null.
        clearReply();

        title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("name"));
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        messageText = findViewById(R.id.message_text);
        replyLayout = findViewById(R.id.reply_bottom);
        findViewById(R.id.reply_close).setOnClickListener(v -> clearReply());
        findViewById(R.id.send_button).setOnClickListener(v -> sendMessage());

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds this same list, so each change to it below is followed by a notify
        // call.
        adapter = new ChatAdapter(this, messages, session.getUserId(), this);
        recyclerView.setAdapter(adapter);
        fetchMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the chat is in front; pushes that arrive during a pause don't
        // reach this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    /** Leaves selection mode first; a second back closes the chat. */
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            selectionMode = false;
            // Swaps the selection toolbar back for the regular one and redraws the rows out of
            // their selected look.
            findViewById(R.id.selected_toolbar).setVisibility(View.GONE);
            findViewById(R.id.regular_toolbar).setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /** The extra naming the conversation, sent back to the server with each request. */
    protected String conversationKey() {
        return "sender_id";
    }

    protected String messagesRoute() {
        return "/get_chat_messages";
    }

    protected String sendRoute() {
        return "/send_message";
    }

    protected void putConversation(Map<String, String> params, boolean sending) {
        // A one-to-one chat names the peer "receiver_id" when sending and "sender_id" when
        // reading.
        params.put(sending ? "receiver_id" : "sender_id", conversationId);
    }

    /** Called with the answer to the conversation request before its messages are shown. */
    protected void onConversation(JSONObject answer) throws JSONException {
        // The title is filled from the answer only when no "name" extra was given and the answer
        // carries a user object.
        if (getIntent().getStringExtra("name") == null && answer.has("user")) {
            title.setText(answer.getJSONObject("user").getString("name"));
        }
    }

    private void fetchMessages() {
        Map<String, String> params = new HashMap<>();
        putConversation(params, false);
        // Only the first page is asked for; older messages aren't loaded here.
        params.put("page", "1");
        post(messagesRoute(), params, obj -> {
            // Runs before the list is touched, so a JSONException from it leaves the shown
            // messages as they were.
            onConversation(obj);
            JSONArray array = obj.getJSONArray("messages");
            messages.clear();
            for (int i = 0; i < array.length(); i++) {
                messages.add(parseMessage(array.getJSONObject(i)));
            }
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(messages.size() - 1);
        });
    }

    private void sendMessage() {
        String text = messageText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.chat_message_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        putConversation(params, true);
        params.put("message", text);
        params.put("type", "text");
        params.put("reply_id", replyMessageId);
        post(sendRoute(), params, obj -> {
            // Adds the server's copy of the message, so it carries the server's id and created_at
            // rather than local values.
            messages.add(parseMessage(obj.getJSONObject("message")));
            adapter.notifyItemInserted(messages.size() - 1);
            recyclerView.scrollToPosition(messages.size() - 1);
        });
        // Cleared as soon as the request is queued, without waiting for the answer.
        messageText.setText("");
        clearReply();
    }

    private interface Answer {
        /**
         * Lets each callback throw JSONException, which post catches and logs in one place.
         */
        void onAnswer(JSONObject obj) throws JSONException;
    }

    /** Posts the params to the route with the session's key; a refusal shows the server's message. */
    private void post(String route, final Map<String, String> params, final Answer answer) {
        MyApplication.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST,
                session.getServerIp() + route, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                // An "error" of false means success; a missing "error" key throws and is only
                // logged.
                if (!obj.getBoolean("error")) {
                    answer.onAnswer(obj);
                } else {
                    Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e(TAG, "json parsing error: " + e.getMessage());
            }
        }, error -> {
            Log.e(TAG, "Volley error: " + error.getMessage());
            // Network failures show a fixed toast, separate from the server's own refusals.
            Toast.makeText(getApplicationContext(), "Network error, please try again", Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The api key is the whole Authorization value, with no scheme prefix.
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as is, read when Volley builds the request body.
                return params;
            }
        });
    }

    private void clearReply() {
        replyMessageId = "0";
        replyType = null;
        replyName = null;
        replyUrl = null;
        replyMessage = null;
        if (replyLayout != null) {
            replyLayout.setVisibility(View.GONE);
        }
    }

    /** A message as the server sends it; one that replies to none gets a reply with id "0". */
    public static ChatMessage parseMessage(JSONObject o) throws JSONException {
        ChatMessage m = new ChatMessage();
        // message_id, created_at and the user's user_id and name are required; the other fields
        // fall back to "" or to the defaults given.
        m.setId(o.getString("message_id"));
        m.setMessage(o.optString("message"));
        m.setType(o.optString("type", "text"));
        m.setUrl(o.optString("url"));
        m.setDuration(o.optString("duration", "0"));
        m.setLatitude(o.optString("latitude"));
        m.setLongitude(o.optString("longitude"));
        m.setContactName(o.optString("contact_name"));
        m.setContactPhone(o.optString("contact_phone"));
        m.setCreatedAt(o.getString("created_at"));
        m.setIsGroup(o.optString("is_group", "0"));
        m.setReplyId(o.optString("reply_id", "0"));
        JSONObject user = o.getJSONObject("user");
        m.setUser(new Author(user.getString("user_id"), user.getString("name"), user.optString("image")));
        // A nested "reply" is parsed the same way, so it gets its own placeholder reply when it
        // has none.
        if (o.has("reply")) {
            m.setReply(parseMessage(o.getJSONObject("reply")));
        } else {
            ChatMessage none = new ChatMessage();
            none.setId("0");
            m.setReply(none);
        }
        return m;
    }

    /** The tapped picture full screen, closing after the time the list hands over (ms). */
    @Override
    public void onMediaClick(View view, String url, String transactionId) {
        // Shown as a dialog tagged "photo"; the tapped view isn't used.
        ProfileFragment.newInstance(url, transactionId).show(getFragmentManager(), "photo");
    }
}
