/*
 * Shows one category's posts in a scrolling list and pages more in as the user scrolls.
 * onCreateView() reads the category id from the arguments, builds the list and asks the server for
 * page 1. Each page arrives as JSON, and parsePosts() appends it to feedPosts, the list the
 * NearbyAdapter draws. The EndlessScrollListener requests later pages through the same
 * loadPosts(). feedInitialized is shared by onCreateView(), setUserVisibleHint() and
 * onDestroyView() so the list is wired once per view, and a post's popup menu can report that post
 * to the server.
 */
package pro.trolls.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class CategVideoFragment extends Fragment implements NearbyAdapter.ItemActionListener,
        UserFeedContextMenu.UserFeedContextMenuListener {
    /**
     * Shown when a load leaves the list empty or a failure finds no cached body; nothing in this
     * class hides it again once shown.
     */
    LinearLayout emptyView;
    private NearbyAdapter feedAdapter;
    SessionManager session;
    /**
     * Created fresh in onCreateView(); the adapter holds this same list, so parsePosts() adds to
     * it and then only has to notify the adapter.
     */
    ArrayList<Post> feedPosts;
    Container feedContainer;
    /**
     * Read from the arguments in onCreateView() and sent as cat_id with every page request.
     */
    String catId;
    /**
     * CategVideoFragment_ViewBinding assigns this from R.id.btnCreate.
     */
    @BindView(R.id.btnCreate)
    FloatingActionButton fabCreate;

    /**
     * CategVideoFragment_ViewBinding assigns this from R.id.content.
     */
    @BindView(R.id.content)
    CoordinatorLayout clContent;

    // set once the feed list has been wired up while the view exists
    Boolean feedInitialized = false;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so the
     * category id has to come through newInstance() instead.
     */
    public CategVideoFragment() {

    }

    /**
     * The category id goes into the arguments under "cat_id", which onCreateView() reads back when the view
     * is built, so this factory is the way to supply it.
     */
    public static CategVideoFragment newInstance(String groupID) {
        CategVideoFragment fragment = new CategVideoFragment();
        Bundle args = new Bundle();
        args.putString("cat_id", groupID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Turns a JSON body holding a "posts" array into Post objects, each with an Author built from
     * its nested "user" object, and appends them in array order to feedPosts, so each page adds to
     * the end. A missing key, or a body that is not a JSON object, throws; the catch logs it,
     * posts added before the failing one stay in the list, and the adapter is not notified of
     * them.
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
                post.setKey(posts.getJSONObject(u).getString("key"));
                post.setGroupName(posts.getJSONObject(u).getString("group_name"));

                // u_user_id and u_username go into the Author constructor; u_name and u_image are
                // set on it afterwards.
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

            // The size is that of the whole list, so the empty view appears only when no page so
            // far has added a post; e.g. page 2 returning an empty array after page 1 gave 10
            // posts leaves it hidden.
            if (feedPosts.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {

            Log.e("Exception", e.toString());
        }
    }

    /**
     * Sends a POST for one page of category posts. The page is 1-based: onCreateView() asks for 1 and the
     * scroll listener asks for page + 1.
     */
    private void loadPosts(int page) {
        Log.e("CategVideoFragment", "json error");

        // The cache entry is read before the request is sent, so when the first page fails the
        // last stored body for this URL is parsed. It holds whatever page was stored last, so a
        // later page that fails adds nothing.
        com.android.volley.Cache.Entry cache = MyApplication.getInstance().getRequestQueue().getCache().get(session.getServerIp() + "/get_category_posts");
        // Every page goes to the same URL; only the page, cat_id and user_id parameters tell the
        // requests apart.
        Request<String> request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, session.getServerIp() + "/get_category_posts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        parsePosts(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // fall back to the cached response when the request fails
                if (cache != null)
                    try {
                        String data = new String(cache.data, "UTF-8");
                        // When a cached body exists but the page is above 1, the decoded text is
                        // dropped and emptyView stays as it was.
                        if (page == 1)
                            parsePosts(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else
                    emptyView.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read from a new SessionManager built from the activity context, so
                // getActivity() must still return an activity when the headers are built.
                SessionManager sessionManager = new SessionManager(CategVideoFragment.this.getActivity().getApplicationContext());
                String user = sessionManager.getApiKey();

                // The API key is sent as the raw Authorization value, with no scheme prefix.
                headers.put("Authorization", user);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cat_id", catId);
                params.put("page", String.valueOf(page));

                // Without a stored user id the request still names user 1.
                if (session.getUserId() == null) {
                    params.put("user_id", "1");
                } else {
                    params.put("user_id", session.getUserId());
                }
                Log.e("params", params.toString());
                return params;
            }
        };
        // Initial timeout 0 ms, one retry, backoff multiplier 1.0; the retry keeps the same 0 ms,
        // since 0 + 0 × 1.0 = 0.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1.0f));
        // Queued on the app-wide RequestQueue, so this method returns at once and the listeners
        // above run when the reply or error comes back.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * The menu passes on the post id that the adapter hands to onMoreClick, and that id is sent
     * as post_id.
     */
    private void reportPost(int post_id) {
        // Reports one post by POSTing its id to /post_report on the session's server.
        String endPoint = session.getServerIp() + "/post_report";
        Log.e("", "endpoint: " + endPoint);
        Request<String> req = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("demo", "response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws when "error" is missing, which lands in the catch below;
                    // only a false value closes the popup and shows the toast, and a true value
                    // changes nothing on screen.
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
                // Unlike loadPosts(), the key comes from the session field built in
                // onCreateView().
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

    /**
     * Builds a new layout manager and adapter each time it runs. It runs once per view:
     * setUserVisibleHint() calls it only while feedInitialized is false, and feedPosts stays shared.
     */
    private void setupRecyclerView() {
        // Asks the list to lay out 300 extra pixels beyond the visible area, so rows just off
        // screen are prepared before they scroll in.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        // This replaces the layout manager set in onCreateView(), and the endless listener below
        // is built on this same instance.
        feedContainer.setLayoutManager(layoutManager);
        // The adapter holds feedPosts itself, so parsePosts() changes what it shows without
        // needing a new adapter.
        feedAdapter = new NearbyAdapter(getActivity(), feedPosts, new LikeListener() {
            @Override
            public void onLike(String s, String s1, int user, boolean isLiked) {

            }
        });

        feedContainer.setAdapter(feedAdapter);
        // setOnScrollListener fills a single listener slot, while addOnScrollListener below adds
        // to a separate list, so FeedScrollHelper and the endless listener both get every scroll.
        feedContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FeedScrollHelper.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });
        // Row actions such as the more button come back to onMoreClick() and the other callbacks
        // of this fragment.
        feedAdapter.setActionListener(this);
        feedContainer.setItemAnimator(new FeedItemAnimator());

        // The listener's page starts from its own count, and the request asks for the one after
        // it; the first page is already loaded by onCreateView().
        feedContainer.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("UserFeedFragment", "page: " + page);
                // For example, page 1 from the listener becomes a request for page 2.
                loadPosts(page + 1);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null before onCreateView() returns and after the view is destroyed, so
        // setup happens only for a live view, and the cleared flag makes the next view set up
        // again.
        if (getView() != null) {
            if (!feedInitialized)
                setupRecyclerView();
            feedInitialized = true;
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
        // The arguments must hold "cat_id" (see newInstance); a fragment built with the empty
        // constructor has none, so getArguments() cannot give the id.
        catId = getArguments().getString("cat_id");
        Log.e("CategVideoFragment", "cat_id " + catId);
        // session must exist before loadPosts(1) below, whose request reads the server address and
        // user id from it.
        session = new SessionManager(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_feed_categ, container, false);
        // A new list for each view; it must exist before setupRecyclerView(), which hands it to
        // the adapter.
        feedPosts = new ArrayList<>();
        feedContainer = (Container) rootView.findViewById(R.id.rvFeed);
        // When setupRecyclerView() runs below it sets its own layout manager on the same
        // container, replacing this one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        feedContainer.setLayoutManager(linearLayoutManager);

        // Must be found before loadPosts(1), since both the parse and the error paths change its
        // visibility.
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty);
        // Skipped only if setUserVisibleHint() has already set up the list for this view.
        if (!feedInitialized)
            setupRecyclerView();
        // Set even when setup was skipped, so a later setUserVisibleHint() for this view does not
        // build a second adapter.
        feedInitialized = true;
        // Asks for the first page; the scroll listener fetches the rest.
        loadPosts(1);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next onCreateView() builds a new adapter and scroll listeners for its new
        // container.
        feedInitialized = false;
    }

    @Override
    public void onMoreClick(View view, int position, String url, String likes_count, String seen_count, String key) {
        // The popup gets the row position, and each option callback receives a position back from
        // the menu.
        PopupManager.getInstance().show(view, position, new PublicContextMenu.PublicContextMenuListener() {
            @Override
            public void onOptionClick(int position) {
            }

            @Override
            public void onCancelClick(int position) {
                // Cancel only closes the popup; a report leaves it open until the server confirms.
                PopupManager.getInstance().dismiss();
            }

            @Override
            public void onReportClick(int position) {
                // The position value the menu passes back is sent as the post id to report.
                reportPost(position);
            }

            @Override
            public void onDownloadClick(int position) {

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
}
