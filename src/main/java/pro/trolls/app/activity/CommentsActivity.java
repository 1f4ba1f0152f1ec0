/*
 * Shows the comments of one post, loads them page by page from the server and posts new ones.
 * onCreate reads post_id, builds the list and adapter over the shared comments ArrayList, requests
 * page 1 and waits for the first pre-draw to run the scale-in entrance. Loading and sending both
 * queue Volley requests through MyApplication, and their callbacks append to that same list and
 * notify the adapter. If page 1 fails to load, the cached body stored for the get_comments URL is
 * parsed instead. Closing slides the content off screen before the activity finishes.
 */
package pro.trolls.app.activity;

import androidx.core.view.ViewCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.feed.data.model.Author;
import social.feed.data.model.Comment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.trolls.app.R;
import pro.trolls.app.adapter.CommentsAdapter;
import pro.trolls.app.utils.DisplayUtils;
import pro.trolls.app.utils.EndlessScrollListener;
import pro.trolls.app.utils.LikeListener;
import pro.trolls.app.utils.MyApplication;
import pro.trolls.app.utils.SessionManager;
import pro.trolls.app.view.SendCommentButton;

public class CommentsActivity extends BaseActivity implements SendCommentButton.OnSendClickListener {

    @BindView(R.id.contentRoot)
    LinearLayout contentRoot;
    @BindView(R.id.rvComments)
    RecyclerView rvComments;
    @BindView(R.id.llAddComment)
    LinearLayout llAddComment;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.btnSendComment)
    SendCommentButton btnSendComment;
    @BindView(R.id.commentsClose)
    ImageButton commentsClose;
    @BindView(R.id.empty_comment)
    TextView empty_comment;
    String postId;
    SessionManager session;
    private CommentsAdapter adapter;
    /**
     * Pivot Y for the entrance scale, taken from the launching intent; it defaults to 0, the top
     * edge.
     */
    private int drawingStartLocation;
    private LikeListener authManager;
    ArrayList<Comment> comments;

    /**
     * Posts the trimmed text of etComment with postId to the add_comment endpoint; on a successful
     * reply it appends the returned comment to the list.
     */
    private void isNetworkConnected() {
        // Captured once as final, so getParams and the error handler both use the text as it was
        // at send time, even after the field has been cleared.
        final String comment_text = etComment.getText().toString().trim();
        final SessionManager sessionManager = new SessionManager(getApplicationContext());
        String apiURL = sessionManager.getServerIp() + "/add_comment";
        Log.e("", "endpoint: " + apiURL);
        Request<String> strReq = new StringRequest(Request.Method.POST,
                apiURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("demo", "response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject comment = jObj.getJSONObject("comment");
                        // The input is cleared only once the reply reports no error and carries a
                        // comment object.
                        etComment.setText("");
                        // Parsing json object response
                        Comment c = new Comment();
                        c.setText(comment.getString("comment"));
                        c.setCommentId(comment.getString("comment_id"));
                        // Make author object
                        Author a = new Author();
                        // The author id comes from the local session, while name and image come
                        // from the reply.
                        a.setId(sessionManager.getUserId());
                        a.setName(comment.getString("name"));
                        a.setImage(comment.getString("image"));
                        c.setUser(a);
                        // New comments go to the end of the list, after all loaded pages.
                        comments.add(c);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Error in getting json
                        String errorMsg = jObj.getString("message");
                        Log.e("CommentActivity", errorMsg);
                    }
                } catch (JSONException e) {
                    Log.e("demo", "json parsing error: " + e.getMessage());

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse can be null when no HTTP response arrived, for example on a
                // timeout; it is only logged.
                NetworkResponse networkResponse = error.networkResponse;
                Log.e("demo", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // Puts the captured text back so the user can send it again.
                etComment.setText(comment_text);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", new SessionManager(getApplicationContext()).getApiKey());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", postId);
                params.put("comment", comment_text);
                Log.e("", "Params: " + params.toString());
                return params;
            }
        };

        // Initial timeout of 0 ms, at most one retry, and a multiplier of 1.0, so the timeout
        // stays 0 on the retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(0, 1, 1.0f);
        strReq.setRetryPolicy(policy);

        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(strReq);

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // The user_id value is read and thrown away; getExtras() must still be non-null, or this
        // line throws.
        getIntent().getExtras().getString("user_id");
        session = new SessionManager(getApplicationContext());
        commentsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits 400 ms, then runs the animated back handling below.
                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 400);
            }
        });
        // The list has to exist before setupCommentList passes it to the adapter; the adapter and
        // every callback work on this one instance.
        comments = new ArrayList<>();
        postId = getIntent().getStringExtra("post_id");
        setupCommentList();
        setupSendButton();
        // Pages are numbered from 1, and only page 1 may fall back to the cache.
        loadComments(1);
        getToolbar().setVisibility(View.GONE);
        drawingStartLocation = getIntent().getIntExtra("arg_drawing_start_location", 0);

        // Runs only on a fresh start; after recreation the content appears without the entrance
        // animation.
        if (savedInstanceState == null) {
            contentRoot.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so the entrance runs once, at the first
                            // pre-draw, when contentRoot has its size; returning true lets that
                            // frame draw.
                            contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                            animateEntrance();
                            return true;
                        }
                    });
        }
	}

    /**
     * Refreshes the adapter, then slides the input bar from the 200 px offset set in
     * animateEntrance back to 0 over 200 ms.
     */
    private void showAddCommentBox() {
        adapter.refresh();
        llAddComment.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
    }

    private void setupCommentList() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvComments.setLayoutManager(linearLayoutManager);
        rvComments.setHasFixedSize(true);
        adapter = new CommentsAdapter(this, comments, authManager);
        rvComments.setAdapter(adapter);
        rvComments.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvComments.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Dragging the list tells the adapter setAnimationEnded(true).
                    adapter.setAnimationEnded(true);
                }
            }
        });
        rvComments.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.e("NearbyActivity", "page: " + page);
                // Asks for the page after the one reported, so a reported page 1 requests page 2,
                // which follows the page 1 loaded in onCreate.
                loadComments(page + 1);
            }
        });
    }

    private void setupSendButton() {
        btnSendComment.setOnSendClickListener(this);
    }

    /**
     * Sends only non-empty text: the adapter is prepared and the request queued, and the button is
     * set to state 1 right away, before any reply arrives.
     */
    @Override
    public void onSendClickListener(View v) {
        if (validateComment()) {
            adapter.onCommentSend();
            adapter.setAnimationEnded(false);
            adapter.setUseStartDelay(false);
            isNetworkConnected();
            btnSendComment.setCurrentState(1);
        }
    }

    /**
     * The content starts at 10% of its height around drawingStartLocation and grows to full height
     * over 200 ms, speeding up as it goes. For example, a pivot of 300 makes it open out from a
     * thin band at y = 300. The toolbar has no elevation during the animation and gets 8 dp once
     * it ends, when the input bar slides in.
     */
    private void animateEntrance() {
        ViewCompat.setElevation(getToolbar(), 0);
        contentRoot.setScaleY(0.1f);
        contentRoot.setPivotY(drawingStartLocation);
        // Keeps the input bar 200 px below its place until showAddCommentBox moves it back.
        llAddComment.setTranslationY(200);
        contentRoot.animate()
                .scaleY(1)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewCompat.setElevation(getToolbar(), DisplayUtils.dpToPx(8));
                        showAddCommentBox();
                    }
                })
                .start();
    }

    /**
     * Only zero-length text is rejected, with a shake of the send button; text made only of spaces
     * passes and is then sent trimmed to an empty string.
     */
    private boolean validateComment() {
        if (TextUtils.isEmpty(etComment.getText())) {
            btnSendComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
            return false;
        }
        return true;
    }

    /**
     * Slides the content down by the screen height over 200 ms; the real back handling runs only
     * when the animation ends, with no window transition.
     */
    @Override
    public void onBackPressed() {
        ViewCompat.setElevation(getToolbar(), 0);
        contentRoot.animate()
                .translationY(DisplayUtils.getScreenHeight(this))
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        CommentsActivity.super.onBackPressed();
                        overridePendingTransition(0, 0);
                    }
                })
                .start();


    }

    /**
     * Requests one page of comments for postId and appends the results to the shared list, so
     * pages pile up in the order their replies arrive.
     */
    private void loadComments(int page) {
        String apiURL = session.getServerIp() + "/get_comments";
        // The cache entry is looked up before sending and keyed by the URL alone, so it does not
        // depend on the post or page requested.
        final Cache.Entry cacheEntry = MyApplication.getInstance().getRequestQueue().getCache().get(apiURL);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONArray feedArray = jObj.getJSONArray("comments");
                        for (int i = 0; i < feedArray.length(); i++) {
                            JSONObject comment = (JSONObject) feedArray.get(i);
                            // Parsing json object response
                            Comment c = new Comment();
                            c.setText(comment.getString("comment"));
                            c.setCommentId(comment.getString("comment_id"));
                            // Make author object
                            Author a = new Author();
                            a.setId(comment.getString("user_id"));
                            a.setName(comment.getString("name"));
                            a.setImage(comment.getString("image"));
                            c.setUser(a);
                            comments.add(c);
                        }
                        // The empty notice is shown only if the whole list is still empty after
                        // this page, for example when page 1 returns an empty array.
                        if (comments.size() == 0)
                            empty_comment.setVisibility(View.VISIBLE);
                        else
                            empty_comment.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Error in getting json
                        String errorMsg = jObj.getJSONObject("error").getString("message");
                        Log.e("TAG", errorMsg);
                    }
                } catch (JSONException e) {
                    // Comments parsed before the failing element stay in the list, but the adapter
                    // is not notified on this path.
                    Log.e("TAG", "json parsing error: " + e.getMessage());

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;

                Log.e("TAG", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                // Fall back to the cached response, if there is one
                if (cacheEntry != null && page == 1) {
                    try {
                        // The cached body bytes are decoded as UTF-8 before being parsed like a
                        // live reply.
                        String cacheData = new String(cacheEntry.data, "UTF-8");
                        JSONObject jObj = new JSONObject(cacheData);
                        boolean error1 = jObj.getBoolean("error");
                        if (!error1) {
                            JSONArray feedArray = jObj.getJSONArray("comments");
                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject comment = (JSONObject) feedArray.get(i);
                                // Parsing json object response
                                Comment c = new Comment();
                                c.setText(comment.getString("comment"));
                                c.setCommentId(comment.getString("comment_id"));
                                // Make author object
                                Author a = new Author();
                                a.setId(comment.getString("user_id"));
                                a.setName(comment.getString("name"));
                                a.setImage(comment.getString("image"));
                                c.setUser(a);
                                comments.add(c);
                            }
                            // The empty notice is not updated on this cache path.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Error in getting json
                            String errorMsg = jObj.getJSONObject("error").getString("message");
                            Log.e("TAG", errorMsg);
                        }
                    } catch (Exception e) {
                        // Catching Exception also covers the encoding exception thrown by the
                        // String constructor above.
                        Log.e("", "json parsing error: " + e.getMessage());
                    }
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", postId);
                params.put("page", String.valueOf(page));
                Log.e("params", params.toString());
                return params;
            }


        };
        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(strReq);

    }
}
