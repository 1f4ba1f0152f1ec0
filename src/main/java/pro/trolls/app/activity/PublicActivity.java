/*
 * Shows a full-screen feed of posts that pages sideways, loaded page by page from a server whose
 * address is kept in SessionManager. Logged-in users get the everyone feed and guests get the
 * popular feed. Volley requests feed parsePosts, which appends to the posts list that
 * PublicAdapter renders; the like, follow, report, registration and update-check requests build
 * their endpoints and Authorization headers from the same preferences. A chain of one-time hints
 * is driven by loadUserProfile, which shows the first hint not yet marked in preferences, and each
 * user action that satisfies a visible hint marks it and calls loadUserProfile again. A vertical
 * seek bar sets a delay for auto-scrolling to the next post, and location callbacks store the
 * city, state and country that feed requests send.
 */
package pro.trolls.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import im.ene.toro.widget.Container;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import social.feed.data.model.Author;
import social.feed.data.model.Comment;
import social.feed.data.model.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.FeedItemAnimator;
import pro.trolls.app.adapter.PublicAdapter;
import pro.trolls.app.fragment.LoginDialogFragment;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.LocationHelper;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.PermissionHelper;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.utils.VerticalSeekBar;
import pro.trolls.app.video_edit.MainActivity;
import pro.trolls.app.view.PopupManager;
import pro.trolls.app.view.PublicContextMenu.PublicContextMenuListener;

/**
 * Receives permission results through PermissionHelper.OtpListener and location updates through
 * LocationHelper.LocationCallback. onCreate has to run before any handler, because they all rely
 * on preferences, the views and the handler that it assigns.
 */
public class PublicActivity extends BaseDrawerActivity implements PermissionHelper.OtpListener, LocationHelper.LocationCallback {

    /**
     * Log tag shared by the follow, like and location-settings paths.
     */
    private static String TAG = PublicActivity.class.getSimpleName();
    /**
     * Adapter position that setupFeed scrolls to once the adapter is attached; nothing in this
     * class assigns it, so it stays 0 unless it is set from outside.
     */
    public int scrollOffset;
    CircleImageView doubleTapLikeView;
    ImageView handMoreView;
    VerticalSeekBar seekBar;
    Location location;
    /**
     * Replaced with a new Geocoder on every geocoded location; addresses keeps the most recent
     * lookup result.
     */
    Geocoder geocoder;
    List<Address> addresses;
    PermissionHelper permissionHelper;
    Dialog popupDialog;
    Animation hintAnimation;
    CircleImageView drawerButton;
    /**
     * Auto-scroll delay in milliseconds, derived from the seek bar; auto-scroll only runs while
     * skipDelay / 1000 is greater than 5.
     */
    int skipDelay;
    /**
     * Last position reported by the adapter through onItemBound.
     */
    int currentPosition;
    /**
     * Shared by the seek bar listeners, autoScrollRunnable and onPause, so any of them can cancel
     * a pending auto-scroll.
     */
    Handler handler;
    Runnable autoScrollRunnable;
    LinearLayoutManager layoutManager;
    LinearLayout emptyLayout;
    LinearLayout doubleTapLayout;
    LinearLayout swipeMoreLayout;
    /**
     * Set by the first non-null location from onLocationChanged and never cleared.
     */
    Boolean locationFixed = false;
    /**
     * Index that auto-scroll moves to next; it also gates skipDelay updates, which only happen
     * while it is below posts.size().
     */
    int currentIndex = 1;
    /**
     * These *Shown flags track whether each hint is on screen right now; the action handlers check
     * them to decide whether an action acknowledges a hint.
     */
    Boolean doubleTapShown = false;
    Boolean followHintShown = false;
    Boolean swipeMoreShown = false;
    Boolean slideHintShown = false;
    Boolean firstVideoHintShown = false;
    /**
     * Used for both permission requests; the storage path replaces the list rather than adding to
     * the location list built in onCreate.
     */
    ArrayList<String> permissionList = new ArrayList<String>();
    /**
     * Chooses what the create button does: true sends logged-in users to the video editor, false
     * opens the media picker.
     */
    Boolean isPostMode = true;
    LinearLayout tapFollowLayout;
    RelativeLayout profileDetailLayout;
    LinearLayout slideInfoLayout;
    LinearLayout slideTouchLayout;
    RelativeLayout firstVideoTextLayout;
    /**
     * Backing list shared with PublicAdapter; parsePosts only appends, so pages pile up in the
     * order they load.
     */
    ArrayList<Post> posts;
    /**
     * The horizontal, snapping feed list; setupFeed gives it its layout manager, adapter and
     * scroll listeners.
     */
    Container feedContainer;
    PublicAdapter adapter;
    LinearLayout slideLayout;
    CircleImageView createButton;
    SessionManager preferences;
    private LocationHelper locationTracker;

