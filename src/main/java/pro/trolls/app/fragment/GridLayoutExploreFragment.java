/*
 * Shows a three-column grid of posts from the server's category-posts endpoint, filtered by the
 * text typed into a search view in the action bar. onCreateView builds the grid and requests page
 * 1. Later pages are requested whenever the endless-scroll listener fires. loadPosts sends a
 * Volley POST whose body carries the keyword, page and user id, and its response goes through
 * parseResponse, which appends Post objects to the shared posts list and refreshes the adapter and
 * empty view. Each page-1 load clears the list and bumps a generation counter, so responses and
 * errors from earlier loads are dropped. On a network error a cached response for the same URL, if
 * present, is parsed for the first page.
 */
package pro.trolls.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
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
import social.feed.data.model.Post;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.activity.ExploreActivityNew;
import pro.trolls.app.adapter.GridLayoutExploreAdapter;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.view.FeedScrollHelper;

@SuppressWarnings( {"ALL", "unused"})
public class GridLayoutExploreFragment extends Fragment implements GridLayoutExploreAdapter.GridItemListener {

    GridLayoutExploreAdapter adapter;
    @BindView(R.id.btnCreate)
    FloatingActionButton fabCreate;
    @BindView(R.id.content)
    CoordinatorLayout clContent;
    EditText searchField;
    // List handed to the adapter: loadPosts clears it for page 1, parseResponse appends to it, and
    // each change is followed by notifyDataSetChanged.
    ArrayList<Post> posts;
    RecyclerView recyclerView;
    // Shown when a load leaves no posts or fails without a cache entry, and hidden again when
    // posts or a cache entry appear.
    LinearLayout emptyView;
    String userId;
    SessionManager sessionManager;
    // Null until onCreateOptionsMenu creates it, so getParams guards its use and falls back to an
    // empty keyword.
    SearchView searchView;
    // Incremented on every page-1 load. Request callbacks compare it with the value captured when
    // they were sent, so results of a superseded search or list reset are ignored.
    private int requestGeneration;

