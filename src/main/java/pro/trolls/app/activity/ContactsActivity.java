/*
 * Lists contacts from the server with a keyword search and opens a chat with a contact when it is
 * tapped. onCreate sets the layout, builds the list and adapter over the contacts list in
 * isNetworkConnected, wires the search button in loadUserProfile, then requests contacts with an
 * empty keyword. Each loadContacts call clears the list, posts the keyword to get_contacts with
 * the session's API key, and refills the list from the reply or, on failure, from the cached body
 * for that URL.
 */
package pro.trolls.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Author;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.ContactAdapter;
import pro.trolls.app.fragment.LoginDialogFragment;
import pro.trolls.app.utils.ContactCallback;
import pro.trolls.app.utils.MyApplication;

public class ContactsActivity extends BaseDrawerActivity {

    @BindView(R.id.contentRoot)
    LinearLayout contentRoot;
    @BindView(R.id.rvComments)
    RecyclerView rvComments;
    @BindView(R.id.llAddComment)
    LinearLayout llAddComment;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.btnSearch)
    ImageView btnSearch;
    @BindView(R.id.empty)
    LinearLayout empty;
    private ContactAdapter adapter;
    /**
     * Shared by the adapter and every request callback; each loadContacts call empties it first.
     */
    private ArrayList<Author> contacts;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
        // contacts must exist before the adapter is built, and the adapter before loadContacts,
        // which notifies it right away.
        contacts = new ArrayList<>();
        isNetworkConnected();
        loadUserProfile();
        // The drawing start location is read but not kept.
        getIntent().getIntExtra("arg_drawing_start_location", 0);

        if (savedInstanceState == null) {
            contentRoot.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener only removes itself and returns true, so the first
                            // frame draws unchanged.
                            contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        }
        // The empty keyword is sent as is here, while the search button never sends empty text.
        loadContacts("");

	}

    /**
     * Sets up the list and its adapter. Tapping a contact opens the login dialog if the session is
     * not verified, and otherwise opens FriendsChatActivity with the contact's sender_id and name.
     */
    private void isNetworkConnected() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvComments.setLayoutManager(linearLayoutManager);
        rvComments.setHasFixedSize(true);
        adapter = new ContactAdapter(this, contacts,new ContactCallback() {
            @Override
            public void onContactClick(String sender_id, String name) {
                if (!session.isVerified()) {
                    LoginDialogFragment.newInstance()
                            .show(getSupportFragmentManager(),
                            LoginDialogFragment.class.getSimpleName());
                } else {
                    Intent in = new Intent(getApplicationContext(), FriendsChatActivity.class);
                    in.putExtra("sender_id", sender_id);
                    in.putExtra("name", name);
                    overridePendingTransition(0, 0);
                    startActivity(in);
                }
            }
        });
        rvComments.setAdapter(adapter);
        rvComments.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvComments.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    adapter.setAnimationEnded(true);
                }
            }
        });
    }

    private void loadUserProfile() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search runs only if the field has text.
                if (postSeenList()) {
                    Log.e("ContactsActivity", "search");
                    // The keyword is sent untrimmed.
                    loadContacts(String.valueOf(etSearch.getText()));

                }
            }
        });
    }

    /**
     * Returns true for non-empty search text; empty text shakes the search button and returns
     * false.
     */
    private boolean postSeenList() {

        if (TextUtils.isEmpty(etSearch.getText())) {
            btnSearch.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        } else {
            return true;
        }
    }

    private void loadContacts(final String search_text) {
        // Clearing and notifying before the request removes the old results at once, before the
        // reply arrives.
        contacts.clear();
        adapter.notifyDataSetChanged();
        String apiURL = session.getServerIp() + "/get_contacts";
        // Keyed by the URL alone, so the fallback holds whatever was cached for that URL, whatever
        // keyword produced it.
        final Cache.Entry cacheEntry = MyApplication.getInstance().getRequestQueue().getCache().get(apiURL);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONArray feedArray = jObj.getJSONArray("contacts");
                        for (int i = 0; i < feedArray.length(); i++) {
                            JSONObject friend = (JSONObject) feedArray.get(i);
                            // Parsing json object response
                            Author a = new Author();
                            a.setId(friend.getString("user_id"));
                            a.setName(friend.getString("name"));
                            a.setImage(friend.getString("image"));
                            contacts.add(a);
                        }
                    } else {
                        // Error in getting json
                        String errorMsg = jObj.getJSONObject("error").getString("message");
                        Log.e("", errorMsg);
                    }
                } catch (Exception e) {
                    Log.e("", "json parsing error: " + e.getMessage());
                }
                // Runs after a success, a server error or a parse failure, so the empty view
                // always matches the final list.
                if (contacts.size() == 0)
                    empty.setVisibility(View.VISIBLE);
                else
                    empty.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // Fall back to the cached response, if there is one
                if (cacheEntry != null) {
                    try {
                        String cacheData = new String(cacheEntry.data, "UTF-8");
                        JSONObject jObj = new JSONObject(cacheData);
                        boolean error1 = jObj.getBoolean("error");
                        if (!error1) {
                            JSONArray feedArray = jObj.getJSONArray("contacts");
                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject friend = (JSONObject) feedArray.get(i);
                                // Parsing json object response
                                Author a = new Author();
                                a.setId(friend.getString("user_id"));
                                a.setName(friend.getString("name"));
                                a.setImage(friend.getString("image"));
                                contacts.add(a);
                            }
                        } else {
                            // Error in getting json
                            String errorMsg = jObj.getJSONObject("error").getString("message");
                            Log.e("", errorMsg);
                        }

                    } catch (Exception e) {
                        Log.e("", "json parsing error: " + e.getMessage());
                    }
                    if (contacts.size() == 0)
                        empty.setVisibility(View.VISIBLE);
                    else
                        empty.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The Authorization header carries the API key stored in the session.
                params.put("Authorization", session.getApiKey());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("keyword", search_text);
                Log.e("params", params.toString());
                return params;
            }

        };
        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
