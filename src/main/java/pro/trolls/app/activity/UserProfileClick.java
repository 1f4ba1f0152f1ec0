/*
 * Shows a full-screen, vertically paged feed of posts fetched page by page from the server, with
 * an optional timed auto-scroll driven by a vertical seek bar. onCreate binds the views, builds
 * the auto-scroll runnable and the seek bar listener, then calls setupFeed, which wires the
 * adapter and requests page 1. loadEveryonePosts (signed in) or loadPopularPosts (guest) send
 * Volley POSTs, and parsePosts appends each response to the posts list the adapter shows; further
 * pages come from the endless scroll listener, and likes go through addLike. The Handler, mode and
 * delay fields are shared by the runnable, the seek bar listener, onPause and onResume.
 */
package pro.trolls.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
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
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.PermissionHelper;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.utils.VerticalSeekBar;
import pro.trolls.app.view.PopupManager;

public class UserProfileClick extends AppCompatActivity implements PermissionHelper.OtpListener {
    /**
     * Log tag used by addLike; the other methods log under their own literal tags.
     */
    private static String TAG = UserProfileClick.class.getSimpleName();
    PublicAdapter adapter;
    SessionManager session;
    ImageView backButton;
    Toast toast;
    CircleImageView createButton;
    CircleImageView drawerButton;
    Handler handler;
    Runnable autoScroller;
    /**
     * mode is the auto-scroll speed, where 0 means off and 1 to 3 are the seek bar bands; delay is
     * the wait in milliseconds before the runnable next fires.
     */
    int delay, mode;
    Container feedContainer;
    /**
     * Index the feed scrolls to once setupFeed has attached the adapter; it is read only at that
     * point.
     */
    public int position;
    /**
     * Last adapter position reported through onItemBound, used as the target when the seek bar
     * switches to mode 2 or 3.
     */
    int savedPosition;
    PermissionHelper permissionHelper;
    AmazonS3 s3Client;
    /**
     * Shared list backing the adapter; parsePosts appends to it, addLike updates entries by index,
     * and the auto-scroller reads post types from it.
     */
    ArrayList<Post> posts;
    LinearLayoutManager layoutManager;
    /**
     * Index of the post the auto-scroller is about to move to, that is the first visible position
     * plus one.
     */
    int currentIndex=1;
    LinearLayout emptyView;
    VerticalSeekBar seekBar;

    /**
     * Runtime permissions requested once in onCreate through permissionHelper.
     */
    ArrayList<String> permissions =
            new ArrayList<String>();

