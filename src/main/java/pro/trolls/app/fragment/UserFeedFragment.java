/*
 * Lists one user's posts from the server page by page and lets the viewer comment on, report or
 * download a post, or delete it when the feed is the session user's own. onCreateView reads the
 * user id and the other-user flag from the arguments, builds a fresh list, sets up the recycler
 * once and requests page 1; the endless scroll listener asks for further pages through the same
 * loadPosts. Every reply goes through parsePosts, which appends to feedItems and notifies
 * feedAdapter. The loaded flag ties setup to the view's lifetime, and the menu actions send their
 * own POST requests with the session's API key.
 */
package pro.trolls.app.fragment;

import android.content.Intent;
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

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Author;
import social.feed.data.model.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.activity.CommentsActivity;
import pro.trolls.app.activity.DownloadVideoActivity;
import pro.trolls.app.adapter.FeedItemAnimator;
import pro.trolls.app.adapter.UserFeedAdapter;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.view.FeedScrollHelper;
import pro.trolls.app.view.PopupManager;
import pro.trolls.app.view.ProgressDialogHelper;
import pro.trolls.app.view.PublicContextMenu;
import pro.trolls.app.view.UserFeedContextMenu;

/**
 * Shows one user's posts: the own feed when userId matches the session user, another user's feed
 * otherwise. Each instance keeps its own list and adapter.
 */
public class UserFeedFragment extends Fragment implements UserFeedAdapter.FeedActionListener, UserFeedContextMenu.UserFeedContextMenuListener {

    @BindView(R.id.content)
    CoordinatorLayout clContent;

    @BindView(R.id.btnCreate)
    FloatingActionButton fabCreate;

    Container recyclerView;
    LinearLayout emptyView;

    SessionManager session;

    /**
     * Both are set from the arguments in onCreateView; userId is compared with the session user to
     * choose between the owner menu and the public menu, and otherUser picks the endpoint.
     */
    String userId;
    Boolean otherUser;

    /**
     * True once the list is set up for the current view, so neither onCreateView nor
     * setUserVisibleHint sets it up a second time; cleared when the view is destroyed.
     */
    Boolean loaded = false;

