/*
 * Lets the user pick up to 159 members for a new group from a paged, searchable list of users
 * fetched from the server, then hands the chosen Author list to CreateGroupNameActivity.
 * fetchUsers POSTs a page number and the search text to /get_all_people, and parseUsers appends
 * the returned users to allUsers, which the vertical list shows. If the request fails, page 1
 * falls back to Volley's cached body for that URL. Tapping a row adds the user to selectedUsers,
 * which is shown in a horizontal strip and counted in the toolbar subtitle, and tapping an entry
 * in the strip removes it. Page 1 loads on create and when the query is cleared or submitted, and
 * later pages come from the endless scroll listener.
 */
package pro.trolls.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import pro.trolls.app.adapter.SelectedUsersAdapter;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.ItemSpacingDecoration;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;

public class CreateGroupActivity extends BaseDrawerSearchActivity implements SearchView.OnQueryTextListener {

    private CreateGroupAdapter userAdapter;
    private SelectedUsersAdapter selectedAdapter;
    /**
     * Backing list of userAdapter. parseUsers fills it and a page-1 fetch clears it, so row
     * positions in the vertical list are indices into this list.
     */
    private ArrayList<Author> allUsers;
    /**
     * Backing list of selectedAdapter and the list passed on to CreateGroupNameActivity. The row
     * click handler keeps it free of duplicate ids and caps it at 159 entries.
     */
    private ArrayList<Author> selectedUsers;
    private RecyclerView usersRecyclerView;
    private RecyclerView selectedRecyclerView;
    SessionManager sessionManager;
    SearchView searchView;
    FloatingActionButton createButton;
    private String TAG = CreateGroupActivity.class.getSimpleName();
    LinearLayout emptyView;

    /**
     * True when the search box holds any text, so submitting an empty query does not start a
     * reload.
     */
    private boolean styleUpdateMenuItem() {
        return TextUtils.isEmpty(searchView.getQuery()) ? false : true;
    }

