/*
 * Shows a list of posts filtered by a keyword typed into the action-bar SearchView, and pages more
 * in as the user scrolls. onCreateView() builds the list and loads page 1 with whatever query
 * exists, and onCreateOptionsMenu() creates the SearchView, where each text change reloads from
 * page 1. Every page-1 load clears feedPosts and bumps requestGeneration; each request keeps the
 * value it started with, so replies to an older search are dropped. parsePosts() appends results
 * to the list the NearbyAdapter draws and toggles the empty view, and each post's popup can report
 * the post or open DownloadVideoActivity.
 */
package pro.trolls.app.fragment;

import androidx.core.view.MenuItemCompat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import social.feed.data.model.Author;
import social.feed.data.model.Post;

import butterknife.BindView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.activity.DownloadVideoActivity;
import pro.trolls.app.activity.ExploreActivityNew;
import pro.trolls.app.adapter.FeedItemAnimator;
import pro.trolls.app.adapter.NearbyAdapter;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.view.FeedScrollHelper;
import pro.trolls.app.view.PopupManager;
import pro.trolls.app.view.ProgressDialogHelper;
import pro.trolls.app.view.PublicContextMenu;
import pro.trolls.app.view.UserFeedContextMenu;

public class CategVideoSearchFragment extends Fragment implements NearbyAdapter.ItemActionListener,
        UserFeedContextMenu.UserFeedContextMenuListener {

    /**
     * CategVideoSearchFragment_ViewBinding assigns this from R.id.search.
     */
    @BindView(R.id.search)
    LinearLayout search;
    /**
     * Shown when a parse leaves the list empty or a failure finds no cache; hidden again when
     * posts arrive or a cached body is used.
     */
    LinearLayout emptyView;
    /**
     * Null until onCreateOptionsMenu() runs; the request built in loadPosts() reads the keyword
     * from it.
     */
    SearchView searchView;
    private NearbyAdapter feedAdapter;
    /**
     * Counts page-1 loads; a reply is used only if this still equals the value its request
     * captured.
     */
    private int requestGeneration;
    SessionManager session;
    /**
     * Created in onCreateView() and shared with every adapter setupRecyclerView() builds;
     * loadPosts(1) clears it in place.
     */
    ArrayList<Post> feedPosts;
    Container feedContainer;
    String catId;
    @BindView(R.id.btnCreate)
    FloatingActionButton fabCreate;
    @BindView(R.id.btnSearch)
    ImageView btnSearch;
    EditText searchInput;


    @BindView(R.id.content)
    CoordinatorLayout clContent;

    // set once the feed list has been wired up while the view exists
    Boolean feedInitialized = false;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so arguments
     * go in through newInstance().
     */
    public CategVideoSearchFragment() {

    }

    /**
     * The argument is stored under "user_id", but onCreateView() reads "cat_id", so the catId set there does
     * not come from this value. catId is also never sent in the request.
     */
    public static CategVideoSearchFragment newInstance(String userId) {
        CategVideoSearchFragment fragment = new CategVideoSearchFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Asks for an options menu, so onCreateOptionsMenu(Menu, MenuInflater) runs and creates the SearchView.
        setHasOptionsMenu(true);
    }

    /**
     * Parses the "posts" array of a JSON body into Post objects, each with an Author from its
     * "user" object and the boolean "liked", and appends them in order to feedPosts. A missing key
     * throws; the catch logs it, posts added before the failure stay, and the adapter is not
     * notified of them.
     */
    private void parsePosts(String response) {
        try {
            Log.e("response", response);
            JSONObject responseObj = new JSONObject(response);
            JSONArray posts = responseObj.getJSONArray("posts");
            for (int u = 0; u < posts.length(); u++) {
                Post post = new Post();
                post.setPostId(posts.getJSONObject(u).getString("post_id"));
                post.setDescription(posts.getJSONObject(u).getString("description"));
                post.setCreatedAt(posts.getJSONObject(u).getString("created_at"));
                post.setUrl(posts.getJSONObject(u).getString("url"));
                post.setType(posts.getJSONObject(u).getString("type"));
                post.setLikeCount(posts.getJSONObject(u).getString("like_count"));
                post.setSeenCount(posts.getJSONObject(u).getString("seen_count"));
                post.setCommentCount(posts.getJSONObject(u).getString("comment_count"));
                post.setRatio(posts.getJSONObject(u).getString("ratio"));
                post.setGroupName(posts.getJSONObject(u).getString("group_name"));
                post.setKey(posts.getJSONObject(u).getString("key"));

                post.setLiked(posts.getJSONObject(u).getBoolean("liked"));

                JSONObject userObj = posts.getJSONObject(u).getJSONObject("user");
                String userId = userObj.getString("u_user_id");
                String userName = userObj.getString("u_username");
                String profilePicUrl = userObj.getString("u_image");
                Author author = new Author(userId, userName, null);
                author.setName(userObj.getString("u_name"));
                author.setImage(profilePicUrl);
                post.setUser(author);
                feedPosts.add(post);
            }
            // notify data changes to list adapater
            feedAdapter.notifyDataSetChanged();

            // Checks the whole list: after a page-1 reload with no matches it is 0 and the empty
            // view shows, and any later post hides it again.
            if (feedPosts.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        } catch (Exception e) {

            Log.e("Exception", e.toString());
        }
    }

    /**
     * Loads one 1-based page of search results; page 1 starts a new search, and later pages come
     * from the scroll listener.
     */
    private void loadPosts(int page) {
        if (page == 1) {
            // Bumping before the request means any reply still in flight for an earlier search
            // fails the generation check. E.g. typing "a" then "ab" sends generations 1 and 2; if
            // the "a" reply arrives last it carries 1, not 2, and is dropped.
            requestGeneration++;
            // Clearing right away removes the old results before new ones arrive; feedAdapter must
            // already exist, so setupRecyclerView() has to run first.
            feedPosts.clear();
            feedAdapter.notifyDataSetChanged();
        }
        // Later pages capture the current value without bumping it, so they are accepted unless a
        // new search starts before they return.
        final int generation = requestGeneration;
        // Read before the request is sent; the error path parses it only for page 1.
        com.android.volley.Cache.Entry cache = MyApplication.getInstance().getRequestQueue().getCache().get(session.getServerIp() + "/get_category_posts");
        Request<String> request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, session.getServerIp() + "/get_category_posts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stale replies are dropped without touching the list.
                        if (generation == requestGeneration) {
                            parsePosts(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // fall back to the cached response when the request fails
                if (generation != requestGeneration) {
                    return;
                }
                if (cache != null) {
                    // With a cached body the empty view is hidden first, and parsePosts() shows it
                    // again if the body holds no posts; for later pages the body is dropped and
                    // the view just stays hidden.
                    emptyView.setVisibility(View.GONE);
                    try {
                        String data = new String(cache.data, "UTF-8");
                        if (page == 1) {
                            parsePosts(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }) {
            // A new SessionManager is built from the host activity each time, so getActivity()
            // must not be null when Volley asks for the headers.
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                SessionManager sessionManager = new SessionManager(CategVideoSearchFragment.this.getActivity().getApplicationContext());
                String user = sessionManager.getApiKey();
                headers.put("Authorization", user);
                return headers;
            }

            // Volley calls this when it builds the body, after loadPosts() has returned, so the
            // keyword is the query text at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // Before onCreateOptionsMenu() has made searchView it is null, so this call
                    // throws and an empty keyword is sent instead.
                    params.put("keyword", searchView.getQuery().toString());
                } catch (Exception e) {
                    params.put("keyword", "");
                }
                params.put("page", String.valueOf(page));

                // With no stored user id the request names user 1.
                if (session.getUserId() == null) {
                    params.put("user_id", "1");
                } else {
                    params.put("user_id", session.getUserId());
                }
                Log.e("params", params.toString());
                return params;
            }
        };
        // 0 ms initial timeout, one retry, multiplier 1.0, so the retry timeout stays 0.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * POSTs the given id to /post_report; the id comes from onReportClick in the popup listener
     * set up by onMoreClick().
     */
    private void reportPost(int post_id) {
        String endPoint = session.getServerIp() + "/post_report";
        Log.e("", "endpoint: " + endPoint);
        Request<String> req = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("demo", "response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" key lands in the catch; only false closes the popup and
                    // shows the toast.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        PopupManager.getInstance().dismiss();
                        Toast.makeText(getContext(), "Post Reported", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("demo", "json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Uses the session field from onCreateView() instead of a new SessionManager.
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", String.valueOf(post_id));
                Log.e("", "Params: " + params.toString());
                return params;
            }
        };
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueue(req);
    }

    private void setupRecyclerView() {
        // Vertical and not reversed; the overrides below keep horizontal scrolling off and
        // vertical scrolling on.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };


        feedContainer.setLayoutManager(layoutManager);

        // Each call builds a new adapter over the same feedPosts list, so posts already loaded
        // show in it without reloading.
        feedAdapter = new NearbyAdapter(getActivity(), feedPosts, new LikeListener() {
            @Override
            public void onLike(String s, String s1, int user, boolean isLiked) {

            }
        });

        feedContainer.setAdapter(feedAdapter);
        // setOnScrollListener fills a single slot kept apart from the list addOnScrollListener
        // fills, so FeedScrollHelper and the endless listener both hear scrolls.
        feedContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FeedScrollHelper.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });
        feedAdapter.setActionListener(this);
        feedContainer.setItemAnimator(new FeedItemAnimator());

        // For a page number p from the listener, page p + 1 is requested (1 gives 2), since page 1
        // comes from onCreateView() or the search box.
        feedContainer.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("UserFeedFragment", "page: " + page);
                loadPosts(page + 1);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With a view present, every call rebuilds the layout manager and adapter whatever the
        // flag says; without one the flag is cleared.
        if (getView() != null) {
            feedInitialized = true;
            setupRecyclerView();
        } else {
            feedInitialized = false;
        }
    }

    /**
     * Both context-menu callbacks only close the shared progress dialog.
     */
    @Override
    public void onDeleteRequested(int id, int position) {
        ProgressDialogHelper.getInstance().dismiss();
    }

    @Override
    public void onMenuDismissed(int position) {
        ProgressDialogHelper.getInstance().dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        catId = getArguments().getString("cat_id");
        Log.e("CategVideoSearch", "cat_id " + catId);
        // session must exist before loadPosts(1), whose request reads the server address and user
        // id from it.
        session = new SessionManager(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_feed_categ_search, container, false);
        // A new list for each view, created before setupRecyclerView() hands it to the adapter.
        feedPosts = new ArrayList<>();
        feedContainer = (Container) rootView.findViewById(R.id.rvFeed);
        searchInput = (EditText) rootView.findViewById(R.id.textSearch);
        btnSearch = (ImageView) rootView.findViewById(R.id.btnSearch);
        // Found before loadPosts(1), since the parse and error paths change its visibility.
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty);

        // feedInitialized is not set here, so only setUserVisibleHint() marks the list as set up.
        if (!feedInitialized)
            setupRecyclerView();
        // If searchView has not been created yet, this first load sends an empty keyword.
        loadPosts(1);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next view runs setupRecyclerView() from onCreateView().
        feedInitialized = false;
    }

    @Override
    public void onMoreClick(View view, int position, final String url, final String likes_count, final String seen_count, final String key) {
        PopupManager.getInstance().show(view, position, new PublicContextMenu.PublicContextMenuListener() {
            @Override
            public void onOptionClick(int position) {
            }

            @Override
            public void onCancelClick(int position) {
                PopupManager.getInstance().dismiss();
            }

            @Override
            public void onReportClick(int position) {
                // The position value the menu passes back is sent as the post id to report.
                reportPost(position);
            }

            @Override
            public void onDownloadClick(int position) {
                // Passes the row's url, counts and key as extras to DownloadVideoActivity, then
                // closes the popup.
                Intent download = new Intent(CategVideoSearchFragment.this.getContext(), DownloadVideoActivity.class);
                download.putExtra("url", url);
                download.putExtra("likes_count", likes_count);
                download.putExtra("seen_count", seen_count);
                download.putExtra("key", key);
                CategVideoSearchFragment.this.startActivity(download);
                PopupManager.getInstance().dismiss();
            }
        });

    }

    @Override
    public void onCommentClick(View view, int position) {

    }


    @Override
    public void onItemClick(View view, String postId) {

    }

    public void onCommentsCountChanged(int position, int commentsCount) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Drops items added earlier by the host or other fragments before the search menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.drawable_menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_inbox);
        // The cast needs the host to be ExploreActivityNew with a support action bar, whose themed
        // context styles the SearchView like the bar.
        searchView = new SearchView(((ExploreActivityNew) getActivity()).getSupportActionBar().getThemedContext());
        MenuItemCompat.setShowAsAction(menuItem, 9);
        // The SearchView becomes the action view of the action_inbox item.
        MenuItemCompat.setActionView(menuItem, searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Only an empty submit reloads page 1, since text changes have already reloaded
                // for other text; returning false leaves the SearchView's own submit handling in
                // place.
                if (newText.equals("")) {
                    loadPosts(1);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each change, even a single keystroke, starts a new page-1 search, and the
                // generation check keeps only the newest reply.
                loadPosts(1);
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