    /**
     * setupRecyclerView replaces feedAdapter and onCreateView replaces feedItems.
     */
    public UserFeedAdapter feedAdapter;
    public ArrayList<Post> feedItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With no view yet, clearing loaded lets onCreateView do the setup; with a view, the setup
        // runs only if it has not yet run for this view.
        if (getView() == null) {
            loaded = false;
        } else {
            if (!loaded)
                setupRecyclerView();
            loaded = true;
        }
    }

    @Override
    public void onCommentClick(View v, int position, String id) {
        final Intent intent = new Intent(getContext(), CommentsActivity.class);
        intent.putExtra("post_id", id);
        // Only the y coordinate of the tapped view on screen is passed;
        // overridePendingTransition(0, 0) turns off the default window animation for this switch.
        int[] startingLocation = new int[2];
        v.getLocationOnScreen(startingLocation);
        intent.putExtra("arg_drawing_start_location", startingLocation[1]);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onSeenClick(View v, int position, String id) {

    }

    @Override
    public void onLikeClick(View v, int position, String id) {

    }

    @Override
    public void onControllerToggle(Boolean state) {

    }

    /**
     * The user id and the other flag travel in the arguments so that they survive the system
     * recreating the fragment; onCreateView reads them back.
     */
    public static UserFeedFragment newInstance(String userId, boolean other) {
        UserFeedFragment userFragment = new UserFeedFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("other", other);
        userFragment.setArguments(args);
        return userFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments is null unless the fragment came from newInstance, so these reads assume it
        // did.
        userId = getArguments().getString("user_id");
        otherUser = getArguments().getBoolean("other");

        session = new SessionManager(getActivity().getApplicationContext());

        View rootView = inflater.inflate(R.layout.fragment_feed_user, container, false);

        // A new list for each view: pages fetched for an earlier view are dropped, and page 1 is
        // requested again below.
        feedItems = new ArrayList<>();
        recyclerView = (Container) rootView.findViewById(R.id.rvFeed);
        // getExtraLayoutSpace of 300 makes the manager lay out 300 extra pixels beyond the visible
        // area, so rows are ready before they scroll in; setupRecyclerView puts an equal manager
        // in its place.
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (LinearLayout) rootView.findViewById(R.id.empty);

        getActivity().findViewById(R.id.bounce);
        // loaded starts false and onDestroyView resets it, so a new view normally gets an adapter
        // built over the list made above.
        if (!loaded) {
            setupRecyclerView();
        }
        loaded = true;

        loadPosts(1);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Resetting loaded means the next view, or the next visibility hint once a view exists,
        // builds a new adapter.
        super.onDestroyView();
        loaded = false;
    }

    /**
     * Appends every post in the reply's posts array to feedItems; each post's author is set to
     * this fragment's userId and is not read from the reply. All fields are read as required keys,
     * so one missing key, say ratio on the fifth post, throws after four posts were added, and the
     * catch then skips notifyDataSetChanged and the empty check.
     */
    private void parsePosts(String response) {
        try {
            Log.e("response", response);
            JSONObject result = new JSONObject(response);
            JSONArray items = result.getJSONArray("posts");
            for (int i = 0; i < items.length(); i++) {
                Post item = new Post();
                item.setPostId(items.getJSONObject(i).getString("post_id"));
                item.setDescription(items.getJSONObject(i).getString("description"));
                item.setCreatedAt(items.getJSONObject(i).getString("created_at"));
                item.setUrl(items.getJSONObject(i).getString("url"));
                item.setType(items.getJSONObject(i).getString("type"));
                item.setLikeCount(items.getJSONObject(i).getString("like_count"));
                item.setSeenCount(items.getJSONObject(i).getString("seen_count"));
                item.setCommentCount(items.getJSONObject(i).getString("comment_count"));
                item.setRatio(items.getJSONObject(i).getString("ratio"));
                item.setKey(items.getJSONObject(i).getString("key"));
                item.setLiked(items.getJSONObject(i).getBoolean("liked"));
                item.setPromote(items.getJSONObject(i).getString("promote"));
                Author author = new Author();
                author.setId(userId);
                item.setUser(author);
                item.setGroupName(items.getJSONObject(i).getString("group_name"));
                feedItems.add(item);
            }
            feedAdapter.notifyDataSetChanged();
            // Tested after appending, so the empty view appears only when the list holds no posts
            // at all; nothing here hides it again.
            if (feedItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            Log.e("Exception", exception.toString());
        }
    }

    private void loadPosts(final int page) {
        // The flag chooses between the endpoint for another user's posts and the endpoint for
        // one's own.
        String URL = otherUser ? session.getServerIp() + "/get_user_posts_others" : session.getServerIp() + "/get_user_posts";
        // Read before the request is sent, so the fallback below uses whatever was cached for this
        // URL before this call.
        final Cache.Entry entry = MyApplication.getInstance().getRequestQueue().getCache().get(URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parsePosts(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                        // fall back to the cached response, if there is one
                        if (entry != null) {
                            try {
                                // For the first page, the cached body is decoded as UTF-8 and
                                // appended exactly like a fresh reply.
                                String reply = new String(entry.data, "UTF-8");
                                // A later page that fails while a cached entry exists changes
                                // nothing; a failure with no cached entry shows the empty view on
                                // any page.
                                if (page == 1) {
                                    parsePosts(reply);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Headers are built when the queue sends the request, and getActivity() is called
                // at that point, so the fragment has to be attached then.
                headers.put("Authorization", new SessionManager(UserFeedFragment.this.getActivity().getApplicationContext()).getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Sent as the POST form body: the viewed user's id and the page number, counting
                // from 1.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("page", String.valueOf(page));
                Log.e("params", params.toString());
                return params;
            }
        };
        // The arguments are the initial timeout in milliseconds, the retry count and the backoff
        // multiplier: a 0 ms timeout, one retry, and a multiplier of 1 that leaves the timeout
        // unchanged for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onMoreClick(View v, int position, String id, String seenCount, String url, String key) {
        // The owner's menu gets this fragment as its listener, whose onDeleteRequested and
        // onMenuDismissed are below; anyone else gets the public menu with the handlers defined
        // here.
        if (userId.equals(session.getUserId())) {
            ProgressDialogHelper.getInstance().show(v, position, id, this);
        } else {
            PopupManager.getInstance().show(v, position, new PublicContextMenu.PublicContextMenuListener() {
                @Override
                public void onOptionClick(int position) {

                }

                @Override
                public void onCancelClick(int position) {
                    PopupManager.getInstance().dismiss();
                }

                @Override
                public void onReportClick(int position) {
                    // id must be decimal digits, or parseInt throws NumberFormatException; the
                    // round trip through int drops leading zeros, so "007" goes out as post_id 7.
                    reportPost(Integer.parseInt(id));
                }

                @Override
                public void onDownloadClick(int position) {
                    PopupManager.getInstance().dismiss();
                    Intent intent = new Intent(getContext(), DownloadVideoActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("seen_count", seenCount);
                    intent.putExtra("key", key);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * position here holds the post id, not a list index; it becomes the post_id form field.
     * Success dismisses the popup and shows a toast, while an error flag, bad JSON or a network
     * failure leaves the popup open and at most logs.
     */
    private void reportPost(final int position) {
        String endPoint = session.getServerIp() + "/post_report";
        Log.e("", "endpoint: " + endPoint);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("demo", "response: " + response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");
                    if (!error) {
                        PopupManager.getInstance().dismiss();
                        Toast.makeText(getActivity(), "Post Reported", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("demo", "json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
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
                params.put("post_id", String.valueOf(position));
                Log.e("", "Params: " + params.toString());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onDeleteRequested(int id, int position) {
        // The owner check is repeated here; the menu is dismissed right after the request is
        // queued, without waiting for the server's answer.
        if (userId.equals(session.getUserId())) {
            deletePost(String.valueOf(id), position);
            ProgressDialogHelper.getInstance().dismiss();
        }
    }

    @Override
    public void onMenuDismissed(int position) {
        ProgressDialogHelper.getInstance().dismiss();
    }

    /**
     * Replaces the layout manager and the adapter. setOnScrollListener swaps the single
     * legacy listener, but addOnScrollListener adds one, so it runs once for each view.
     */
    private void setupRecyclerView() {

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter = new UserFeedAdapter(getActivity(), feedItems, new LikeListener() {
            @Override
            public void onLike(String id, String url, int like, boolean status) {

            }
        });
        feedAdapter.setActionListener(this);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FeedScrollHelper.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setItemAnimator(new FeedItemAnimator());
        // Each time the listener asks for more, the request is for page + 1, so a report of page 1
        // requests page 2, following the page 1 that onCreateView loaded.
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("UserFeedFragment", "page: " + page);
                loadPosts(page + 1);
            }
        });
    }

    /**
     * On success this removes the post that was at position when the request was made, wherever it
     * is in the list by then. JSON errors are ignored, and the list is left
     * unchanged.
     */
    public void deletePost(final String post_id, final int position) {
        String endPoint = session.getServerIp() + "/delete_post";
        // Read before the request is built, so a position outside the list throws
        // IndexOutOfBoundsException and nothing is sent.
        final Post deleted = feedItems.get(position);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                endPoint, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Only an explicit false error flag removes the post; a true flag leaves the
                    // list as it is.
                    JSONObject obj = new JSONObject(response);
                    boolean error = obj.getBoolean("error");
                    if (!error) {
                        Log.e("DeletePost", "error: false  ");
                        // remove(Object) drops the first element equal to the saved post, so items
                        // added or removed in the meantime do not change which post goes.
                        feedItems.remove(deleted);
                        feedAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("UserFeedFragment", "Volley error: " + error.getMessage() + ", code: " + networkResponse + "  error:  " + error.toString());
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", new SessionManager(UserFeedFragment.this.getContext()).getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", post_id);
                Log.e("Delete Post", "Params: " + params.toString());
                return params;
            }
        };
        // Same policy as the page requests: a 0 ms initial timeout, one retry and a multiplier of
        // 1.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1));

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