    /**
     * Requests one page of users. For page 1 the list is emptied and the adapter notified at once,
     * so old rows are not shown while the request runs, and later pages append. The response
     * arrives asynchronously and is handled by parseUsers.
     */
    private void fetchUsers(final int page) {
        Log.e(TAG, "fetch: " + sessionManager.getServerIp()+"/get_all_people");
        if (page==1){
           allUsers.clear();
           userAdapter.notifyDataSetChanged();
        }
        // Read before the request is queued, so a failed request can fall back to whatever Volley
        // has cached under this URL.
        Cache.Entry cacheEntry = MyApplication.getInstance().getRequestQueue().getCache().get(sessionManager.getServerIp()+"/get_all_people");
        // making fresh volley request and getting json
        StringRequest jsonReq = new StringRequest(Request.Method.POST,sessionManager.getServerIp()+"/get_all_people", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);
                parseUsers(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // Only the first page falls back to the cache, because the entry is looked up by
                // URL alone and does not tell pages apart.
                if (cacheEntry != null && page == 1) {
                    try {
                        // Cache entries hold raw bytes, which are decoded as UTF-8 and then parsed
                        // like a live response.
                        String ainx = new String(cacheEntry.data, "UTF-8");
                        parseUsers(ainx);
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
                HashMap<String, String> headers = new HashMap<String, String>();
                // The session's API key goes out as the Authorization header on every page
                // request.
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // While searchView is still null the call throws, and an empty keyword is sent
                // instead.
                try{
                    params.put("keyword", searchView.getQuery().toString());
                }catch (Exception e){
                    params.put("keyword","");
                }
                params.put("page", String.valueOf(page));
                Log.e("params", params.toString());
                return params;
            }

        };


        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        sessionManager=new SessionManager(getApplicationContext());

        // Opens the naming screen and passes selectedUsers under the key "selectedArrayList",
        // which CreateGroupNameActivity reads back.
        createButton=(FloatingActionButton) findViewById(R.id.btnCreate);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),CreateGroupNameActivity.class);
                intent.putExtra("selectedArrayList",selectedUsers);
                startActivity(intent);
            }
        });
        usersRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        selectedRecyclerView = (RecyclerView) findViewById(R.id.added_list);
        getToolbar().setTitle("New Group");
        // The count starts at zero, and each add or remove rewrites it from selectedUsers.size().
        getToolbar().setSubtitle("0 of 159 selected");
        emptyView=(LinearLayout) findViewById(R.id.empty);
        allUsers = new ArrayList<>();
        selectedUsers = new ArrayList<>();
        // Both adapters hold the same list objects as these fields, so changes to allUsers or
        // selectedUsers appear after a notifyDataSetChanged call.
        userAdapter = new CreateGroupAdapter(getApplicationContext(), allUsers);
        selectedAdapter = new SelectedUsersAdapter(getApplicationContext(), selectedUsers);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(CreateGroupActivity.this, LinearLayoutManager.HORIZONTAL, false);
        selectedRecyclerView.setLayoutManager(horizontalLayoutManager);
        selectedRecyclerView.setAdapter(selectedAdapter);

        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getApplicationContext());
        usersRecyclerView.setLayoutManager(verticalLayoutManager);
        usersRecyclerView.addItemDecoration(new ItemSpacingDecoration(getApplicationContext()));
        usersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        usersRecyclerView.setAdapter(userAdapter);
        usersRecyclerView.addOnItemTouchListener(new ChatRoomsAdapter.ChatRoomsTouchListener(getApplicationContext(), usersRecyclerView, new ChatRoomsAdapter.ChatRoomsItemListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes allUsers directly, because userAdapter renders that list.
                Author data = allUsers.get(position);
                // Linear scan over the selected ids: sameValuesPresent stays true only when no
                // selected Author has the tapped user's id, so the same user cannot be added
                // twice.
                boolean sameValuesPresent = true;
                for (int i = 0; i < selectedUsers.size(); i++) {
                    if (data.getId().equals(selectedUsers.get(i).getId())) {
                        sameValuesPresent = false;
                    }
                }
                // The limit is checked before the duplicate test, so with 159 selected even a
                // duplicate tap shows the limit message. Example: with 158 selected, a new user
                // makes 159 and the subtitle reads "159 of 159 selected"; the next tap takes the
                // else branch.
                if (selectedUsers.size() < 159) {
                    if (sameValuesPresent) {
                        selectedUsers.add(data);
                        selectedAdapter.notifyDataSetChanged();
                        getToolbar().setSubtitle(selectedUsers.size() + " of 159 selected");
                        // Scrolls the strip to the newest entry, which was appended at its end.
                        selectedRecyclerView.scrollToPosition(selectedUsers.size() - 1);
                    } else {

                        toast = Toast.makeText(getApplicationContext(), "Already Selected", Toast.LENGTH_SHORT);
                        // The toast shows the custom_toast layout in place of its default view,
                        // with the message set on that layout's own TextView.
                        View toastlayout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.rootlayout));
                        TextView toastText = (TextView) toastlayout.findViewById(R.id.toastText);
                        toastText.setText("Already Selected");
                        toast.setView(toastlayout);
                        toast.show();

                    }
                } else {
                     toast = Toast.makeText(getApplicationContext(), "Max 159 Members Only", Toast.LENGTH_SHORT);
                    View toastlayout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.rootlayout));
                    TextView toastText = (TextView) toastlayout.findViewById(R.id.toastText);
                    toastText.setText("Max 159 Members Only");
                    toast.setView(toastlayout);
                    toast.show();

                }

                // The strip is hidden whenever nothing is selected, and View.GONE frees its space
                // in the layout.
                if (selectedUsers.size() == 0)
                    selectedRecyclerView.setVisibility(View.GONE);
                else
                    selectedRecyclerView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        selectedRecyclerView.addOnItemTouchListener(new ChatRoomsAdapter.ChatRoomsTouchListener(getApplicationContext(), usersRecyclerView, new ChatRoomsAdapter.ChatRoomsItemListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes selectedUsers, the list the strip renders, and removal shifts
                // later entries left by one.
                selectedUsers.remove(position);
                selectedAdapter.notifyDataSetChanged();
                getToolbar().setSubtitle(selectedUsers.size() + " of 159 selected");
                // This only hides the strip when it becomes empty; the add handler shows it again.
                if (selectedUsers.size() == 0)
                    selectedRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        usersRecyclerView.addOnScrollListener(new EndlessScrollListener(verticalLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("GridLayoutFragment", "page: " + page);
                // Each load-more asks for the listener's page plus one. Page 1 itself is requested
                // only directly, here in onCreate and from the search callbacks.
                fetchUsers(page + 1);
            }

        });
        fetchUsers(1);

        // The strip starts hidden because selectedUsers is still empty.
        if (selectedUsers.size() == 0)
            selectedRecyclerView.setVisibility(View.GONE);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Removes any items the superclass call added before this screen's search menu is
        // inflated.
        menu.clear();
        getMenuInflater().inflate(R.menu.drawable_menu_search, menu);
        MenuItem dailyMenuItem = menu.findItem(R.id.action_inbox);
        // A new SearchView is made on each menu build and set as the action view of action_inbox.
        // fetchUsers reads its query from this field.
        searchView = new SearchView(getSupportActionBar().getThemedContext());
        // The item shows as an icon when there is room and expands into the search field when
        // opened.
        MenuItemCompat.setShowAsAction(dailyMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(dailyMenuItem, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // reload the full list once the query is cleared
                if (query.equals("")) {
                    fetchUsers(1);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting reloads page 1 only when the box has text; clearing the box is
                // handled in onQueryTextChange.
                if (styleUpdateMenuItem()) {
                    fetchUsers(1);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Parses a /get_all_people body and appends its users to allUsers. Each entry needs user_id,
     * name and image. A missing key raises JSONException, which stops the loop but keeps users
     * already added, and a body with error true adds nothing. The empty view and both adapters are
     * refreshed in every case, even after a parse failure.
     */
    private void parseUsers(String response) {
        try {
            JSONObject obj = new JSONObject(response);

            // check for error flag
            if (obj.getBoolean("error") == false) {

                JSONArray users = obj.getJSONArray("users");

                for (int i = 0; i < users.length(); i++) {
                    JSONObject feedObj = (JSONObject) users.get(i);

                    Author user = new Author();
                    user.setId(feedObj.getString("user_id"));
                    user.setName(feedObj.getString("name"));
                    user.setImage(feedObj.getString("image"));
                    allUsers.add(user);

                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "json parsing error: " + e.getMessage());
        }

        // The empty view is shown when there are no users and hidden when a response has users.
        if(allUsers.size()==0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        userAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        Log.e(TAG, "came inside ");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fetchUsers(1);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }
}
