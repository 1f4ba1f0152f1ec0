package pro.trolls.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.model.app.entity.ChatRoom;

import com.android.volley.Cache;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.activity.FriendsChatActivity;
import pro.trolls.app.activity.MessageActivity;
import pro.trolls.app.adapter.ChatRoomsAdapter;
import pro.trolls.app.firebase.IntentService;
import pro.trolls.app.utils.ItemSpacingDecoration;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

/**
 * Shows the chat room list fetched from "/chat_rooms" and fetches it again whenever a
 * "pushNotification" broadcast arrives.
 */
public class ChatFragment extends Fragment {

    private String TAG = ChatFragment.class.getSimpleName();
    LinearLayout emptyView;

    private RecyclerView recyclerView;
    private pro.trolls.app.adapter.ChatRoomsAdapter chatAdapter;
    private ArrayList<ChatRoom> chatRooms;

    SessionManager sessionManager;

    @Override
    public void onPause() {
        // onResume() hands this same static MessageActivity.receiver over with the "pushNotification"
        // filter, and this call hands it back, so both must see the same object. A later onCreate(Bundle)
        // on any instance replaces the field.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(MessageActivity.receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // register new push message receiver
        // by doing this, the fragment will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(MessageActivity.receiver, new IntentFilter("pushNotification"));
        // Fetching on every onResume() is safe to repeat because fetchChatRooms clears the list before
        // refilling it.
        fetchChatRooms();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is kept in a static field on MessageActivity, not on this fragment. It
        // stays null until this runs, and onResume() registers whatever the field holds.
        MessageActivity.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push message is received
                    fetchChatRooms();
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recent_message, container, false);

        sessionManager = new SessionManager(getContext());

        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty);
        // The adapter is given this exact list, and fetch and parse change it in place. Assigning
        // a new list would leave the adapter showing the old one, and fetchChatRooms needs the
        // list to exist.
        chatRooms = new ArrayList<>();
        chatAdapter = new ChatRoomsAdapter(getContext(), chatRooms);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getActivity().getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatAdapter);


        // row click listener
        recyclerView.addOnItemTouchListener(new ChatRoomsAdapter.ChatRoomsTouchListener(getActivity().getApplicationContext(), recyclerView, new ChatRoomsAdapter.ChatRoomsItemListener() {
            @Override
            public void onClick(View view, int position) {
                // when chat is clicked, launch full chat thread activity
                ChatRoom chatRoom = chatRooms.get(position);
                Intent intent = new Intent(getActivity(), FriendsChatActivity.class);
                // The id sent as "sender_id" is the room's "user_id" from the response.
                intent.putExtra("sender_id", chatRoom.getId());
                intent.putExtra("name", chatRoom.getName());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Always check for google play services availability before registering the token
        if (checkPlayServices()) {
            // Runs only when the Play services check passed. The token is stored before
            // registerDeviceToken runs, so it is already in SessionManager when the "register"
            // request goes out.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // The token can arrive after the user has left this screen.
                    if (getActivity() == null) return;
                    // Get new Instance ID token
                    String token = instanceIdResult.getToken();

                    Log.e(TAG, "Token Refreshed ");
                    // Saving reg id to shared preferences
                    storeToken(token);

                    // Starts IntentService with no extras, unlike registerDeviceToken, which adds
                    // key "register".
                    startMessagingService(token);

                    // Notify that registration has completed
                    Intent registrationComplete = new Intent("registrationComplete");
                    registrationComplete.putExtra("token", token);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(registrationComplete);

                    registerDeviceToken();
                }
            });
        }

        return rootView;
    }

    /**
     * Fetching all the chats
     * making volley api call
     */
    private void fetchChatRooms() {
        // The list is emptied at once, and the adapter is told so before the request goes out.
        chatRooms.clear();
        chatAdapter.notifyDataSetChanged();

        // The cache is read before the request is queued and under the same URL. It may be null
        // when nothing was cached, and it is used only if the request fails.
        final Cache.Entry entry = MyApplication.getInstance().getRequestQueue().getCache().get(sessionManager.getServerIp() + "/chat_rooms");

        // 0 is the GET method
        final StringRequest strReq = new StringRequest(Request.Method.GET,
                sessionManager.getServerIp() + "/chat_rooms", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);
                parseChatRooms(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This field is only logged, so a failure without a response just prints "null".
                NetworkResponse response = error.networkResponse;
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);

                // fall back to the cached response
                if (entry != null) {
                    try {
                        // If decoding or parsing the cached bytes throws, the list stays empty and
                        // the empty view is left unchanged.
                        String data = new String(entry.data, "UTF-8");
                        parseChatRooms(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;
            }

            /**
             * Passing the request params
             * */
            @Override
            protected Map<String, String> getParams() {
                // The params map is always empty.
                HashMap<String, String> params = new HashMap<>();
                Log.e("params", params.toString());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Parsing all chat rooms json
     * and notifying the adapter
     */
    private void parseChatRooms(String response) {
        try {

            JSONObject obj = new JSONObject(response);
            // A missing "error" key throws and is caught below. When "error" is true, no rooms are
            // added and the empty view is shown.
            boolean error = obj.getBoolean("error");
            if (!error) {
                JSONArray chatRoomsArray = obj.getJSONArray("chat_rooms");
                for (int i = 0; i < chatRoomsArray.length(); i++) {
                    JSONObject chatRoomsObj = (JSONObject) chatRoomsArray.get(i);
                    ChatRoom cr = new ChatRoom();
                    // A missing key on any room throws and stops the loop, so rooms parsed earlier
                    // stay. For example, if the third of five rooms lacks "unread_count", two
                    // rooms are shown.
                    cr.setId(chatRoomsObj.getString("user_id"));
                    cr.setName((chatRoomsObj.getString("name")));
                    cr.setImage(chatRoomsObj.getString("image"));
                    cr.setLastMessage((chatRoomsObj.getString("message")));
                    cr.setUnreadCount((chatRoomsObj.getInt("unread_count")));
                    cr.setTimestamp((chatRoomsObj.getString("created_at")));

                    chatRooms.add(cr);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "json parsing error: " + e.getMessage());
        }
        // Also reached after a parse failure, so a bad response shows the empty view.
        if (chatRooms.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        chatAdapter.notifyDataSetChanged();
        Log.e(TAG, "came inside ");
    }

    /**
     * Asks the IntentService to register the device
     */
    private void registerDeviceToken() {
        Intent intent = new Intent(getActivity(), IntentService.class);
        intent.putExtra("key", "register");
        getActivity().startService(intent);
    }

    /**
     * Starting the firebase messaging service
     */
    private void startMessagingService(String token) {
        Intent intent = new Intent(getActivity(), IntentService.class);
        getActivity().startService(intent);
    }

    /**
     * Saving reg id to shared preferences
     */
    private void storeToken(String token) {
        SessionManager pref = new SessionManager(getActivity());
        pref.setRegId(token);
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getActivity());
        // 0 means success
        if (resultCode != 0) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(getActivity(), resultCode, 9000).show();
            } else {
                Log.i(TAG, "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getActivity().getApplicationContext(), "This device is not " +
                        "supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                // Play services cannot be fixed here, so the hosting activity is closed. Both
                // failure branches return false, which skips token registration.
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

}