    /**
     * Starts location tracking through a new LocationHelper, then posts the app version, user id,
     * server version and ad version so the server can report what has changed.
     */
    private void checkAppUpdate() {
        locationTracker = new LocationHelper(this);
        locationTracker.setLocationCallback(this);
        locationTracker.start();

        String endpoint = preferences.getServerIp() + "/check_update";
        StringRequest postRequest = new StringRequest(Request.Method.POST, endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // the response carries access keys, so its body is not logged
                        Log.e("PlacesActi", "response received");
                        try {
                            JSONObject obj = new JSONObject(response);
                            Boolean error = obj.getBoolean("error");
                            if (!error) {
                                // Both update flags are written either way, so a true left over
                                // from an earlier check is cleared when the server reports false.
                                if (obj.getBoolean("android_update_available")) {
                                    preferences.setUpdateAvailable(true);
                                } else {
                                    preferences.setUpdateAvailable(false);
                                }
                                if (obj.getBoolean("force_update")) {
                                    preferences.setForceUpdate(true);
                                } else {
                                    preferences.setForceUpdate(false);
                                }
                                // When the server reports a new server version, the server
                                // address, storage settings and credentials are replaced together;
                                // every later request builds its endpoint from getServerIp(), so
                                // all of them go to the new address from then on.
                                if (obj.getBoolean("server_update_available")) {
                                    preferences.setServerIp(obj.getString("server_ip"));
                                    preferences.setBucketName(obj.getString("bucket_name"));
                                    preferences.setPoolId(obj.getString("pool_id"));
                                    preferences.setServerVersion(Integer.valueOf(obj.getString("server_version")));
                                    preferences.setAwsEndpoint(obj.getString("aws_endpoint"));
                                    preferences.setAccessKey(obj.getString("access_key"));
                                    preferences.setSecretKey(obj.getString("secret_key"));
                                }
                                // Only stores the ad link and version and marks the ad as pending;
                                // postSeenList shows the popup on a later onCreate.
                                if (obj.getBoolean("ad_update_available")) {
                                    preferences.setAdUpdateAvailable(true);
                                    preferences.setAdLink(obj.getString("ad_link"));
                                    preferences.setAdVersion(Integer.valueOf(obj.getString("ad_version")));
                                }
                            }
                        } catch (Exception e) {
                            // A missing key or a non-numeric version stops parsing at that point;
                            // values written before it stay stored.
                            Log.d("Exception", e.toString());
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + response);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("current_version", String.valueOf(5));
                // A guest has no user id, so an empty value is sent in place of null.
                params.put("user_id", preferences.getUserId() == null ? "" : preferences.getUserId());
                params.put("server_version", String.valueOf(preferences.getServerVersion()));
                params.put("ad_version", String.valueOf(preferences.getAdVersion()));
                return params;
            }

        };
        // One retry, backoff multiplier 1 and a timeout argument of 0; every request in this class
        // uses this same policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Registers this install with the server, sending the device's ANDROID_ID and the stored state
     * and country; a reply sets the newDownload flag so that onCreate stops calling it.
     */
    private void postNewDownload() {
        String endpoint = preferences.getServerIp() + "/post_new_download";
        StringRequest getRequest = new StringRequest(Request.Method.POST, endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("BaseDrawerActivity", "postNewDownloadResponse: " + response);
                        // The body is not inspected, so any reply that Volley delivers as a
                        // success counts as registered.
                        preferences.setNewDownload(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        NetworkResponse response = error.networkResponse;
                        Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + response);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The API key for the Authorization header is read through a new SessionManager on
                // the application context, not through preferences.
                SessionManager sessionManager = new SessionManager(getApplicationContext());
                headers.put("Authorization", sessionManager.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                params.put("device_id", android_id);
                // State and country are sent as currently stored; onLocationGeocoded calls this
                // again once a real location has been geocoded.
                params.put("state", preferences.getLocationState());
                params.put("country", preferences.getLocationCountry());
                Log.e("params", params.toString());
                return params;
            }
        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Wires the buttons, builds the adapter and its callbacks, attaches the horizontal snapping
     * list and loads the first page; onCreate calls it only after the views and preferences exist.
     */
    private void setupFeed() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users go straight to the video editor with fromApp set; the other
                // branch opens the Matisse picker, whose result returns to onActivityResult with
                // request code 1111.
                if (isPostMode) {
                    if (!preferences.isLoggedIn()) {
                        Toast.makeText(getApplicationContext(), "Login to post", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(PublicActivity.this, MainActivity.class);
                        intent.putExtra("fromApp", true);
                        startActivity(intent);
                    }
                } else {
                    // Using the create button while the first-video hint is visible acknowledges
                    // that hint, so the chain moves on to the next pending one.
                    if (firstVideoHintShown) {
                        showFirstVideoHint(false);
                        preferences.setCreatePostDisplayed(true);
                        loadUserProfile();
                    }
                    // The picker opens 200 ms later, after the hint has been hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (hasStoragePermission()) {
                                Matisse.from(PublicActivity.this)
                                        .choose(MimeType.ofAll())
                                        .countable(false)
                                        .maxSelectable(1)
                                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                        .thumbnailScale(0.85f)
                                        .imageEngine(new GlideEngine())
                                        .showSingleMediaType(true)
                                        .forResult(1111);
                            } else {
                                exitToast = Toast.makeText(getApplicationContext(), "No Permission", Toast.LENGTH_LONG);
                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.rootlayout));
                                TextView text = (TextView) layout.findViewById(R.id.toastText);
                                text.setText("No Permission");
                                exitToast.setView(layout);
                                exitToast.show();
                                // Without storage permission a custom toast appears and storage
                                // plus camera permissions are requested; the user has to tap again
                                // after granting, because onPermissionGranted only logs.
                                permissionList = new ArrayList<>();
                                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                permissionList.add(Manifest.permission.CAMERA);
                                permissionHelper.requestPermissions(permissionList, "", 1);
                            }
                        }
                    }, 200);
                }
            }
        });
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "Drawer button is clicked");
                // The drawer opens from the left edge.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Horizontal orientation together with the PagerSnapHelper attached below makes each post
        // a full page, reached by a sideways swipe.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        feedContainer.setLayoutManager(layoutManager);
        posts = new ArrayList<>();

        // Every like goes to the server through likePost; if the double-tap hint is visible and
        // the tap produced a like, the hint is marked displayed and the chain advances.
        adapter = new PublicAdapter(this, posts, new LikeListener() {
            @Override
            public void onLike(String post_id, String user_id, int position, boolean liked) {
                likePost(post_id, user_id, position);
                if (doubleTapShown && liked) {
                    preferences.setDoubleTapDisplayed(true);
                    showDoubleTapHint(false);
                    loadUserProfile();
                }
            }
        });

        layoutManager.findFirstVisibleItemPosition();

        adapter.setActionListener(new PublicAdapter.ActionListener() {

            @Override
            public void onCommentsClick(View view, int position, String post_id, String user_id) {
                // Comments need a session, so guests get the login dialog instead; the tapped
                // view's on-screen y coordinate is passed as arg_drawing_start_location.
                if (!preferences.isLoggedIn()) {
                    LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                } else {
                    Intent i = new Intent(PublicActivity.this, CommentsActivity.class);
                    i.putExtra("post_id", post_id);
                    i.putExtra("user_id", user_id);
                    final int[] startingLocation = new int[2];
                    view.getLocationOnScreen(startingLocation);
                    i.putExtra("arg_drawing_start_location", startingLocation[1]);
                    startActivity(i);
                }
            }

            @Override
            public void onProfileClick(View view, String user_id) {
                // Profiles open without a login check and receive the user id and the tapped
                // view's on-screen y coordinate.
                Intent i = new Intent(PublicActivity.this, UserProfileSmallActivity.class);
                i.putExtra("user_id", user_id);
                final int[] startingLocation = new int[2];
                view.getLocationOnScreen(startingLocation);
                i.putExtra("arg_drawing_start_location", startingLocation[1]);
                startActivity(i);
                onPause();
            }

            @Override
            public void onMoreClick(View view, final int position, String post_id, String user_id, PlayerView playerView, String video_uri, String type, String key) {
                Log.e("onMoreClick", "onMoreClick");
                // The context menu is anchored to the tapped view and its position; only report
                // sends a request, while the other options show a toast, dismiss the menu or log.
                PopupManager.getInstance().show(view, position, new PublicContextMenuListener() {
                    @Override
                    public void onOptionClick(int position) {
                        Toast.makeText(PublicActivity.this, "more", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelClick(int position) {
                        PopupManager.getInstance().dismiss();
                    }

                    @Override
                    public void onReportClick(int position) {
                        // Reporting needs a session; reportPost receives the menu's position value
                        // as its argument.
                        if (!preferences.isLoggedIn()) {
                            LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LoginDialogFragment.class.getSimpleName());
                        } else {
                            reportPost(position);
                        }
                    }

                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onDownloadClick(int position) {
                        Log.e("onDownloadClick", "onDownloadClick");
                    }
                });
            }

            @Override
            public void onControlsHidden(Boolean hide) {
                // INVISIBLE rather than GONE keeps the buttons' space in the layout while they are
                // hidden.
                if (hide) {
                    createButton.setVisibility(View.INVISIBLE);
                    drawerButton.setVisibility(View.INVISIBLE);
                } else {
                    createButton.setVisibility(View.VISIBLE);
                    drawerButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemBound(int position) {
                // Records the most recently bound adapter position.
                currentPosition = position;
            }

            @Override
            public void onFollowClick(String user_id) {
                // The follow goes to the server whatever the hint state; if the follow hint is
                // visible it is acknowledged and the next hint is considered.
                followUser(user_id);
                if (followHintShown) {
                    preferences.setFollowTapDisplayed(true);
                    showTapFollowHint(false);
                    loadUserProfile();
                }
            }
        });
        feedContainer.setAdapter(adapter);
        // Runs on every scroll step: the popup menu follows the list, a visible swipe hint is
        // marked displayed and then hidden, and loadUserProfile picks the next pending hint. For
        // example, with double tap already marked and the swipe hint showing, the first scroll
        // marks swipe and loadUserProfile then shows the slide hint.
        feedContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                              @Override
                                              public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                  PopupManager.getInstance().onScrolled(recyclerView, dx, dy);
                                                  if (swipeMoreShown) {
                                                      preferences.setSwipeDisplayed(true);
                                                  }
                                                  showSwipeMoreHint(false);
                                                  loadUserProfile();
                                              }
                                          }
        );
        feedContainer.setItemAnimator(new FeedItemAnimator());
        // The adapter also serves as the Toro container's cache manager.
        feedContainer.setCacheManager(adapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(feedContainer);
        feedContainer.getLayoutManager().scrollToPosition(scrollOffset);
        feedContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Paging follows the same login split as the first load; the listener's page is
        // incremented before the request, so a page value of 1 requests page 2.
        feedContainer.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("NearbyActivity", "page: " + page);
                if (preferences.isLoggedIn()) {
                    loadEveryonePosts(++page);
                } else {
                    loadPopularPosts(++page);
                }
            }
        });
        // First page: the everyone feed with a session, the popular feed without one.
        if (preferences.isLoggedIn()) {
            loadEveryonePosts(1);
        } else {
            loadPopularPosts(1);
        }
    }

    /**
     * Fetches one page of the everyone feed with the API key and the stored city, state and
     * country; on success parsePosts appends it, and on failure the first page can fall back to a
     * cached response.
     */
    private void loadEveryonePosts(final int page) {
        final Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
        // The cache entry is read before the request is queued, so the error path sees whatever
        // was stored under the endpoint URL beforehand.
        final Cache.Entry entry = cache.get(preferences.getServerIp() + "/get_everyone_posts");
        StringRequest getRequest = new StringRequest(Request.Method.POST, preferences.getServerIp() + "/get_everyone_posts",
                response -> {
                    parsePosts(response, page);
                    // Only after the first page, and 3 s later, does the update check run; later
                    // pages never trigger it.
                    if (page == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkAppUpdate();
                            }
                        }, 3000);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + response);

                        // The fallback applies only to page 1: a cached body is parsed as if it
                        // were fresh, and with no cache the empty view is shown; failures on later
                        // pages are only logged.
                        if (entry != null && page == 1) {

                            try {
                                String data = null;
                                data = new String(entry.data, "UTF-8");
                                parsePosts(data, page);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (page == 1) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", preferences.getApiKey());
                // Logs only the header names, not the key.
                Log.e("params", headers.keySet().toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Page numbers start at 1 from setupFeed and increase through onLoadMore.
                params.put("page", String.valueOf(page));
                params.put("state", preferences.getLocationState());
                params.put("country", preferences.getLocationCountry());
                params.put("city", preferences.getLocationCity());
                Log.e("params", params.toString());
                return params;
            }
        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Moves the drawer and create buttons two FAB sizes to the left and right, then slides both
     * back to 0 after a 500 ms delay, over 400 ms, with a slight overshoot.
     */
    private void animateButtons() {
        drawerButton.setTranslationX(-2 * getResources().getDimensionPixelOffset(R.dimen.btn_fab_size));
        createButton.setTranslationX(2 * getResources().getDimensionPixelOffset(R.dimen.btn_fab_size));
        drawerButton.animate().translationX(0).setInterpolator(new OvershootInterpolator(1.f)).setStartDelay(500).setDuration(400).start();
        createButton.animate().translationX(0).setInterpolator(new OvershootInterpolator(1.f)).setStartDelay(500).setDuration(400).start();
    }

    /**
     * Guest version of loadEveryonePosts: no Authorization header, and the update check runs right
     * after the first page with no delay.
     */
    private void loadPopularPosts(final int page) {
        final Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
        final Cache.Entry entry = cache.get(preferences.getServerIp() + "/get_popular_posts");
        StringRequest getRequest = new StringRequest(Request.Method.POST, preferences.getServerIp() + "/get_popular_posts",
                response -> {
                    parsePosts(response, page);
                    if (page == 1) {
                        checkAppUpdate();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " + response);
                        // Unlike the everyone feed, a missing cache entry shows the empty view on
                        // any page, while a cached body is parsed only for page 1.
                        if (entry != null) {
                            try {
                                String data = null;
                                data = new String(entry.data, "UTF-8");
                                if (page == 1) {
                                    parsePosts(data, page);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(page));
                params.put("state", preferences.getLocationState());
                params.put("country", preferences.getLocationCountry());
                params.put("city", preferences.getLocationCity());
                Log.e("params", params.toString());
                return params;
            }
        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Posts a report with the given integer as post_id; a non-error reply dismisses the popup menu
     * and shows a custom toast, and anything else is only logged.
     */
    private void reportPost(final int post_id) {
        String endpoint = preferences.getServerIp() + "/post_report";
        Log.e("", "endpoint: " + endpoint);
        StringRequest postRequest = new StringRequest(Request.Method.POST, endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("demo", "response: " + response.toString());
                        try {
                            JSONObject obj = new JSONObject(response);
                            Boolean error = obj.getBoolean("error");
                            if (!error) {
                                // The menu stays open until the server confirms, so an error reply
                                // leaves it on screen.
                                PopupManager.getInstance().dismiss();
                                exitToast = Toast.makeText(getApplicationContext(), "Post Reported", Toast.LENGTH_LONG);
                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.rootlayout));
                                TextView text = (TextView) layout.findViewById(R.id.toastText);
                                text.setText("Post Reported");
                                exitToast.setView(layout);
                                exitToast.show();
                            }
                        } catch (JSONException e) {
                            Log.e("demo", "json parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + response);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", preferences.getApiKey());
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
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Each hint method looks its views up again on every call, so it works from onCreate before
     * setupFeed. Showing one hint hides the other four; the hide calls touch only their own views,
     * so the mutual calls never recurse further.
     */
    public void showSwipeMoreHint(Boolean toShow) {
        swipeMoreLayout = findViewById(R.id.swipe_more);
        handMoreView = findViewById(R.id.hand_more);
        if (toShow) {
            showDoubleTapHint(false);
            showTapFollowHint(false);
            showSlideHint(false);
            showFirstVideoHint(false);
            swipeMoreLayout.setVisibility(View.VISIBLE);
            handMoreView.setVisibility(View.VISIBLE);
            // The hand moves from 1500 px right of its place to 400 px left of it, 3.5 s per pass,
            // repeated 8 more times, and keeps the end position afterwards because fill-after is
            // set.
            TranslateAnimation animation = new TranslateAnimation(1500.0f, -400.0f, 0.0f, 0.0f);
            animation.setDuration(3500);
            animation.setRepeatCount(8);
            animation.setRepeatMode(5);
            animation.setFillAfter(true);
            handMoreView.startAnimation(animation);
            swipeMoreShown = true;
        } else {
            // Hiding resets swipeMoreShown, which is why the scroll listener checks the flag
            // before calling this with false.
            swipeMoreLayout.setVisibility(View.GONE);
            handMoreView.setVisibility(View.GONE);
            swipeMoreShown = false;
        }
    }

    /**
     * Only logs; no code path here resumes an action after permission is granted.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        Log.i("PERMISSION", "GRANTED");
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        Log.i("PERMISSION", "DENIED");
    }

    /**
     * Returns true when the system location mode is anything but off; if the setting cannot be
     * read the mode stays 0, which is LOCATION_MODE_OFF, so false is returned.
     */
    Boolean isNetworkConnected() {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.e(TAG, String.valueOf(locationMode != Settings.Secure.LOCATION_MODE_OFF));
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Picks the first hint not yet marked in a fixed order: double tap, swipe, slide, follow,
     * create post, with the last two only when a user id is stored. When all are marked, nothing
     * changes. For example, with double tap and swipe marked but next not marked, the slide hint
     * is shown.
     */
    public void loadUserProfile() {
        if (!preferences.isDoubleTapDisplayed()) {
            showDoubleTapHint(true);
        } else if (!preferences.isSwipeDisplayed()) {
            showSwipeMoreHint(true);
        } else if (!preferences.isNextDisplayed()) {
            showSlideHint(true);
        } else if (!preferences.isFollowTapDisplayed() && preferences.getUserId() != null) {
            showTapFollowHint(true);
        } else if (!preferences.isCreatePostDisplayed() && preferences.getUserId() != null) {
            showFirstVideoHint(true);
        }
    }

    /**
     * Shows the ad popup once. The pending flag is cleared first, so a failed image load is not
     * retried on the next start. The image comes from the stored ad link with a 10% thumbnail
     * first; both listener methods return false, so Glide still handles the result itself.
     */
    public void postSeenList() {
        preferences.setAdUpdateAvailable(false);
        popupDialog.setContentView(R.layout.custompopup);
        TextView close = (TextView) popupDialog.findViewById(R.id.close);
        ImageView adImageView = popupDialog.findViewById(R.id.ad_image);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
        RequestOptions options = new RequestOptions().placeholder(R.color.light_grey).centerCrop();
        Glide.with(getApplicationContext()).load(preferences.getAdLink()).thumbnail(0.1f).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.e("PlublicAdapter", "Glide Error " + e.toString());
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.e("PlublicAdapter", "Glide App Ready ");
                return false;
            }
        }).into(adImageView);
        popupDialog.show();
    }

    @Override
    public void onPermissionNeverAskAgain(int requestCode) {
        Log.i("PERMISSION", "NEVER ASK AGAIN");
    }

    /**
     * Asks Play Services whether the device's location settings meet a request for updates every
     * 10 s, and at most every 5 s. On success the location tracker starts, and is created first if
     * checkAppUpdate has not done so; when a resolution is needed the system dialog starts with
     * request code 2000; otherwise the result is only logged.
     */
    public void postShareList() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // The null check matters because this can run before checkAppUpdate has
                    // created the tracker, for example on the delayed call from onCreate.
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        if (locationTracker == null) {
                            locationTracker = new LocationHelper(PublicActivity.this);
                            locationTracker.setLocationCallback(PublicActivity.this);
                        }
                        locationTracker.start();
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(PublicActivity.this, 2000);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Handles the Matisse pick: the first chosen item's MIME type is cut to its first five
     * characters, so "video/mp4" gives "video" and "image/jpeg" gives "image". For logged-in users
     * that type, the file path and the URI are passed to PublishActivity; other request codes go
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                String type = getContentResolver().getType(Matisse.obtainResult(data).get(0)).substring(0, 5);
                Log.e("SampleActivity", "type: " + type.substring(0, 5));
                if (!preferences.isLoggedIn()) {
                    Toast.makeText(getApplicationContext(), "Login to post", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(PublicActivity.this, PublishActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a PublishActivity already in the task
                    // instead of stacking another one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("path_video", Matisse.obtainPathResult(data).get(0).toString());
                    i.putExtra("uri", Matisse.obtainResult(data).get(0).toString());
                    i.putExtra("type", type);
                    startActivity(i);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets up, in order, the views, the hint chain, the screen ratio, auto-scroll, the feed, the
     * drawer state, permissions, the ad popup, the location prompt, install registration and the
     * first-video hint.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is applied to the window before any content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fullscreen1);

        popupDialog = new Dialog(this);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("PublicAdapter", "ORIENTATION_PORTRAIT");
        } else {
            Log.e("PublicAdapter", "ORIENTATION_LANDSCAPE");
        }

        preferences = new SessionManager(this);

        feedContainer = findViewById(R.id.rvFeed);
        createButton = findViewById(R.id.btnCreate);
        drawerButton = findViewById(R.id.btnDrawer);
        emptyLayout = findViewById(R.id.empty);

        // Runs before the feed exists; the hints need only their views, which setContentView has
        // just created.
        loadUserProfile();

        slideLayout = findViewById(R.id.slide);
        // A tap on the slide area scrolls one full list width, so the snap helper lands on the
        // next post; if the slide hint is visible, the tap also acknowledges it.
        slideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // slide to next video
                feedContainer.smoothScrollBy(feedContainer.getWidth(), 0);
                if (slideHintShown) {
                    preferences.setNextDisplayed(true);
                    showSlideHint(false);
                    loadUserProfile();
                }
            }
        });

        // The ratio is recomputed only when the stored value is exactly 1.0; height over width is
        // saved, so for example 2340 / 1080 stores about 2.17 on a portrait screen.
        if (preferences.getScreenRatio() == 1.f) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float actualHeight = metrics.heightPixels;
            float actualWidth = metrics.widthPixels;
            preferences.setScreenRatio(actualHeight / actualWidth);
            Log.e("SampleActivity", "height: " + actualHeight);
            Log.e("SampleActivity", "width: " + actualWidth);
            Log.e("SampleActivity", "ratio: " + actualHeight / actualWidth);
        }

        seekBar = findViewById(R.id.seekBar1);
        getIntent();

        handler = new Handler();
        try {
            // scrolls to the next post and re-posts itself while the skip delay is above five seconds
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Targets the post after the first visible one; removing pending copies first
                    // keeps a single chain even when the seek bar schedules it again. With post 3
                    // first visible, 10 posts and skipDelay 6000, currentIndex becomes 4, the
                    // runnable is posted again for 6 s and the list scrolls one width. At the last
                    // post the index reaches posts.size() and the chain stops.
                    int nextPosition = layoutManager.findFirstVisibleItemPosition() + 1;
                    currentIndex = nextPosition;
                    handler.removeCallbacks(autoScrollRunnable);
                    if (currentIndex < posts.size() && (skipDelay / 1000) > 5) {
                        handler.postDelayed(this, skipDelay);
                        feedContainer.smoothScrollBy(feedContainer.getWidth(), 0);
                    }
                }
            };

            skipDelay = 0;
            // On finger release, a delay above 5 s shows a toast and schedules the first
            // auto-scroll, and a shorter one cancels any pending scroll; returning false lets the
            // seek bar still handle the touch.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if ((skipDelay / 1000) > 5) {
                            Toast.makeText(getApplicationContext(), "SKIP VIDEO AFTER " + (skipDelay / 1000) + " sec", Toast.LENGTH_SHORT).show();
                            handler.postDelayed(autoScrollRunnable, skipDelay);
                        } else {
                            handler.removeCallbacks(autoScrollRunnable);
                        }
                    }
                    return false;
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.e("PublicActivity", String.valueOf(progress));
                    if (currentIndex < posts.size()) {
                        // Maps progress to whole seconds using integer division; on a 0 to 100
                        // range it gives 0 to 30 s. Progress 19 gives 570 / 100 = 5, that is 5000
                        // ms, which does not enable auto-scroll; progress 20 gives 6, that is 6000
                        // ms, which does.
                        skipDelay = (progress * 30 / 100) * 1000;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        animateButtons();
        setupFeed();
        // When openedFromPublic is set, the drawers are closed and the flag is reset; otherwise
        // the drawer opens when the screen starts.
        if (openedFromPublic) {
            Log.e("GroupActivity", "Intent From Base");
            drawerLayout.closeDrawers();
            openedFromPublic = false;
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }

        try {
            permissionHelper = new PermissionHelper(this);
        } catch (Exception e) {
        }
        // Location and network permissions are requested with request code 1 on every creation;
        // the results come in through onRequestPermissionsResult.
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissionHelper.requestPermissions(permissionList, "Permission Needed", 1);
        // The ad flag was set by an earlier update check, so the popup appears on the next start
        // after an ad update.
        if (preferences.isAdUpdateAvailable()) {
            postSeenList();
        }
        // When location is off and no location has been stored yet, the settings check in
        // postShareList starts 5 s later.
        if (!isNetworkConnected()) {
            if (preferences.getLocationState().equals("no_location")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postShareList();
                    }
                }, 5000);
            }
        }
        // Registration is attempted on each start until one request succeeds.
        if (!preferences.isNewDownload()) {
            postNewDownload();
        }

        // The first-video hint is shown for 9 s regardless of the hint chain; hiding it also sets
        // slideHintShown, so a later tap on the slide area marks the slide hint displayed.
        showFirstVideoHint(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showFirstVideoHint(false);
            }
        }, 9000);
    }

    /**
     * Cancels pending auto-scrolls so the feed does not move while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(autoScrollRunnable);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are handed to PermissionHelper for the request code they carry.
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If progress was not already 0, this fires onProgressChanged, which sets skipDelay back
        // to 0 while currentIndex is below posts.size(), so auto-scroll is off after returning.
        seekBar.setProgress(0);
    }

    /**
     * Sends a follow for user_id with the API key; the reply is only logged, and the followed
     * state of the posts is not changed here.
     */
    public void followUser(final String user_id) {
        String endpoint = preferences.getServerIp() + "/put_follow";
        StringRequest postRequest = new StringRequest(Request.Method.POST, endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            Boolean error = obj.getBoolean("error");
                            if (error) {
                                Log.e(TAG, "error: true  " + obj.getJSONObject("error").getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "json parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response + "  error:  " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", preferences.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("follow_receiver_id", user_id);
                Log.e(TAG, "Params: " + params.toString());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Reverse-geocodes the location to a single address and stores its locality, admin area and
     * country name, which later feed requests send as city, state and country. If no address comes
     * back, nothing is stored.
     */
    @Override
    public void onLocationGeocoded(Location location) {
        if (location != null) {
            this.location = location;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            geocoder = new Geocoder(this);
            try {
                // A Geocoder I/O failure is caught below and leaves the stored city, state and
                // country unchanged.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                Log.e("Public Activity", "lang code " + addresses.get(0).getPremises());
                preferences.setLocationState(state);
                preferences.setLocationCountry(country);
                preferences.setLocationCity(city);
                // The first time a geocoded location is stored, the install is registered again so
                // the server receives the real state and country.
                if (!preferences.isNewDownloadWithLocation()) {
                    postNewDownload();
                    preferences.setNewDownloadWithLocation(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("locationEnabled", "latlng" + latLng);
        }
    }

    /**
     * Sends a like for the post id and owner id; on success the post at position takes the
     * server's liked value, and the adapter is not notified here.
     */
    public void likePost(String id, final String user_id, final int position) {
        String endpoint = preferences.getServerIp() + "/add_like";
        StringRequest postRequest = new StringRequest(Request.Method.POST, endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            Boolean error = obj.getBoolean("error");
                            if (!error) {
                                // position indexes the shared posts list, so it has to match the
                                // adapter position at the time of the tap.
                                posts.get(position).setLiked(obj.getBoolean("liked"));
                            } else {
                                Log.e(TAG, "error: true  " + obj.getJSONObject("error").getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "json parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response + "  error:  " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", preferences.getApiKey());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", id);
                params.put("post_owner_id", user_id);
                Log.e(TAG, "Params: " + params.toString());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Registers the click listener again on every call, so both showing and hiding refresh it. A
     * tap on the text opens the video editor after 200 ms for logged-in users who have storage
     * permission, and otherwise asks for storage and camera permissions.
     */
    public void showFirstVideoHint(Boolean toShow) {
        firstVideoTextLayout = findViewById(R.id.first_video_text);
        firstVideoTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasStoragePermission()) {
                            if (!preferences.isLoggedIn()) {
                                Toast.makeText(getApplicationContext(), "Login to post", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(PublicActivity.this, MainActivity.class);
                                intent.putExtra("fromApp", true);
                                startActivity(intent);
                            }
                        } else {
                            exitToast = Toast.makeText(getApplicationContext(), "No Permission", Toast.LENGTH_LONG);
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.rootlayout));
                            TextView text = (TextView) layout.findViewById(R.id.toastText);
                            text.setText("No Permission");
                            exitToast.setView(layout);
                            exitToast.show();
                            permissionList = new ArrayList<>();
                            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            permissionList.add(Manifest.permission.CAMERA);
                            permissionHelper.requestPermissions(permissionList, "", 1);
                        }
                    }
                }, 200);
            }
        });
        if (toShow) {
            firstVideoTextLayout.setVisibility(View.VISIBLE);
            showDoubleTapHint(false);
            showTapFollowHint(false);
            showSwipeMoreHint(false);
            showSlideHint(false);
            firstVideoHintShown = true;
        } else {
            firstVideoTextLayout.setVisibility(View.GONE);
            // Hiding this hint sets slideHintShown, so the slide area's next tap counts as
            // acknowledging the slide hint even if that hint was never shown.
            slideHintShown = true;
            firstVideoHintShown = false;
        }
    }

    /**
     * Appends every post in the "posts" array to the shared list, each with its author and a
     * comment list, and notifies the adapter once at the end. The empty view is shown only for an
     * empty first page, and any non-empty page hides it. A missing or mistyped field ends parsing
     * at that post.
     */
    private void parsePosts(String response, int page) {
        try {
            Log.e("GetEveryonePosts", response);
            JSONObject obj = new JSONObject(response);
            JSONArray postsJson = obj.getJSONArray("posts");
            if (postsJson.length() == 0 && page == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            for (int i = 0; i < postsJson.length(); i++) {
                Post post = new Post();
                post.setPostId(postsJson.getJSONObject(i).getString("post_id"));
                post.setDescription(postsJson.getJSONObject(i).getString("description"));
                post.setCreatedAt(postsJson.getJSONObject(i).getString("created_at"));
                post.setLiked(postsJson.getJSONObject(i).getBoolean("liked"));
                post.setFollowed(postsJson.getJSONObject(i).getBoolean("followed"));
                post.setUrl(postsJson.getJSONObject(i).getString("url"));
                post.setLikeCount(postsJson.getJSONObject(i).getString("likes"));
                post.setSeenCount(postsJson.getJSONObject(i).getString("seen_count"));
                post.setCommentCount(postsJson.getJSONObject(i).getString("comment_count"));
                post.setType(postsJson.getJSONObject(i).getString("type"));
                post.setKey(postsJson.getJSONObject(i).getString("key"));
                post.setRatio(postsJson.getJSONObject(i).getString("ratio"));
                Author author = new Author();
                author.setId(postsJson.getJSONObject(i).getString("user_id"));
                author.setName(postsJson.getJSONObject(i).getString("user_name"));
                author.setImage(postsJson.getJSONObject(i).getString("user_image"));
                post.setUser(author);
                JSONArray commentsArray = postsJson.getJSONObject(i).getJSONArray("comments");
                ArrayList<Comment> comments = new ArrayList<>();
                // The first comment is always the post's description, under the poster's name,
                // followed by the server's comments in array order.
                Comment commentObj = new Comment();
                commentObj.setText(postsJson.getJSONObject(i).getString("description"));
                Author authorObj = new Author();
                authorObj.setName(postsJson.getJSONObject(i).getString("user_name"));
                commentObj.setUser(authorObj);
                comments.add(commentObj);
                for (int j = 0; j < commentsArray.length(); j++) {
                    commentObj = new Comment();
                    commentObj.setText(commentsArray.getJSONObject(j).getString("comment"));
                    authorObj = new Author();
                    authorObj.setName(commentsArray.getJSONObject(j).getString("name"));
                    commentObj.setUser(authorObj);
                    comments.add(commentObj);
                }
                post.setComments(comments);
                posts.add(post);
            }
            Log.e("GetEveryonePostsCount", String.valueOf(posts.size()));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Shows the follow hint by pulsing the profile area with the double_tap animation, hiding the
     * other hints first; hiding only clears the overlay and the flag.
     */
    public void showTapFollowHint(Boolean toShow) {
        tapFollowLayout = findViewById(R.id.tap_follow);
        profileDetailLayout = findViewById(R.id.profile_detail);
        if (toShow) {
            showDoubleTapHint(false);
            showSwipeMoreHint(false);
            showSlideHint(false);
            showFirstVideoHint(false);
            followHintShown = true;
            tapFollowLayout.setVisibility(View.VISIBLE);
            hintAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.double_tap);
            profileDetailLayout.startAnimation(hintAnimation);
        } else {
            followHintShown = false;
            tapFollowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionPartiallyGranted(int requestCode, ArrayList<String> deniedPermissions) {
        Log.i("PERMISSION PARTIALLY", "GRANTED");
    }

    /**
     * Keeps the newest non-null location; locationFixed only records that one has arrived.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            this.location = location;
            if (!locationFixed) {
                locationFixed = true;
            }

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * Pulses the heart view with the double_tap animation; hiding also sets the heart to GONE, so
     * showing again makes only the layout visible and the heart stays hidden.
     */
    public void showDoubleTapHint(Boolean toShow) {
        doubleTapLikeView = findViewById(R.id.double_tap_like);
        doubleTapLayout = findViewById(R.id.double_tap);
        if (toShow) {
            showTapFollowHint(false);
            showSwipeMoreHint(false);
            showSlideHint(false);
            showFirstVideoHint(false);
            doubleTapShown = true;
            doubleTapLayout.setVisibility(View.VISIBLE);
            hintAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.double_tap);
            doubleTapLikeView.startAnimation(hintAnimation);
        } else {
            doubleTapShown = false;
            doubleTapLayout.setVisibility(View.GONE);
            doubleTapLikeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the slide overlay and pulses its touch area; once the slide area is tapped while this
     * is visible, the next hint in loadUserProfile's order comes up.
     */
    public void showSlideHint(Boolean toShow) {
        slideTouchLayout = findViewById(R.id.slide_touch);
        slideInfoLayout = findViewById(R.id.slide_info);
        if (toShow) {
            showDoubleTapHint(false);
            showTapFollowHint(false);
            showSwipeMoreHint(false);
            showFirstVideoHint(false);
            slideInfoLayout.setVisibility(View.VISIBLE);
            slideTouchLayout.setVisibility(View.VISIBLE);
            hintAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.double_tap);
            slideTouchLayout.startAnimation(hintAnimation);
            slideHintShown = true;
        } else {
            slideInfoLayout.setVisibility(View.GONE);
            slideTouchLayout.setVisibility(View.GONE);
            slideHintShown = false;
        }
    }
}
