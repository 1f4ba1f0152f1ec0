/*
 * Once location permission is granted, locate finds a fix and loadPosts(1) fills the posts list
 * that NearbyAdapter shows; the endless scroll listener then appends later pages. locate prefers
 * the newest cached fix of an enabled provider, else waits for one update, else shows the empty
 * view. currentPosition follows the first visible row while scrolling and is set to the tapped row
 * on a comment tap.
 */
package pro.trolls.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import im.ene.toro.widget.Container;
import pro.trolls.app.R;
import pro.trolls.app.adapter.NearbyAdapter;
import pro.trolls.app.fragment.LoginDialogFragment;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.MyApplication;
import social.feed.data.model.Author;
import social.feed.data.model.Post;

/**
 * Posts near the device (drawer "Posts nearby"): the device's last known location, or its next
 * fix, is sent to /get_nearby_posts, which answers the posts within reach, nearest first, a page
 * at a time. The row on screen and the last page loaded stay in the static currentPosition and
 * currentPage, which FullscreenActivity reads for the post it shows.
 */
public class NearbyActivity extends BaseDrawerActivity implements NearbyAdapter.ItemActionListener, LocationListener {

    /**
     * Matched in onRequestPermissionsResult to tell this screen's location request from others.
     */
    private static final int REQUEST_LOCATION = 701;
    public static int currentPosition;
    public static int currentPage;

    private final ArrayList<Post> posts = new ArrayList<>();
    private NearbyAdapter adapter;
    private View emptyView;
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        emptyView = findViewById(R.id.empty);
        Container feed = findViewById(R.id.rvFeed);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        feed.setLayoutManager(layoutManager);
        // The like callback handed to the adapter does nothing on this screen.
        adapter = new NearbyAdapter(this, posts, (postId, ownerId, position, liked) -> { });
        adapter.setActionListener(this);
        feed.setAdapter(adapter);
        feed.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Asks the server for the page after the listener's page number, e.g. the
                // listener's page 1 loads server page 2, page 1 having come from the location
                // step.
                loadPosts(page + 1);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // findFirstVisibleItemPosition gives -1 (RecyclerView.NO_POSITION) when nothing is
                // laid out; the max keeps currentPosition at 0 then.
                currentPosition = Math.max(0, layoutManager.findFirstVisibleItemPosition());
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            // The answer arrives in onRequestPermissionsResult, which calls locate only if access
            // was granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as when the request is cancelled, counts as a refusal and shows
        // the empty view.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else if (requestCode == REQUEST_LOCATION) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("MissingPermission")
    private void locate() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are searched, and the newest last-known fix wins: a network fix
        // timed 200 replaces a gps fix timed 100.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location != null) {
            loadPosts(1);
        } else if (!manager.getProviders(true).isEmpty()) {
            // With no cached fix, asks the first enabled provider for one fix, delivered on the
            // main thread to onLocationChanged.
            manager.requestSingleUpdate(manager.getProviders(true).get(0), this, Looper.getMainLooper());
        } else {
            // No enabled provider leaves nothing to ask, so the empty view is shown and no posts
            // load.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLocationChanged(Location fix) {
        // The single update replaces any location held and restarts from page 1.
        location = fix;
        loadPosts(1);
    }

    /**
     * Required by LocationListener; provider status changes are ignored here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void loadPosts(final int page) {
        // Page 1 clears the list and the row right away, before the answer, so a refresh starts at
        // the top.
        if (page == 1) {
            posts.clear();
            currentPosition = 0;
        }
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerIp() + "/get_nearby_posts", response -> {
            try {
                JSONArray array = new JSONObject(response).getJSONArray("posts");
                for (int i = 0; i < array.length(); i++) {
                    // parsePost throws on any missing field, ending the loop: posts added before
                    // it stay, and currentPage keeps its old value.
                    posts.add(parsePost(array.getJSONObject(i)));
                }
                currentPage = page;
            } catch (Exception e) {
                Log.e("NearbyActivity", "json parsing error: " + e.getMessage());
            }
            // Notifies even after a parse error, so a partly read page is still shown.
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> {
            Log.e("NearbyActivity", "Volley error: " + error.getMessage());
            // A failed request keeps the posts already shown; the empty view appears only if none
            // were loaded.
            emptyView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", session.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body, so it uses the location held at send time.
                params.put("latitude", String.valueOf(location.getLatitude()));
                params.put("longitude", String.valueOf(location.getLongitude()));
                params.put("page", String.valueOf(page));
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /** One post of the answer, with its author, as the adapter shows it. */
    private static Post parsePost(JSONObject o) throws Exception {
        Post post = new Post();
        post.setPostId(o.getString("post_id"));
        post.setDescription(o.getString("description"));
        post.setCreatedAt(o.getString("created_at"));
        post.setUrl(o.getString("url"));
        post.setType(o.getString("type"));
        post.setLikeCount(o.getString("like_count"));
        post.setSeenCount(o.getString("seen_count"));
        post.setCommentCount(o.getString("comment_count"));
        post.setRatio(o.getString("ratio"));
        post.setGroupName(o.getString("group_name"));
        post.setKey(o.getString("key"));
        post.setLiked(o.getBoolean("liked"));
        JSONObject user = o.getJSONObject("user");
        // Author keys carry a "u_" prefix here, unlike the chat's user object, and the image is
        // required.
        post.setUser(new Author(user.getString("u_user_id"), user.getString("u_name"), user.getString("u_image")));
        return post;
    }

    /**
     * Taps on a post and on its more button do nothing on this screen.
     */
    @Override
    public void onItemClick(View clickedView, String url) {
    }

    @Override
    public void onCommentClick(View clickedView, int position) {
        // Recorded before the login check, so the row is kept even when the login dialog opens
        // instead.
        currentPosition = position;
        if (!session.isLoggedIn()) {
            LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
            return;
        }
        Intent intent = new Intent(this, CommentsActivity.class);
        // Ids come from the post at the tapped position, so the position must index the current
        // list.
        intent.putExtra("post_id", posts.get(position).getId());
        intent.putExtra("user_id", posts.get(position).getUser().getId());
        startActivity(intent);
    }

    @Override
    public void onMoreClick(View clickedView, int postId, String url, String seen, String seenText, String key) {
    }
}