    public GridLayoutExploreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and the search view that supplies the
        // keyword is never created.
        setHasOptionsMenu(true);
    }

    // Arguments go into a Bundle so onCreateView can read them back through getArguments();
    // creating the fragment with the empty constructor alone leaves getArguments() null and
    // onCreateView throws.
    public static GridLayoutExploreFragment newInstance(String userId,boolean isOther) {

        GridLayoutExploreFragment fragment = new GridLayoutExploreFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("other", isOther);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        userId = getArguments().getString("user_id");
        final  boolean isOther = getArguments().getBoolean("other");
        final View view = inflater.inflate(R.layout.grid_layout, container, false);
        sessionManager = new SessionManager(getContext());
        final Intent mainIntent = new Intent();
        String getIntent = userId;
        Log.e("GridLayoutFragment", "GetIntentUserId: " + getIntent);
        posts = new ArrayList<>();
        // The adapter is built over the same posts list that loadPosts and parseResponse later
        // mutate.
        adapter = new GridLayoutExploreAdapter(getActivity().getApplicationContext(), posts);

        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(manager);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Both scroll listeners receive events. This one forwards every scroll delta to the shared
        // FeedScrollHelper singleton, and the one added below drives paging.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FeedScrollHelper.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("GridLayoutFragment", "page: " + page);
                // The listener's page number is shifted up by one, so a listener page of 1
                // requests server page 2; server page 1 is always requested directly below.
                loadPosts(page + 1);
            }
        });

        emptyView = view.findViewById(R.id.empty);

        // The initial load runs before the options menu exists, so its keyword normally falls back
        // to empty.
        loadPosts(1);

        return view;
    }

    // Expects a JSON object with a "posts" array whose items hold the string fields read below, a
    // boolean "liked" and a nested "user" object. It only appends, so clearing stale posts is left
    // to loadPosts.
    private void parseResponse(String response) {
        try {
            Log.e("response", response);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("posts");

            for (int i = 0; i < jsonArray.length(); i++) {
                Post post = new Post();
                post.setPostId(jsonArray.getJSONObject(i).getString("post_id"));
                post.setDescription(jsonArray.getJSONObject(i).getString("description"));
                post.setCreatedAt(jsonArray.getJSONObject(i).getString("created_at"));
                post.setUrl(jsonArray.getJSONObject(i).getString("url"));
                post.setType(jsonArray.getJSONObject(i).getString("type"));
                post.setLikeCount(jsonArray.getJSONObject(i).getString("like_count"));
                post.setSeenCount(jsonArray.getJSONObject(i).getString("seen_count"));
                post.setCommentCount(jsonArray.getJSONObject(i).getString("comment_count"));
                post.setRatio(jsonArray.getJSONObject(i).getString("ratio"));
                post.setGroupName(jsonArray.getJSONObject(i).getString("group_name"));
                post.setKey(jsonArray.getJSONObject(i).getString("key"));
                post.setLiked(jsonArray.getJSONObject(i).getBoolean("liked"));

                JSONObject userObj = jsonArray.getJSONObject(i).getJSONObject("user");
                String id_backend = userObj.getString("u_user_id");
                String name = userObj.getString("u_username");
                String imageUrl = userObj.getString("u_image");
                Author author = new Author(id_backend, name, null);
                author.setName(userObj.getString("u_name"));
                author.setImage(imageUrl);
                post.setUser(author);
                posts.add(post);
            }

            // The adapter is notified once for the whole batch, after all items of this page are
            // appended.
            adapter.notifyDataSetChanged();

            // Visibility is recomputed from the whole list, not from this page, so a later empty
            // page leaves earlier posts and a hidden empty view.
            if (posts.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());

        }
    }

    // Fetches one page of category posts. Page 1 first resets the list and starts a new
    // generation, and every call captures the generation current at send time.
    private void loadPosts(final int page) {
        if (page == 1) {
            // Bumping first means callbacks still pending from the previous generation, for
            // example an old search's page 2, see a mismatch and do nothing.
            requestGeneration++;
            posts.clear();
            adapter.notifyDataSetChanged();
        }
        // Captured as a final local so both callbacks can compare it with requestGeneration when
        // they run later.
        final int generation = requestGeneration;
        // The cache entry is read once, by bare URL, before the request is sent, so the error
        // fallback uses whatever was cached at that moment.
        final Cache.Entry entry = MyApplication.getInstance().getRequestQueue().getCache().get(sessionManager.getServerIp() + "/get_category_posts");

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                sessionManager.getServerIp() + "/get_category_posts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Example: typing "a" then "ab" starts generations 1 and 2. If the
                        // generation-1 response arrives last, it is skipped and does not mix "a"
                        // results into the "ab" list.
                        if (generation == requestGeneration) {
                            parseResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                        // Errors from superseded loads are ignored, so they cannot toggle the
                        // empty view over a newer list.
                        if (generation != requestGeneration) {
                            return;
                        }
                        // fall back to the cached response, if there is one
                        if (entry != null) {
                            // The empty view is hidden whenever a cache entry exists, even for
                            // later pages where nothing is parsed below.
                            emptyView.setVisibility(View.GONE);
                            try {
                                String data = new String(entry.data, "UTF-8");
                                // Cached data is only ever page-1 content for this URL key, so it
                                // is parsed only for page 1 and never appended after real pages.
                                if (page == 1) {
                                    parseResponse(data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no cache entry the empty view is shown for any failed page,
                            // including later pages while earlier posts remain visible.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A fresh SessionManager on the application context supplies the API key for the
                // Authorization header each time Volley asks for headers.
                SessionManager sessionManager = new SessionManager(getActivity().getApplicationContext());
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    // Read when Volley builds the body, so the query current at that moment is
                    // sent. If searchView is still null, the resulting exception falls through to
                    // an empty keyword.
                    params.put("keyword", searchView.getQuery().toString());
                }catch (Exception e){
                    params.put("keyword", "");
                }

                params.put("page", String.valueOf(page));


                // When the session has no user id, the literal "1" is sent in its place.
                if (sessionManager.getUserId() == null) {
                    params.put("user_id", "1");
                } else {
                    params.put("user_id", sessionManager.getUserId());
                }
                Log.e("params", params.toString());
                return params;
            }
        };
        // Initial timeout of 0 ms, one retry, and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));

        // Queued on the application-wide request queue, which also owns the cache read above.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items other menus already added, so only the inflated search menu
        // remains.
        menu.clear();
        inflater.inflate(R.menu.drawable_menu_search, menu);

        MenuItem item = menu.findItem(R.id.action_inbox);
        // The cast requires the host activity to be ExploreActivityNew. The themed context makes
        // the search view match the action bar.
        searchView = new SearchView(((ExploreActivityNew)getActivity()).getSupportActionBar().getThemedContext());
        // The item collapses to an icon and expands into the search view when tapped.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only reloads when the query is empty. Non-empty queries are already
                // loaded by onQueryTextChange.
                if(query.equals("")){
                    loadPosts(1);
                }
                // Returning false leaves the search view's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // validateQuery returns true for any non-empty query, so in practice every text
                // change starts a fresh page-1 load with the current query.
                if(TextUtils.isEmpty(query) || validateQuery()){
                    loadPosts(1);
                }
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    // Returns false and plays the shake animation on the search view when its query is empty. It
    // returns true otherwise.
    private boolean validateQuery(){
        if (TextUtils.isEmpty(searchView.getQuery())) {
            searchView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_error));
            return false;
        }
        return true;
    }



}