    /**
     * Needs layoutManager and session set before it runs, which is why onCreate calls it only
     * after creating both.
     */
    private void setupFeed() {
        feedContainer.setLayoutManager(layoutManager);
        posts = new ArrayList<>();
        // The adapter keeps a reference to posts, so every later append by parsePosts shows up
        // after notifyDataSetChanged.
        adapter = new PublicAdapter(this, posts, new LikeListener() {
            @Override
            public void onLike(String post_id , String post_owner_id , int position, boolean Like) {
                addLike(post_id , post_owner_id , position );
            }
        });
        layoutManager.findFirstVisibleItemPosition();
        adapter.setActionListener(new PublicAdapter.ActionListener() {
            @Override
            public void onMoreClick(View v, int position, final String id , String id2, PlayerView player, String videoUrl, String type, String key_video) {

            }

            @Override
            public void onCommentsClick(View v, int position , String postId , String post_owner_id) {
                // Opens the comments screen for the tapped post, passing the vertical on-screen
                // position of the tapped view as the start point of its animation.
                Intent intent = new Intent(UserProfileClick.this, CommentsActivity.class);
                intent.putExtra("post_id", postId);
                final int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                intent.putExtra("arg_drawing_start_location", startingLocation[1]);
                startActivity(intent);
            }

            @Override
            public void onProfileClick(View v, String owner_id) {
                // Guests get a custom toast instead of the profile screen; the toast view is
                // inflated from custom_toast each time.
                if(session.isLoggedIn()){
                    Intent intent = new Intent(UserProfileClick.this, UserProfileSmallActivity.class);
                    intent.putExtra("user_id", owner_id);
                    final int[] startingLocation = new int[2];
                    v.getLocationOnScreen(startingLocation);
                    intent.putExtra("arg_drawing_start_location", startingLocation[1]);
                    startActivity(intent);
                }else {
                    toast = Toast.makeText(getApplicationContext(), "Login to view profile", Toast.LENGTH_LONG);
                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.custom_toast,(ViewGroup)  findViewById(R.id.rootlayout));
                    TextView text = (TextView) view.findViewById(R.id.toastText);
                    text.setText("Login to view profile");
                    toast.setView(view);
                    toast.show();
                }
            }

            @Override
            public void onControlsHidden(Boolean b) {
                // INVISIBLE, not GONE, so the seek bar keeps its place in the layout while the
                // player controls are hidden.
                if(b){
                    seekBar.setVisibility(View.INVISIBLE);
                }else {
                    seekBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemBound(int positon) {
                // Keeps the most recently bound position so a later speed change can return the
                // feed to it.
                savedPosition=positon;
            }

            @Override
            public void onFollowClick(String seenCount) {
            }

        });
        feedContainer.setAdapter(adapter);
        feedContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Forwards every scroll step to the PopupManager singleton.
                PopupManager.getInstance().onScrolled(recyclerView, dx, dy);
            }
        });
        feedContainer.setItemAnimator(new FeedItemAnimator());
        feedContainer.setCacheManager(adapter);

        // Snaps scrolling to one item at a time, so both manual flings and the auto-scroller
        // settle on a single post.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(feedContainer);
        feedContainer.getLayoutManager().scrollToPosition(position);

        feedContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Pages are loaded one ahead: when the listener reports page i, page i+1 is requested from
        // the same endpoint the first page came from, chosen again by login state.
        feedContainer.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int i, int totalItemCount) {
                Log.e("NearbyActivity","page: "+ i);
                if(session.isLoggedIn()){
                    loadEveryonePosts(i+1);
                }
                else {
                    loadPopularPosts(i+1);;
                }
            }
        });
        // Page 1 is requested here; the endless listener only asks for page 2 and beyond.
        if(session.isLoggedIn()){
            loadEveryonePosts(1);
        }
        else {
            loadPopularPosts(1);
        }
    }


    /**
     * Signed-in feed: a POST with the page number in the form body and the session API key in the
     * Authorization header.
     */
    private void loadEveryonePosts(final int page){
        Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
        // The cached entry is looked up before the request is sent, so the error handler works
        // with whatever was stored at that moment.
        Cache.Entry entry = cache.get(session.getServerIp() + "/get_everyone_posts");

        StringRequest jsArrayRequest = new StringRequest(Request.Method.POST, session.getServerIp()+"/get_everyone_posts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parsePosts(response,page);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response=error.networkResponse;
                // networkResponse is null when no response arrived at all, so the log then shows
                // "code: null".
                Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " +response);
                // On a network failure of the first page the cached response is parsed as if it
                // were that page. The empty view is shown only when nothing is cached.
                if (entry != null) {
                    try {
                        // Only the first page falls back to cached data; for a later page a failed
                        // request is logged and nothing is added.
                        String data = new String(entry.data, "UTF-8");
                        if (page == 1) {
                            parsePosts(data,page);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", session.getApiKey());
                Log.e("params", headers.keySet().toString());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(page));

                Log.e("params", params.toString());
                return params;

            }

        };

// Adding request to request queue
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(jsArrayRequest);
    }

    /**
     * Guest feed: the same paging and cache fallback as loadEveryonePosts, but against
     * get_popular_posts and without an Authorization header.
     */
    private void loadPopularPosts(final int page){
        Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(session.getServerIp() + "/get_popular_posts");

        StringRequest jsArrayRequest = new StringRequest(Request.Method.POST, session.getServerIp()+"/get_popular_posts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parsePosts(response,page);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response=error.networkResponse;
                Log.e("PlaceActi", "Volley error: " + error.getMessage() + ", code: " +response);
                // Same fallback as the signed-in feed: cached data is parsed only for page 1, and
                // the empty view is shown when no entry exists.
                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        if (page == 1) {
                            parsePosts(data,page);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(page));

                Log.e("params", params.toString());
                return params;

            }
        };
// Adding request to request queue
        jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        MyApplication.getInstance().addToRequestQueue(jsArrayRequest);
    }

    /**
     * Builds a Cognito caching credentials provider for the AP_SOUTH_1 region and hands it to
     * setupS3Client; onCreate calls this before initTransferUtility, which reads s3Client.
     */
    public void initCredentials() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "ap-south-1:YOUR_IDENTITY_POOL_ID",
                Regions.AP_SOUTH_1
        );
        setupS3Client(credentialsProvider);
    }

    /**
     * Depends on s3Client already being set by initCredentials.
     */
    public void initTransferUtility() {
        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());
    }


    @Override
    public void onPermissionGranted(int requestCode) {
        Log.i("PERMISSION" , "GRANTED");
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        Log.i("PERMISSION" , "DENIED");
    }

    @Override
    public void onPermissionNeverAskAgain(int requestCode) {
        Log.i("PERMISSION" , "NEVER ASK AGAIN");
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handles the Matisse picker result under request code 1111 when the user confirmed a
        // selection; only the first picked item is used.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            Uri uri = (Uri) com.zhihu.matisse.Matisse.obtainResult(data).get(0);
            String type= getContentResolver().getType(uri);
            // The first five characters of the MIME type distinguish the media kind, e.g.
            // "video/mp4" gives "video" and "image/jpeg" gives "image"; PublishActivity receives
            // this as "type".
            String m_type=type.substring(0,5);
            Log.e("SampleActivity", "type: " + m_type.substring(0, 5));
            // Guests are shown a custom toast and no publish screen is opened.
            if(!(session.isLoggedIn())){
                toast = Toast.makeText(getApplicationContext(), "Login to post", Toast.LENGTH_LONG);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.custom_toast,(ViewGroup)  findViewById(R.id.rootlayout));
                TextView text = (TextView) view.findViewById(R.id.toastText);
                text.setText("Login to post");
                toast.setView(view);
                toast.show();
            } else{
                Intent intent = new Intent(this, PublishActivity.class);
                // Passes both the file path and the content URI of the picked item to the publish
                // screen.
                intent.putExtra("path_video",com.zhihu.matisse.Matisse.obtainPathResult(data).get(0).toString());
                intent.putExtra("uri",com.zhihu.matisse.Matisse.obtainResult(data).get(0).toString());
                intent.putExtra("type",m_type);
                startActivity(intent);
            }
        }
        // Called for every result, including other request codes and cancelled picks.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen window flags are set before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_click);
        backButton=(ImageView)findViewById(R.id.backPress);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Created before setupFeed, which reads login state to choose the feed endpoint.
        session = new SessionManager(this);
        feedContainer = findViewById(R.id.rvFeed);
        createButton=findViewById(R.id.btnCreate);
        drawerButton=findViewById(R.id.btnDrawer);
        emptyView= (LinearLayout) findViewById(R.id.empty);
        seekBar=(VerticalSeekBar) findViewById(R.id.seekBar1);
        // The launching intent is read into a local here and not used further in this method.
        Intent intent = getIntent();
        handler = new Handler();
        try {
            // Scrolls to the next post, waiting longer on videos; the delay depends on the speed mode
            autoScroller = new Runnable() {
                @Override
                public void run() {
                    // Each mode sets delay from the type of the next post, e.g. in mode 1 with
                    // first visible position 3, currentIndex becomes 4 and a video there gives
                    // 17000 ms; a type other than image or video keeps the previous delay.
                    if (mode== 1) {
                        currentIndex=layoutManager.findFirstVisibleItemPosition()+1;
                        // Removing pending callbacks first means only one copy of the runnable is
                        // ever queued on the handler.
                        handler.removeCallbacks(autoScroller);
                        if(currentIndex < posts.size()) {
                            if (posts.get(currentIndex).getType().equals("image")) {
                                delay = 6500;
                            } else if(posts.get(currentIndex).getType().equals("video")){
                                delay = 17000;
                            }
                        }
                    }
                    else if (mode == 2) {
                        currentIndex =layoutManager.findFirstVisibleItemPosition()+1;
                        handler.removeCallbacks(autoScroller);
                        if(currentIndex<posts.size()) {
                            if (posts.get(currentIndex).getType().equals("image")) {
                                delay = 4000;
                            } else if(posts.get(currentIndex).getType().equals("video")){
                                delay = 12000;
                            }
                        }
                    } else if (mode==3){
                        currentIndex =layoutManager.findFirstVisibleItemPosition()+1;
                        handler.removeCallbacks(autoScroller);
                        if(currentIndex<posts.size()) {
                            if (posts.get(currentIndex).getType().equals("image")) {
                                delay = 3000;
                            } else if(posts.get(currentIndex).getType().equals("video")){
                                delay = 6000;
                            }
                        }
                    }
                    // Once currentIndex reaches the end of posts the runnable stops rescheduling
                    // itself, so auto-scroll ends at the last loaded post until the seek bar
                    // starts it again.
                    if(currentIndex<posts.size()) {
                        handler.postDelayed(this, delay);
                        // Scrolls by one container height right away and schedules the next step
                        // after delay, so the wait applies while the new post is on screen.
                        feedContainer.smoothScrollBy(0, feedContainer.getHeight());
                    }
                }
            };
            // Auto-scroll starts off: mode is 0 and nothing is posted until the seek bar moves.
            delay=0;
            // The seek bar position selects the auto-scroll mode: off, then three speeds
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.e("PublicActivity", String.valueOf(progress));
                    // Bands are progress below 20 (off), 21 to 39 (mode 1), 41 to 69 (mode 2) and
                    // above 70 (mode 3); values of exactly 20, 40 or 70 fall in no band, and the
                    // mode check keeps repeated events inside one band from restarting the timer.
                    if(progress<20&&mode!=0){
                        handler.removeCallbacks(autoScroller);
                        delay=0;
                        mode=0;
                    }
                    else if(progress>20&&progress<40&&mode!=1){
                        handler.removeCallbacks(autoScroller);
                        currentIndex=layoutManager.findFirstVisibleItemPosition()+1;
                        if(currentIndex<posts.size()) {
                            if (posts.get(currentIndex).getType().equals("image")) {
                                // Both types get 0 here, so entering mode 1 scrolls immediately;
                                // the runnable then picks the mode 1 delays for later steps.
                                delay = 0;
                            } else if(posts.get(currentIndex).getType().equals("video")){
                                delay = 0;
                            }
                        }
                        mode=1;
                        handler.postDelayed(autoScroller, delay);
                    } else if(progress>40&&progress<70&&mode!=2){
                        // Returns the feed to the last bound post before restarting the timer;
                        // this branch reuses currentIndex from the previous computation instead of
                        // recomputing it.
                        feedContainer.smoothScrollToPosition(savedPosition);
                        handler.removeCallbacks(autoScroller);
                        if(currentIndex<posts.size()) {
                            if (posts.get(currentIndex).getType().equals("image")) {
                                delay = 4000;
                            } else if(posts.get(currentIndex).getType().equals("video")){
                                delay = 12000;
                            }
                        }
                        mode=2;
                        handler.postDelayed(autoScroller, delay);
                    } else if(progress>70&&mode!=3){
                        // Mode 3 first waits 3000 ms on an image or 7000 ms on a video; after that
                        // the runnable's own mode 3 values, 3000 and 6000, take over.
                        feedContainer.smoothScrollToPosition(savedPosition);
                        handler.removeCallbacks(autoScroller);
                        currentIndex=layoutManager.findFirstVisibleItemPosition()+1;
                        if(currentIndex<posts.size()) {
                            if (posts.get(currentIndex).getType().equals("image")) {
                                delay = 3000;
                            } else if (posts.get(currentIndex).getType().equals("video")) {
                                delay = 7000;
                            }
                        }
                        mode=3;
                        handler.postDelayed(autoScroller, delay);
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
        // Must be assigned before setupFeed; the runnable and seek bar listener above read it only
        // later, when they run.
        layoutManager=new LinearLayoutManager(this);
        setupFeed();
        // Clears the openedFromPublic flag on BaseDrawerActivity so it is consumed once.
        if(BaseDrawerActivity.openedFromPublic){
            Log.e("GroupActivity", "Intent From Base");
            BaseDrawerActivity.openedFromPublic=false;
        }
        try{
            permissionHelper=new PermissionHelper(this);
        }
        catch (Exception e){

        }
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        // Asks for all seven permissions in one request with request code 1; the answer arrives
        // through onRequestPermissionsResult.
        permissionHelper.requestPermissions(permissions, "Need GPS permission for getting your location", 1);
        initCredentials();
        initTransferUtility();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any queued auto-scroll while the activity is not visible; mode itself is left
        // unchanged here.
        handler.removeCallbacks(autoScroller);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to the helper, which then calls one of the listener methods of
        // this class.
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resetting the seek bar to 0 puts progress in the off band, so if a speed was selected
        // the listener sets mode back to 0 and auto-scroll has to be chosen again after returning.
        seekBar.setProgress(0);


    }


    /**
     * Sends a like toggle for a post; position is the index in posts whose liked flag is updated
     * from the server's "liked" field.
     */
    public void addLike(final String postId, final String postOwnerId , final int position ) {

        String url = session.getServerIp() + "/add_like";


        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response: " + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    // The update is made only when the response's "error" field is false; a
                    // response that cannot be parsed is logged and the list is left as it was.
                    if(!obj.getBoolean("error")){
                            posts.get(position).setLiked(obj.getBoolean("liked"));

                    }
                    else {
                        Log.e(TAG , "error: true" +"  " + obj.getJSONObject("error").getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "json parsing error: " + e.getMessage());

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response=error.networkResponse;
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " +response+ "  error:  "+error.toString());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", session.getApiKey());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", postId);
                params.put("post_owner_id", postOwnerId);

                Log.e(TAG, "Params: " + params.toString());
                return params;
            }

        };
        // Same retry settings as the feed requests: 0 ms initial timeout, one retry, multiplier 1.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);


    }
    /**
     * Turns one JSON page into Post objects, each with its Author and a short comment list, and
     * appends them to posts.
     */
    private void parsePosts(String response,int page)
    {
        try {

            Log.e("GetEveryonePosts", response);
            JSONObject obj = new JSONObject(response);
            JSONArray itemArray= obj.getJSONArray("posts");
            // Only an empty first page shows the empty view; any later page, even an empty one,
            // hides it.
            if(itemArray.length()==0&&page==1){
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
            }
            // Parsed posts are appended to the shared list the adapter shows. Pages are never
            // cleared, so parsing the same page twice adds duplicates.
            for (int i = 0; i < itemArray.length(); i++){
                Post posts_model= new Post();
                // Every listed field is read with a throwing getter, so a post missing any key
                // ends parsing; posts already appended stay in the list, but notifyDataSetChanged
                // is then skipped.
                posts_model.setPostId(itemArray.getJSONObject(i).getString("post_id"));
                posts_model.setDescription(itemArray.getJSONObject(i).getString("description"));
                posts_model.setCreatedAt(itemArray.getJSONObject(i).getString("created_at"));
                posts_model.setLiked(itemArray.getJSONObject(i).getBoolean("liked"));
                posts_model.setUrl(itemArray.getJSONObject(i).getString("url"));
                posts_model.setLikeCount(itemArray.getJSONObject(i).getString("likes"));
                posts_model.setSeenCount(itemArray.getJSONObject(i).getString("seen_count"));
                posts_model.setCommentCount(itemArray.getJSONObject(i).getString("comment_count"));
                posts_model.setType(itemArray.getJSONObject(i).getString("type"));
                posts_model.setKey(itemArray.getJSONObject(i).getString("key_video"));
                Author user_model= new Author();
                user_model.setId(itemArray.getJSONObject(i).getString("user_id"));
                user_model.setName(itemArray.getJSONObject(i).getString("user_name"));
                user_model.setImage(itemArray.getJSONObject(i).getString("user_image"));
                posts_model.setUser(user_model);
                JSONArray comments= itemArray.getJSONObject(i).getJSONArray("comments");
                ArrayList<Comment> comment_small_model= new ArrayList<>();
                // The first entry of each comment list is built from the post's own description
                // and owner name, followed by the server comments in the order given.
                Comment comment=new Comment();
                comment.setText(itemArray.getJSONObject(i).getString("description"));
                Author author=new Author();
                author.setName(itemArray.getJSONObject(i).getString("user_name"));
                comment.setUser(author);
                comment_small_model.add(comment);
                for(int j=0;j<comments.length();j++){
                    Comment small_comment=new Comment();
                    small_comment.setText(comments.getJSONObject(j).getString("comment"));
                    Author small_author=new Author();
                    small_author.setName(comments.getJSONObject(j).getString("name"));
                    small_comment.setUser(small_author);
                    comment_small_model.add(small_comment);
                }
                posts_model.setComments(comment_small_model);
                posts.add(posts_model);
            }
            Log.e("GetEveryonePostsCount", String.valueOf(posts.size()));
            // Refreshes the whole list after the full page has been appended.
            adapter.notifyDataSetChanged();
        } catch (Exception je) {
            Log.d("Exception", je.toString());
        }
    }
    @Override
    public void onPermissionPartiallyGranted(int requestCode , ArrayList<String> grantedPermissions)
    {
        Log.i("PERMISSION PARTIALLY" , "GRANTED");
    }


    /**
     * Builds the S3 client from the given credentials provider and fixes its region to AP_SOUTH_1,
     * the same region used for the Cognito provider.
     */
    public void setupS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }
}
