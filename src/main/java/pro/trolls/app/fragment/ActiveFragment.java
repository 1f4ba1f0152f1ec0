/*
 * Lists active friends fetched from the server and opens a chat with one on tap. onCreateView
 * builds the list, adapter and broadcast receiver, then, only when Google Play Services is usable,
 * starts device registration and fetches the friends with the session's API key. The reply fills
 * the shared activeFriends list that the adapter displays. The receiver is registered in onResume
 * and removed in onPause, and the push broadcasts it receives go through handlePushIntent to
 * updateMessage.
 */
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.ActiveFriend;
import social.feed.data.model.ChatMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.activity.FriendsChatActivity;
import pro.trolls.app.adapter.ActiveFriendsAdapter;
import pro.trolls.app.firebase.IntentService;
import pro.trolls.app.firebase.NotificationHelper;
import pro.trolls.app.utils.ItemSpacingDecoration;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class ActiveFragment extends Fragment {

    private String TAG = ActiveFragment.class.getSimpleName();
    SessionManager session;
    /**
     * Built in onCreateView, so it exists before onResume registers it; onResume and onPause add
     * and remove it on the same LocalBroadcastManager.
     */
    private BroadcastReceiver messageReceiver;

    private RecyclerView recyclerView;

    private ActiveFriendsAdapter messageAdapter;

    /**
     * Handed to the adapter in onCreateView, and every change made in this class is followed by
     * notifyDataSetChanged so the rows follow it. A new list is made for each view, so the fetch
     * that follows starts from an empty list.
     */
    private ArrayList<ActiveFriend> activeFriends;

    /**
     * Shown when the fetch ends with no friends; nothing in this class hides it again.
     */
    LinearLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_message, container, false);

        session = new SessionManager(getContext());

        emptyView = (LinearLayout) rootView.findViewById(R.id.empty);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // Routes by action: a registration broadcast goes to onRegistrationComplete and a push
        // broadcast goes to handlePushIntent.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    onRegistrationComplete();
                } else if (intent.getAction().equals("sentTokenToServer")) {
                    Log.e(TAG, "GCM registration id is sent to our server");
                } else if (intent.getAction().equals("pushNotification")) {
                    handlePushIntent(intent);
                }
            }
        };

        activeFriends = new ArrayList<>();

        messageAdapter = new ActiveFriendsAdapter(getContext(), activeFriends);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getActivity().getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(messageAdapter);

        // The tap position indexes activeFriends directly, so the list and the adapter's rows must
        // stay in the same order; the chat screen gets the friend's user id as sender_id and the
        // display name as name.
        recyclerView.addOnItemTouchListener(new ActiveFriendsAdapter.ActiveFriendsTouchListener(getActivity().getApplicationContext(), recyclerView, new ActiveFriendsAdapter.ActiveFriendsItemListener() {
            @Override
            public void onClick(View view, int position) {
                ActiveFriend active = activeFriends.get(position);
                Intent intent = new Intent(getActivity(), FriendsChatActivity.class);
                intent.putExtra("sender_id", active.getUserId());
                intent.putExtra("name", active.getName());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // When Play Services is missing nothing is fetched: isPlayServicesAvailable shows a dialog
        // or finishes the activity, and the list stays empty.
        if (isPlayServicesAvailable()) {
            registerDevice();
            loadActiveFriends();
        }

        return rootView;
    }

    /**
     * Sends a GET to the server's get_active_friends path with the API key as the Authorization
     * header, then appends each returned friend to activeFriends. Entries are added as they are
     * parsed, so if a later entry lacks a field, for example the third has no ago object, the
     * first two stay in the list and the JSONException is only logged. A network failure is only
     * logged and leaves both the list and the empty view as they were.
     */
    private void loadActiveFriends() {
        String endPoint = session.getServerIp() + "/get_active_friends";
        StringRequest strReq = new StringRequest(Request.Method.GET,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The reply must be an object with a boolean error flag; when the flag is
                    // true, the message is read from an error object instead of the friends array.
                    boolean error = obj.getBoolean("error");

                    // check for error
                    if (!error) {
                        JSONArray chatRoomsArray = obj.getJSONArray("active_friends");
                        for (int i = 0; i < chatRoomsArray.length(); i++) {
                            JSONObject chatRooms = (JSONObject) chatRoomsArray.get(i);
                            ActiveFriend raw = new ActiveFriend();
                            raw.setUserId(chatRooms.getString("user_id"));
                            raw.setName(chatRooms.getString("name"));
                            // Both ago values come from one nested ago object that holds
                            // ago_string and ago_int.
                            raw.setAgoString(chatRooms.getJSONObject("ago").getString("ago_string"));
                            raw.setAgoInt(chatRooms.getJSONObject("ago").getInt("ago_int"));
                            activeFriends.add(raw);
                        }
                    } else {
                        // error in fetching active friends
                        Log.e(TAG, "" + obj.getJSONObject("error").getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "json parsing error: " + e.getMessage());
                }

                // Checked after the try block, so a reply that fails to parse before any friend
                // was added also shows the empty view.
                if (activeFriends.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }

                messageAdapter.notifyDataSetChanged();
                refreshFriendList();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Log.e("params", params.toString());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the two registrations in onResume, so no broadcast reaches
        // the fragment while it is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered once for each action; clearNotifications then runs on
        // every return to the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver,
                new IntentFilter("pushNotification"));
        NotificationHelper.clearNotifications(getContext());
    }

    private void handlePushIntent(Intent intent) {
        // Type defaults to -1 when the extra is absent, which matches no branch. Type 1 updates
        // the list only when both the message and the chat room id are present.
        int type = intent.getIntExtra("type", -1);
        if (type == 1) {
            ChatMessage message = (ChatMessage) intent.getSerializableExtra("message");
            String chatRoomId = intent.getStringExtra("chat_room_id");
            if (message != null && chatRoomId != null) {
                updateMessage(chatRoomId, message);
            }
        } else if (type == 2) {
            ChatMessage message = (ChatMessage) intent.getSerializableExtra("message");
        }
    }

    /**
     * Finds the first friend whose user id equals chatRoomId and stops there; the adapter is
     * notified whether or not one matched.
     */
    private void updateMessage(String chatRoomId, ChatMessage message) {
        for (ActiveFriend active : activeFriends) {
            if (active.getUserId().equals(chatRoomId)) {
                int index = activeFriends.indexOf(active);
                activeFriends.remove(index);
                activeFriends.add(index, active);
                break;
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    private void onRegistrationComplete() {
    }

    /**
     * Starts IntentService with the extra key set to register; startService returns at once and
     * the service runs on its own.
     */
    private void registerDevice() {
        Intent intent = new Intent(getActivity(), IntentService.class);
        intent.putExtra("key", "register");
        getActivity().startService(intent);
    }

    /**
     * Any non-success returns false. A user-resolvable error shows the Play Services dialog with
     * request code 9000. Otherwise a toast is shown and finish is called on getActivity().
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result,
                        9000).show();
            } else {
                Log.i(TAG, "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getContext().getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    private void refreshFriendList() {
        for (ActiveFriend raw : activeFriends) {
        }
    }
}
