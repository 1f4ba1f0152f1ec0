/*
 * Shows a three-column grid of one user's posts, paged from the server. The isOther argument picks
 * between the endpoint for the signed-in user's posts and the one for another user's posts.
 * onCreateView builds the grid, starts a bounce animation on a view of the host activity and
 * requests page 1. Each further page comes from the endless-scroll listener, and every response is
 * appended to the shared posts list by parseResponse. No request is ever discarded as stale, and
 * the list is never cleared after creation. A failed first page falls back to a cached response
 * for the same URL.
 */
package pro.trolls.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import pro.trolls.app.adapter.GridLayoutUserAdapter;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.view.FeedScrollHelper;

@SuppressWarnings( {"ALL", "unused"})
public class GridLayoutFragment extends Fragment implements GridLayoutUserAdapter.ItemClickListener {


    GridLayoutUserAdapter adapter;
    @BindView(R.id.btnCreate)
    FloatingActionButton fabCreate;
    @BindView(R.id.content)
    CoordinatorLayout clContent;

    ArrayList<Post> posts;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    String userId;
    // Checked with instanceof before use. instanceof is false for null, so the check also covers
    // an unset field.
    RelativeLayout bounceLayout;
    Animation bounceAnimation;
    // Read from the arguments; chooses the endpoint in loadPosts.
    boolean isOther;

    public GridLayoutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static GridLayoutFragment newInstance(String userId, boolean isOther) {

        GridLayoutFragment fragment = new GridLayoutFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("other", isOther);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the fragment to be created through newInstance; otherwise getArguments() is
        // null and this line throws.
        userId = getArguments().getString("user_id");
        isOther = getArguments().getBoolean("other");
        final View view = inflater.inflate(R.layout.grid_layout, container, false);
        final Intent mainIntent = new Intent();
        final String getIntent = userId;
        Log.e("GridLayoutFragment", "GetIntentUserId: " + getIntent);
        posts = new ArrayList<>();
        // The adapter is built over the same posts list that parseResponse appends to.
        adapter = new GridLayoutUserAdapter(getActivity().getApplicationContext(), posts);

        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(manager);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // The legacy listener forwards scroll deltas to the shared FeedScrollHelper, while the
        // added listener below handles paging; both receive every scroll.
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
                // Example: a listener page of 1 requests server page 2, since page 1 is requested
                // directly in onCreateView.
                loadPosts(page + 1);
            }
        });

        emptyView = view.findViewById(R.id.empty);
        try {
            // Looks the view up in the host activity, not in this fragment's layout. The animation
            // is kept in bounceAnimation, and any exception, such as a host without that id, is
            // swallowed.
            getActivity().findViewById(R.id.bounce).startAnimation(bounceAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce));

        } catch (Exception e) {
        }

        loadPosts(1);

        return view;
    }

    // Builds Posts from the "posts" array. The author is not read from the JSON: each Post gets an
    // Author carrying only the userId argument, so every item is attributed to the profile being
    // shown.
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
                post.setKey(jsonArray.getJSONObject(i).getString("key"));
                post.setLiked(jsonArray.getJSONObject(i).getBoolean("liked"));
                post.setRatio(jsonArray.getJSONObject(i).getString("ratio"));
                Author author = new Author();
                author.setId(userId);
                post.setUser(author);
                post.setGroupName(jsonArray.getJSONObject(i).getString("group_name"));

                posts.add(post);
            }

            adapter.notifyDataSetChanged();

            // The empty view is only ever shown here, never hidden, and only when the whole list
            // is still empty after this page.
            if (posts.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                if(bounceLayout instanceof RelativeLayout)
                    bounceLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A missing key or malformed item stops parsing there. Items appended before it stay
            // in posts without an adapter notification.
            Log.e("Exception", e.toString());

        }
    }

    // Requests one page of the user's posts and appends the result. Unlike a reset, page 1 does
    // not clear the list, so each call only adds posts.
    private void loadPosts(final int page) {

        String url;
        SessionManager sessionManager = new SessionManager(getActivity());
        if(isOther){
            url = sessionManager.getServerIp()+"/get_user_posts_others";
        }else{
            url = sessionManager.getServerIp()+"/get_user_posts";
        }

        // The cache is read by bare URL before sending, so the fallback reflects what was cached
        // when this page was requested.
        final Cache.Entry entry = MyApplication.getInstance().getRequestQueue().getCache().get(url);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                        // for the first page, fall back to the cached response, if there is one
                        if (page > 1) {
                            return;
                        }
                        if (entry != null) {

                            try {
                                String data = new String(entry.data, "UTF-8");
                                // Cached content stands in for page 1 and goes through the same
                                // parser, appending to posts.
                                parseResponse(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            // No cache for the first page: the empty view is shown, and the bounce
                            // layout too when it is set.
                            emptyView.setVisibility(View.VISIBLE);
                            if(bounceLayout instanceof RelativeLayout)
                                bounceLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A new SessionManager on the application context supplies the Authorization value
                // for each request.
                SessionManager sessionManager = new SessionManager(getActivity().getApplicationContext());
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(page));
                // The profile owner's id from the arguments, not the signed-in session's id.
                params.put("user_id", userId);
                Log.e("params", params.toString());

                return params;
            }
        };
        // Initial timeout of 0 ms, one retry, and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1f));

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
}
