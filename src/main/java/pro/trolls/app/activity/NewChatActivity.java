/*
 * Lists people from the server's get_all_people endpoint so the user can pick one and open a chat
 * with them. fetchUsers posts the action-bar query and a page number, and each reply goes through
 * showUsers, which drops replies from superseded searches, clears the list for page 1 and passes
 * the body to parseUsers to append authors and refresh the adapter. Page 1 is requested from
 * onCreate and again on search edits, and further pages come from the endless scroll listener.
 */
package pro.trolls.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Author;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.ChatRoomsAdapter;
import pro.trolls.app.adapter.CreateGroupAdapter;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.ItemSpacingDecoration;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class NewChatActivity extends BaseDrawerSearchActivity implements SearchView.OnQueryTextListener {
    /**
     * Rows shown by the list. It is handed to the adapter in onCreate, then changed in place by
     * showUsers and parseUsers, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Author> users;
    private CreateGroupAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView addedList;
    SessionManager sessionManager;
    LinearLayout emptyView;
    FloatingActionButton createButton;
    private String tag = NewChatActivity.class.getSimpleName();
    /**
     * Ties each reply to the search that asked for it: every page-1 fetch increments it, later
     * pages reuse the current value, and showUsers ignores any reply that carries an older number.
     */
    private int fetchGeneration;
    SearchView searchView;

    /**
     * Returns true only when the action-bar query has text, so clearing the field does not trigger
     * a reload.
     */
    private boolean styleUpdateMenuItem() {
        boolean z = false;
        if (!TextUtils.isEmpty(this.searchView.getQuery())) {
            z = true;
        }
        return z;
    }

    /**
     * Page 1 empties the list when its response arrives, so new results replace old ones; later
     * pages append to what is already shown.
     */
    private void fetchUsers(final int page) {
        Log.e(this.tag, "fetch: " + this.sessionManager.getServerIp() + "/get_all_people");
        // Example: typing "a" then "ab" issues generations 1 and 2. If the reply for "a" lands
        // last, it carries 1, fails the check in showUsers and cannot overwrite the "ab" results.
        // A scroll-triggered page 2 keeps generation 2 and is accepted unless another page-1
        // search starts first.
        final int generation = page == 1 ? ++this.fetchGeneration : this.fetchGeneration;
        // The cache entry is read now, when the request is built, and kept for the error listener
        // below.
        final Cache.Entry cacheEntry = MyApplication.getInstance().getRequestQueue().getCache().get(this.sessionManager.getServerIp() + "/get_all_people");
        StringRequest request = new StringRequest(Request.Method.POST, this.sessionManager.getServerIp() + "/get_all_people", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(NewChatActivity.this.tag, "response: " + response);
                NewChatActivity.this.showUsers(page, generation, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e(NewChatActivity.this.tag, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // Fall back to the cached response, if any
                if (cacheEntry != null && page == 1) {
                    try {
                        NewChatActivity.this.showUsers(page, generation, new String(cacheEntry.data, "UTF-8"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                // Every request carries the session's API key in the Authorization header.
                params.put("Authorization", NewChatActivity.this.sessionManager.getApiKey());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                // Volley calls this when it builds the body, which can be before
                // onCreateOptionsMenu has created searchView. The resulting exception is caught
                // and an empty keyword is sent instead.
                try {
                    params.put("keyword", NewChatActivity.this.searchView.getQuery().toString());
                } catch (Exception e) {
                    params.put("keyword", "");
                }
                params.put("page", String.valueOf(page));
                Log.e("params", params.toString());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        fetchUsers(1);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        this.sessionManager = new SessionManager(getApplicationContext());
        this.createButton = (FloatingActionButton) findViewById(R.id.btnCreate);
        // The create button and the selected-members strip from the shared group layout are
        // hidden here.
        this.createButton.setVisibility(View.GONE);
        this.addedList = (RecyclerView) findViewById(R.id.added_list);
        this.addedList.setVisibility(View.GONE);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        getToolbar().setTitle("New Chat");
        this.emptyView = (LinearLayout) findViewById(R.id.empty);
        this.users = new ArrayList();
        this.adapter = new CreateGroupAdapter(getApplicationContext(), this.users);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.addItemDecoration(new ItemSpacingDecoration(getApplicationContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        // A tap looks the author up in users by its position and opens FriendsChatActivity,
        // passing that author's id as sender_id along with their name. Long presses do nothing.
        this.recyclerView.addOnItemTouchListener(new ChatRoomsAdapter.ChatRoomsTouchListener(getApplicationContext(), this.recyclerView, new ChatRoomsAdapter.ChatRoomsItemListener() {
            @Override
            public void onClick(View view, int position) {
                Author author = (Author) NewChatActivity.this.users.get(position);
                Intent intent = new Intent(NewChatActivity.this.getApplicationContext(), FriendsChatActivity.class);
                intent.putExtra("sender_id", author.getId());
                intent.putExtra("name", author.getName());
                NewChatActivity.this.startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        this.recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("GridLayoutFragment", "page: " + page);
                NewChatActivity.this.fetchUsers(page + 1);
            }
        });
        // Initial load. The search view does not exist yet, so the keyword falls back to empty.
        fetchUsers(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Drops whatever the base class added, so only the search menu inflated next remains.
        menu.clear();
        getMenuInflater().inflate(R.menu.drawable_menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_inbox);
        this.searchView = new SearchView(getSupportActionBar().getThemedContext());
        MenuItemCompat.setShowAsAction(item, 9);
        MenuItemCompat.setActionView(item, this.searchView);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting an empty query reloads page 1. This restores results after the text
                // is cleared, since changing the text to empty does not refetch.
                if (query.equals("")) {
                    NewChatActivity.this.fetchUsers(1);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each non-empty edit starts a new page-1 search. Rapid typing sends one request
                // per keystroke, and the generation check keeps only the newest reply.
                if (NewChatActivity.this.styleUpdateMenuItem()) {
                    NewChatActivity.this.fetchUsers(1);
                }
                return false;
            }
        });
        this.searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private void showUsers(int page, int generation, String response) {
        // A reply from a superseded search is discarded entirely, before it can clear or add rows.
        if (generation != this.fetchGeneration) {
            return;
        }
        // Clearing here, not in fetchUsers, keeps the old rows on screen while a search is in
        // flight.
        if (page == 1) {
            this.users.clear();
        }
        parseUsers(response);
    }

    private void parseUsers(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // When the body has error true, nothing is added. After a page-1 clear, this leaves
            // the list empty and the empty view shown.
            if (!obj.getBoolean("error")) {
                JSONArray feedArray = obj.getJSONArray("users");
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject object = (JSONObject) feedArray.get(i);
                    Author u = new Author();
                    // getString throws if a key is missing, which ends the loop. Users added
                    // before the bad entry stay in the list.
                    u.setId(object.getString("user_id"));
                    u.setName(object.getString("name"));
                    u.setImage(object.getString("image"));
                    this.users.add(u);
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged; the visibility update and adapter refresh below
            // still run.
            Log.e(this.tag, "json parsing error: " + e.getMessage());
        }
        // The empty view is shown when there are no users and hidden again when a later load has
        // users.
        if (this.users.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        this.adapter.notifyDataSetChanged();
        Log.e(this.tag, "came inside ");
    }
}
