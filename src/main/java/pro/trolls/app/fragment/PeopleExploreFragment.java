/*
 * Lists one user's posts in a vertical list, paged from the server. The isOther argument picks the
 * endpoint for the signed-in user's posts or the one for another user's posts. onCreateView wires
 * a linear layout manager, the shared scroll helper and the endless-scroll pager, then loads page
 * 1. Each response is appended to the posts list through parseResponse. A network error on page 1
 * falls back to the cached response for the same URL. No request is discarded as stale, and the
 * list is only ever appended to.
 */
package pro.trolls.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Author;
import social.feed.data.model.Post;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.UserAdapter;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.view.FeedScrollHelper;

@SuppressWarnings( {"ALL", "unused"})
public class PeopleExploreFragment extends Fragment {


    UserAdapter adapter;
    @BindView(R.id.btnCreate)
    FloatingActionButton fabCreate;
    @BindView(R.id.content)
    CoordinatorLayout clContent;
    
    ArrayList<Post> posts;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    String userId;
    boolean isOther;

    public PeopleExploreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static PeopleExploreFragment newInstance(String userId, boolean isOther) {

        PeopleExploreFragment fragment = new PeopleExploreFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("other",isOther);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        userId = getArguments().getString("user_id");
        isOther = getArguments().getBoolean("other");
        // Inflates a different layout from the grid fragments, holding a vertical list instead of
        // a grid.
        final View view = inflater.inflate(R.layout.frag_exo1, container, false);
        final Intent mainIntent = new Intent();
        final String getIntent =userId;
        Log.e("GridLayoutFragment", "GetIntentUserId: "+getIntent);
        posts = new ArrayList<>();
        // No item listener is registered on this adapter, unlike the grid fragments.
        adapter = new UserAdapter(getActivity().getApplicationContext(), posts);

        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Scroll deltas go to the shared FeedScrollHelper singleton, while the listener added
        // below handles paging; both run on each scroll.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                FeedScrollHelper.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("GridLayoutFragment", "page: "+page);
                // The listener's page plus one is requested, e.g. listener page 2 loads server
                // page 3, because page 1 was loaded directly.
                loadPosts(page+1);
            }
        });

        emptyView = view.findViewById(R.id.empty);
        loadPosts(1);

        return view;
    }

    // Reads the same post fields as the grid fragments except "liked", which is never set here.
    // Each Post's author carries only the userId argument.
    private void parseResponse(String response) {
        try {
            Log.e("response", response);
            JSONObject jsonObject=new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("posts");

            for (int  i=0;i<jsonArray.length();i++) {
                Post post=new Post();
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
                Author author=new Author();
                author.setId(userId);
                post.setUser(author);
                post.setGroupName(jsonArray.getJSONObject(i).getString("group_name"));
                posts.add(post);
            }

            adapter.notifyDataSetChanged();

            // The empty view is only shown here and is never hidden once visible.
            if(posts.size()==0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        catch (Exception e) {
            // A missing key stops the loop. Posts appended before the failing item stay in posts
            // without an adapter notification.
            Log.e("Exception", e.toString());

        }
    }

    // Requests one page from the endpoint chosen by isOther and appends the response, with no
    // clearing and no check against newer loads.
    private void loadPosts(final int page) {

        String url;
        SessionManager sessionManager = new SessionManager(getActivity());
        if(isOther){
            url = sessionManager.getServerIp()+"/get_user_posts_others";
        }else{
            url = sessionManager.getServerIp()+"/get_user_posts";
        }

        // Read once by bare URL before the request goes out, so the fallback uses the cache as it
        // stood then.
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
                        // fall back to the cached response, if there is one
                        if (entry != null) {

                            try {
                                String data = new String(entry.data, "UTF-8");
                                if (page == 1) {
                                    parseResponse(data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Without a cache entry the empty view is shown after any failed page,
                            // even when earlier pages already filled the list.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A fresh SessionManager on the application context provides the Authorization
                // header value.
                SessionManager sessionManager = new SessionManager(getActivity().getApplicationContext());
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(page));
                // Sends the profile owner's id from the arguments as user_id.
                params.put("user_id",userId);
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
